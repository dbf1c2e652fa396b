/*
 * Serves files from one configured directory over GET. It maps any path under this resource to a
 * file name, checks that name before opening it, and sets the content type from its extension.
 * setRoot must run before requests arrive, because the root is static and shared by all instances.
 */
package com.hp.util.rs;

import com.hp.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

/**
 * Filesystem Resource.
 * 
 */
@Path("")
public class FileSystemResource extends BaseResource {

    private static File root;

    public static void setRoot(String path) {
        root = new File(path);
    }

    public FileSystemResource() {
        super(Log.RS.getLogger());
    }

    private static String validateFilename(String input) {
        if (input == null)
            return null;
        if (input.length() > 255)
            return null;

        // The name must start with a letter followed only by letters, digits, underscore, hyphen
        // or dot, so app.js passes while ../x, a/b and 1a are rejected; a rejected name gives 404.
        Pattern pattern = Pattern.compile("\\A([A-Za-z]+[A-Za-z0-9_\\-.]*)\\z");
        Matcher matcher = pattern.matcher(input);

        if (matcher.find())
            return input;
        else
            return null;
    }

    @GET
    @Path("{resource: [^?#]+?}")
    public Response resource(@PathParam("resource") String resource) {
        try {
            String validResource = validateFilename(resource);

            if (validResource == null)
                throw notFound();

            FileInputStream is = new FileInputStream(new File(root, validResource));
            return ok(is).type(mediaType(validResource)).build();
        } catch (FileNotFoundException e) {
            throw notFound();
        }
    }

    private String mediaType(String res) {
        return res.endsWith(".js") ? "application/javascript" : res.endsWith(".html") ? "text/html"
            : res.endsWith(".css") ? "text/css" : "application/octet-stream";
    }
}
