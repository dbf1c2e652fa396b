/*
 * Gives JAX-RS resources shared helpers: checking uids and entities, turning bad input into a
 * WebApplicationException with a status, building uncached responses, parsing XML request bodies
 * into configuration objects, and converting numbers, dates and tags to and from strings.
 * Subclasses pass in their logger, and the container injects the security and URI context fields.
 * Failing helpers log a warning through that logger and return an exception, which the caller then
 * throws.
 */
package com.hp.util.rs;

import static com.hp.util.StringUtils.isEmpty;
import static com.hp.util.StringUtils.toCamelCase;
import static javax.ws.rs.core.Response.Status.BAD_REQUEST;
import static javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR;
import static javax.ws.rs.core.Response.Status.NOT_FOUND;
import static javax.ws.rs.core.Response.Status.SERVICE_UNAVAILABLE;

import com.hp.api.Identified;
import com.hp.util.WebUtils.Tag;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.slf4j.Logger;

/**
 * Utility methods for implementing RESTful interfaces.
 */
public abstract class BaseResource {
    public static final String UID = "uid";
    public static final String REF = "ref";
    public static final String NAME = "name";
    protected static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    protected static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Every response builder below shares this one instance, so changing it changes all responses;
     * the instance initializer sets its flags once.
     */
    protected static final CacheControl NO_CACHE = new CacheControl() {
        { // Start init block.
            setNoCache(true);
            setNoStore(true);
            setMustRevalidate(true);
            setMaxAge(-1);
        }
    };

    protected final Logger log;
    @Context protected SecurityContext security;
    @Context protected UriInfo uriInfo;

    protected static final String DEFAULT_USER = "Administrator";
    /**
     * This field is static and mutable, so a single setDefaultUserName call affects every
     * resource; getUserName returns it only when there is no principal.
     */
    private static String defaultUserName = DEFAULT_USER;

    public static void setDefaultUserName(String userName) {
        defaultUserName = userName;
    }

    public static String getUserName(Principal principal) {
        return principal != null ? principal.getName() : defaultUserName;
    }

    protected BaseResource(Logger log) {
        this.log = log;
    }

    /**
     * Returns the given entity or throws a not-found exception if the entity is {@code null}. Use
     * this method to validate entities looked up using passed-in UIDs.
     */
    protected <T> T validate(T entity) {
        if (entity == null)
            throw notFound();
        return entity;
    }

    public static Tag tag(String name, Object content) {
        // A null content becomes an empty tag rather than the text null.
        return new Tag(name).addContent(content != null ? content.toString() : "");
    }

    public static Tag tag(UriInfo ui, Class<?> resourceClass, String name, Identified e) {
        return tag(ui, resourceClass, name, e.uid());
    }

    public static Tag tag(UriInfo ui, Class<?> resourceClass, String name, String uid) {
        // Builds a tag named name that holds a uid child and, when ui is given, a ref child with
        // the absolute resource link; without ui the ref child is left out rather than left empty.
        Tag t = new Tag(name).addContent(tag(UID, uid));
        if (ui != null)
            t.addContent(tag(REF, ref(ui, resourceClass, uid)));
        return t;
    }

    /**
     * Validates the UID (or reference) passed in a create/update/delete operation against that
     * found in the resource URL, if provided.
     * 
     * @param uid passed in create/update/delete operation
     * @param uidr UID (reference) found in resource URL
     * @throws WebApplicationException
     */
    protected void validate(String uid, String uidr) {
        // A null uidr means the URL carried no uid, so nothing is checked; otherwise the two must
        // match exactly, e.g. a body uid of 7 against a URL uid of 8 gives 400.
        if (uidr != null && !uidr.equals(uid))
            throw warn("Inconsistent UID in request {} and resource URL {}", uid, uidr,
                BAD_REQUEST);
    }

    /**
     * Validates the UID passed in a create/update/delete operation.
     * 
     * @param uid passed in create/update/delete operation
     * @throws WebApplicationException
     */
    protected String validate(String uid) {
        if (isEmpty(uid))
            throw warn("Empty or null UID", null, BAD_REQUEST);
        return uid;
    }

