/*
 * Exercises the request-reading and rendering helpers of the base resource, mostly by the HTTP
 * status of the WebApplicationException each refusal throws. Parsing, tag rendering, uid and value
 * checks, number and date conversion, camel-case names and the default user name are each covered
 * by one test. Instance helpers run on an anonymous subclass, and static helpers are called
 * directly.
 */
package com.hp.util.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import javax.ws.rs.WebApplicationException;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class BaseResourceTest {
    private enum State { IN_PROGRESS }

    private final BaseResource r = new BaseResource(LoggerFactory.getLogger("test")) {};

    /**
     * Returns the status carried by the WebApplicationException the call throws; fail throws when
     * nothing is thrown, so the final return only satisfies the compiler.
     */
    private static int status(Runnable call) {
        try {
            call.run();
        } catch (WebApplicationException e) {
            return e.getResponse().getStatus();
        }
        fail("no WebApplicationException");
        return 0;
    }

    @Test
    public void getDataReadsOneValueAndRefusesDoctypeAndMalformedXml() {
        assertEquals("First, one",
            r.getData("item", "<item><name>First, one</name></item>").getString("name"));
        // A DOCTYPE with an entity declaration is refused with 400 rather than having &x;
        // expanded.
        assertEquals(400, status(() -> r.getData("item",
            "<!DOCTYPE item [<!ENTITY x \"y\">]><item><name>&x;</name></item>")));
        assertEquals(400, status(() -> r.getData("item", "<item><name></item>")));
    }

    @Test
    public void tagRendersEscapedContentAndUid() {
        assertEquals("<name>a&lt;b &amp; c&gt;</name>",
            BaseResource.tag("name", "a<b & c>").toString());
        assertEquals("<name></name>", BaseResource.tag("name", null).toString());
        // With a null uriInfo the element holds only the uid, with no ref element such as the live
        // server adds.
        assertEquals("<item><uid>u1</uid></item>",
            BaseResource.tag(null, BaseResourceTest.class, "item", "u1").toString());
    }

    @Test
    public void uidAndValidateRefuseBadInput() {
        // The last '/' segment is the uid, so a/b/c gives c, while /abc is expected to fail with
        // 500.
        assertEquals("c", r.uid("a/b/c"));
        assertEquals(500, status(() -> r.uid("/abc")));
        // A null second value passes; a different one is refused with 400.
        r.validate("u1", null);
        assertEquals(400, status(() -> r.validate("u1", "u2")));
        assertEquals(400, status(() -> r.validate("")));
        assertEquals(404, status(() -> r.validate((Object) null)));
    }

    @Test
    public void idAndIntegerRefuseNonNumbers() {
        assertNull(r.id(null));
        assertEquals(0, r.integer(null));
        assertEquals(400, status(() -> r.id("x")));
        assertEquals(400, status(() -> r.integer("x")));
    }

    @Test
    public void dateReadsWhatFormatWritesAndShortStampsAsDates() {
        // A full stamp comes back unchanged, a date alone becomes midnight, and any other format
        // gives null rather than an exception.
        assertEquals("2026-12-17 10:20:30",
            BaseResource.format(BaseResource.date("2026-12-17 10:20:30")));
        assertEquals("2026-12-17 00:00:00", BaseResource.format(BaseResource.date("2026-12-17")));
        assertNull(BaseResource.date("17.12.2026"));
    }

    @Test
    public void safeCamelCaseJoinsPrefixAndWords() {
        assertEquals("stateInProgress", BaseResource.safeCamelCase("state", State.IN_PROGRESS));
        assertEquals("inProgress", BaseResource.safeCamelCase("", State.IN_PROGRESS));
        // A null constant gives an empty string instead of an exception.
        assertEquals("", BaseResource.safeCamelCase("state", null));
    }

    @Test
    public void getUserNameFallsBackToTheDefaultUser() {
        assertEquals("Administrator", BaseResource.getUserName(null));
        try {
            BaseResource.setDefaultUserName("guest");
            assertEquals("guest", BaseResource.getUserName(null));
        } finally {
            BaseResource.setDefaultUserName(BaseResource.DEFAULT_USER);
        }
    }
}
