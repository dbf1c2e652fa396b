/*
 * Starts the example server once for the class, on a free port and over a temporary folder of four
 * small files, and drives it over real HTTP with HttpURLConnection. Helpers build requests with an
 * optional token and agent, read a whole body and post XML to items. The tests cover file typing
 * and lookup, the framing header, token checks with their public-file exception, limiter
 * completion, agent classification and item creation. Each file holds its own name as content, so
 * a body shows which file was served.
 */
package com.hp.util.rs.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExampleServerTest {
    private static final String GOOD = "alpha";
    private static final String CHROME =
        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 Chrome/120.0 Safari/537.36";

    @ClassRule public static TemporaryFolder www = new TemporaryFolder();
    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        for (String name : new String[] { "index.html", "style.css", "app.js", "data.bin" })
            Files.write(new File(www.getRoot(), name).toPath(),
                name.getBytes(StandardCharsets.UTF_8));
        // Set before start, because the token filter reads the property when the server builds it.
        System.setProperty("tokens", GOOD + ",beta");
        // Port 0 lets the system choose a free port, and the actual port is read back from the
        // first connector.
        server = ExampleServer.start(0, www.getRoot().getPath());
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
            + "/rs/";
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection request(String path, String token, String agent)
        throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        // Timeouts make a stuck request fail the test instead of hanging it.
        c.setConnectTimeout(5000);
        c.setReadTimeout(5000);
        if (token != null)
            c.setRequestProperty("X-AUTH-TOKEN", token);
        if (agent != null)
            c.setRequestProperty("User-Agent", agent);
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the whole stream one token; an empty stream gives an empty
            // string.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    private static int status(String path, String token) throws IOException {
        // getResponseCode returns 4xx and 5xx codes instead of throwing, unlike getInputStream.
        return request(path, token, null).getResponseCode();
    }

    private static HttpURLConnection post(String xml) throws IOException {
        HttpURLConnection c = request("items", GOOD, null);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/xml");
        try (OutputStream out = c.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    public void staticFilesAreTypedBySuffixAndBadOrMissingNamesAre404() throws IOException {
        String[][] types = { { "index.html", "text/html" }, { "style.css", "text/css" },
            { "app.js", "application/javascript" }, { "data.bin", "application/octet-stream" } };
        for (String[] t : types) {
            HttpURLConnection c = request(t[0], GOOD, null);
            assertEquals(t[0], body(c));
            assertEquals(t[1], c.getContentType());
        }
        // A nested path, a name starting with a digit and a missing file are all expected to give
        // 404.
        assertEquals(404, status("www/index.html", GOOD));
        assertEquals(404, status("1index.html", GOOD));
        assertEquals(404, status("missing.html", GOOD));
    }

    @Test
    public void everyReplyDeniesFraming() throws IOException {
        // The header is expected both on a tokenless public file and on a request refused for its
        // token.
        assertEquals("deny", request("index.html", null, null).getHeaderField("X-FRAME-OPTIONS"));
        assertEquals("deny", request("items", "bad", null).getHeaderField("X-FRAME-OPTIONS"));
    }

    @Test
    public void onlyGoodTokensPassExceptTokenlessPublicFiles() throws IOException {
        assertEquals(200, status("items", GOOD));
        // A missing or unknown token on items is expected to give 500.
        assertEquals(500, status("items", null));
        assertEquals(500, status("items", "bad"));
        // index.html fits the public-name pattern, so it is served without a token, yet a bad
        // token is still refused; data.bin does not fit the pattern, so it needs a token.
        assertEquals(200, status("index.html", null));
        assertEquals(500, status("index.html", "bad"));
        assertEquals(500, status("data.bin", null));
    }

    @Test
    public void requestsThroughTheLimiterCompletePromptly() throws IOException {
        // An async request the limiter never completes ends only at the container's async timeout.
        long start = System.nanoTime();
        // Five requests in a row, each expected to finish well within the limit; the default Java
        // agent is expected to give other.
        for (int i = 0; i < 5; i++)
            assertEquals("<agent>other</agent>", body(request("items", GOOD, null)));
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(10));
    }

    @Test
    public void itemsTellsAgentsApart() throws IOException {
        assertEquals("<agent>mobile</agent>",
            body(request("items", GOOD, "Mozilla/5.0 (Linux; Android 14; Pixel 8) Mobile")));
        assertEquals("<agent>full</agent>", body(request("items", GOOD, CHROME)));
    }

    @Test
    public void itemsCreatesFromXmlAndRefusesAnEmptyUid() throws IOException {
        HttpURLConnection c = post("<item><uid>u1</uid><name>First, one</name></item>");
        // Reading the code first sends the request; the header and body are then read from the
        // same reply.
        assertEquals(201, c.getResponseCode());
        assertEquals(base + "items/u1", c.getHeaderField("Location"));
        assertEquals("<item><uid>u1</uid><ref>" + base + "items/u1</ref></item>", body(c));
        // An empty uid is refused with 400 before any item is created.
        assertEquals(400, post("<item><uid></uid></item>").getResponseCode());
    }
}
