/*
 * Checks how the resource classifies a request using only two inputs: the User-Agent header and
 * the servlet forward request URI attribute, both answered by a Mockito mock. Each case builds a
 * fresh anonymous subclass and sets its hreq field directly, so no container is involved.
 */
package com.hp.util.rs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.slf4j.LoggerFactory;

public class AgentAwareResourceTest {
  private static final String ANDROID =
      "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 Mobile Safari/537.36";
  private static final String IPHONE =
      "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) AppleWebKit/605.1.15";
  private static final String CHROME =
      "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 Chrome/120.0 Safari/537.36";
  private static final String FIREFOX =
      "Mozilla/5.0 (X11; Linux x86_64; rv:120.0) Gecko/20100101 Firefox/120.0";

  private static AgentAwareResource resource(String agent, String forwardedUri) {
    HttpServletRequest req = mock(HttpServletRequest.class);
    when(req.getHeader("User-Agent")).thenReturn(agent);
    // A null attribute stands for a request that was not forwarded, as in most cases here.
    when(req.getAttribute("javax.servlet.forward.request_uri")).thenReturn(forwardedUri);
    AgentAwareResource r = new AgentAwareResource(LoggerFactory.getLogger("test")) {};
    r.hreq = req;
    return r;
  }

  @Test
  public void mobileByAgentOrForwardedPath() {
    assertTrue(resource(ANDROID, null).isMobile());
    assertTrue(resource(IPHONE, null).isMobile());
    // A forwarded path under /m/ counts as mobile even when the agent is a desktop browser.
    assertTrue(resource(CHROME, "/app/m/items").isMobile());
    assertFalse(resource(CHROME, null).isMobile());
  }

  @Test
  public void desktopAgentsAreFull() {
    assertTrue(resource(CHROME, null).isFull());
    assertTrue(resource(FIREFOX, null).isFull());
    // An agent that is not a browser is not full.
    assertFalse(resource("curl/8.0", null).isFull());
  }

  @Test
  public void dataRequestOnlyWhenForwardedToRs() {
    // Only a request forwarded under /rs/ counts as a data request; with no forwarded URI it is
    // neither a data request nor a mobile one.
    assertTrue(resource(CHROME, "/app/rs/items").isDataResourceRequested());
    assertFalse(resource(CHROME, null).isDataResourceRequested());
    assertFalse(resource(CHROME, null).isMobileResourceRequested());
  }
}