    public URL url(String path) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            throw warn("Invalid URL {}", path, INTERNAL_SERVER_ERROR);
        }
        return url;
    }

    public String uid(URL url) {
        // A null URL becomes the empty string, which has no slash and so ends in the 500 from
        // uid(String).
        return uid(url != null ? url.toString() : "");
    }

    public String uid(String urlPath) {
        // Takes the text after the last slash, so a path ending in /items/7 gives 7. A slash only
        // at index 0, as in /7, or no slash at all gives 500; a trailing slash gives an empty uid.
        final int s = urlPath.lastIndexOf('/');
        if (s > 0)
            return urlPath.substring(s + 1);
        else
            throw warn("Cannot extract UID from URL {}", urlPath, INTERNAL_SERVER_ERROR);
    }

    public static String ref(UriInfo ui, Class<?> resourceClass, String uid) {
        // Appends the class's @Path and then the uid to the application base URI: a base ending in
        // /rs/, class path items and uid 7 give a URI ending in /rs/items/7. With no UriInfo the
        // result is an empty string.
        return ui == null ? ""
            : ui.getBaseUriBuilder().path(resourceClass).path(uid).build().toString();
    }

    public XMLConfiguration getData(String root, String request) {
        XMLConfiguration d = new XMLConfiguration();
        d.setRootElementName(root);
        // Turning off delimiter parsing keeps comma-separated text in the body as one value
        // instead of splitting it into a list.
        d.setDelimiterParsingDisabled(true);
        try {
            // Reject DOCTYPE declarations so external entities are never resolved.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            factory.setExpandEntityReferences(false);
            d.setDocumentBuilder(factory.newDocumentBuilder());
            // The string is encoded as UTF-8 and loaded with the same charset, so the platform
            // default charset cannot alter non-ASCII characters.
            d.load(new ByteArrayInputStream(request.getBytes("UTF-8")), "UTF-8");
            return d;
        } catch (ConfigurationException e) {
            // A ConfigurationException means the client's XML could not be parsed, including a
            // rejected DOCTYPE, so it maps to 400. The other two catches are server-side setup
            // problems and map to 500.
            throw warn(e.getMessage(), null, BAD_REQUEST);
        } catch (UnsupportedEncodingException e) {
            throw warn(e.getMessage(), null, INTERNAL_SERVER_ERROR);
        } catch (ParserConfigurationException e) {
            throw warn(e.getMessage(), null, INTERNAL_SERVER_ERROR);
        }
    }

    public ResponseBuilder ok() {
        // Each builder adds NO_CACHE and an Expires of now so that clients refetch. ok() with no
        // body gives 204, the same status as deleted().
        return Response.status(Status.NO_CONTENT).cacheControl(NO_CACHE).expires(new Date());
    }

    public ResponseBuilder accepted() {
        return Response.status(Status.ACCEPTED).cacheControl(NO_CACHE).expires(new Date());
    }

    public ResponseBuilder accepted(URI location) {
        return Response.status(Status.ACCEPTED).header("Location", location).cacheControl(NO_CACHE)
            .expires(new Date());
    }

    public ResponseBuilder ok(Object data) {
        return Response.ok(data).cacheControl(NO_CACHE).expires(new Date());
    }

    public ResponseBuilder created(URI location) {
        return Response.created(location).cacheControl(NO_CACHE).expires(new Date());
    }

    public ResponseBuilder created(URI location, Object data) {
        return Response.created(location).entity(data).cacheControl(NO_CACHE).expires(new Date());
    }

    public ResponseBuilder deleted() {
        return Response.status(Status.NO_CONTENT).cacheControl(NO_CACHE).expires(new Date());
    }

    protected ResponseBuilder redirect(String path) {
        try {
            // Sends 303 See Other; normalize collapses dot segments, so a/./b/../c becomes a/c. A
            // path that is not a valid URI is logged and becomes a 500. Unlike the other builders,
            // this one sets no Expires header.
            return Response.seeOther(new URI(path).normalize()).cacheControl(NO_CACHE);
        } catch (Exception e) {
            log.error("Redirect failed", e);
            throw serverError();
        }
    }

    public WebApplicationException notFound() {
        return new WebApplicationException(NOT_FOUND);
    }

    public WebApplicationException serverError() {
        return new WebApplicationException(INTERNAL_SERVER_ERROR);
    }

    public WebApplicationException serviceUnavailableError() {
        return new WebApplicationException(SERVICE_UNAVAILABLE);
    }

    @Deprecated
    public WebApplicationException warn(String message, Object arg, Status status) {
        // message is an SLF4J pattern whose {} placeholders take the args; the returned exception
        // carries only the status, not the message.
        log.warn(message, arg);
        return new WebApplicationException(status);
    }

    @Deprecated
    public WebApplicationException warn(String message, Object arg1, Object arg2, Status status) {
        log.warn(message, arg1, arg2);
        return new WebApplicationException(status);
    }

    public String sid(Integer id) {
        // sid and id convert between an Integer and its decimal string and pass null through; a
        // non-numeric string such as 12a gives 400.
        return id != null ? id.toString() : null;
    }

    public Integer id(String sid) {
        try {
            return sid != null ? Integer.valueOf(sid) : null;
        } catch (NumberFormatException e) {
            throw warn(e.getMessage(), sid, BAD_REQUEST);
        }
    }

    public static String format(long number) {
        return Long.toString(number);
    }

    public static String format(Date date) {
        // A new SimpleDateFormat is made on each call because that class is not thread-safe and
        // this method is static; a null date gives an empty string.
        return date == null ? "" : new SimpleDateFormat(DATETIME_FORMAT).format(date);
    }

    public static Date date(String stamp) {
        try {
            // The length picks the pattern: a 10-character yyyy-MM-dd stamp parses as midnight of
            // that day, and 19 or more characters use the date-time pattern. Empty, null or
            // unparseable input returns null rather than failing.
            return isEmpty(stamp) ? null : new SimpleDateFormat(stamp.length() < 19 ? DATE_FORMAT
                : DATETIME_FORMAT).parse(stamp);
        } catch (ParseException e) {
            return null;
        }
    }

    protected String datetime(long millis) {
        // Formats in the JVM default time zone, the same zone that date() parses with.
        return new SimpleDateFormat(DATETIME_FORMAT).format(new Date(millis));
    }

    public int integer(String string) {
        try {
            // Unlike id(), a null string gives 0 rather than null; bad digits give 400.
            return string != null ? Integer.parseInt(string) : 0;
        } catch (NumberFormatException e) {
            throw warn(e.getMessage(), string, BAD_REQUEST);
        }
    }

    public static String safeToString(Object o) {
        return o == null ? "" : o.toString();
    }

    public static String safeCamelCase(String prefix, Enum<?> e) {
        // A null enum gives an empty string; otherwise the prefix and enum go to
        // StringUtils.toCamelCase.
        return e == null ? "" : toCamelCase(prefix, e);
    }
}
