package com.hp.util.rs.example;

import com.hp.api.auth.AuthenticationService;
import com.hp.api.auth.StubAuthenticationService;
import com.hp.util.rs.AgentAwareResource;
import com.hp.util.rs.FileSystemResource;
import com.hp.util.rs.SecurityFilter;
import com.hp.util.rs.auth.AbstractTokenAuthFilter;
import com.hp.util.rs.auth.AuthJerseyFilter;
import com.hp.util.rs.rate.AbstractLimiterFilter;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.net.URI;
import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.slf4j.LoggerFactory;

/**
 * Runs the library in its host: embedded Jetty with the Jersey 1 servlet at /rs/*, and the
 * security, token and limiter filters on every path. Arguments: port (8080) and the folder whose
 * files are served (.); -Dtokens=alpha,beta names the tokens the stand-in token service accepts.
 */
public class ExampleServer {

    public static void main(String[] args) throws Exception {
        // The port is the first argument and the folder the second; a non-numeric port fails with
        // NumberFormatException, and join blocks until the server stops.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : ".")
            .join();
    }

    public static Server start(int port, String folder) throws Exception {
        // The root is a static setting shared by every FileSystemResource, so it is set before the
        // server starts taking requests.
        FileSystemResource.setRoot(folder);
        ServletContextHandler context = new ServletContextHandler();
        ServletHolder jersey = context.addServlet(ServletContainer.class, "/rs/*");
        jersey.setAsyncSupported(true);
        jersey.setInitParameter(ServletContainer.RESOURCE_CONFIG_CLASS,
            ClassNamesResourceConfig.class.getName());
        // Only these two classes, separated by ';', are registered as resources.
        jersey.setInitParameter(ClassNamesResourceConfig.PROPERTY_CLASSNAMES,
            FileSystemResource.class.getName() + ";" + ItemsResource.class.getName());
        // This filter runs inside Jersey, so it sees a request only after all three servlet
        // filters below have passed it on.
        jersey.setInitParameter(ResourceConfig.PROPERTY_CONTAINER_REQUEST_FILTERS,
            AuthJerseyFilter.class.getName());
        // Static files stay public.
        jersey.setInitParameter(AuthJerseyFilter.EXCLUDE_PATHS,
            "[A-Za-z][A-Za-z0-9_.-]*\\.(html|css|js)");
        jersey.setInitParameter(ResourceConfig.FEATURE_DISABLE_WADL, "true");

        // Only REQUEST dispatches are filtered, so forwarded, included or async-dispatched
        // requests do not run the filters again.
        EnumSet<DispatcherType> requests = EnumSet.of(DispatcherType.REQUEST);
        // Jetty runs these in the order they are added: security, then token check, then limiter,
        // then the Jersey servlet.
        context.addFilter(SecurityFilter.class, "/*", requests);
        context.addFilter(TokenAuthFilter.class, "/*", requests);
        context.addFilter(LimiterFilter.class, "/*", requests).setAsyncSupported(true);

        Server server = new Server(port);
        server.setHandler(context);
        server.start();
        return server;
    }

    public static class TokenAuthFilter extends AbstractTokenAuthFilter {
        /**
         * The tokens are read from the comma-separated property when the filter instance is built,
         * so the property must be set before the server starts.
         */
        private final AuthenticationService service = new StubAuthenticationService(
            Arrays.asList(System.getProperty("tokens", "").split(",")));

        public TokenAuthFilter() {
            super(LoggerFactory.getLogger(TokenAuthFilter.class));
        }

        @Override
        protected AuthenticationService authenticator() {
            return service;
        }
    }

    public static class LimiterFilter extends AbstractLimiterFilter {
        public LimiterFilter() {
            super(LoggerFactory.getLogger(LimiterFilter.class));
        }
    }

    @Path("items")
    public static class ItemsResource extends AgentAwareResource {
        public ItemsResource() {
            super(LoggerFactory.getLogger(ItemsResource.class));
        }

        @GET
        @Produces(MediaType.APPLICATION_XML)
        public String agent() {
            // isMobile is tested first, so an agent that is both mobile and full gives mobile, and
            // one that is neither gives other.
            return tag("agent", isMobile() ? "mobile" : isFull() ? "full" : "other").toString();
        }

        @POST
        @Consumes(MediaType.APPLICATION_XML)
        @Produces(MediaType.APPLICATION_XML)
        public Response create(String body) {
            // Parses the posted XML with item as its root and reads its uid; validate refuses an
            // empty uid with status 400.
            String uid = validate(getData("item", body).getString(UID));
            // created gives status 201 with the item's URI as Location; for uid u1 the server test
            // expects Location base/items/u1 and a body holding the uid and that same ref.
            return created(URI.create(ref(uriInfo, ItemsResource.class, uid)),
                tag(uriInfo, ItemsResource.class, "item", uid).toString()).build();
        }
    }
}
