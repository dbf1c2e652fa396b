/*
 * Classifies the current servlet request as mobile, full-browser or data-API, using the URI it was
 * forwarded from and its User-Agent header; hreq must be injected before any check runs.
 */
package com.hp.util.rs;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;

public abstract class AgentAwareResource extends BaseResource {
  protected AgentAwareResource(Logger log) {
    super(log);
  }

  @Context protected HttpServletRequest hreq;

  protected boolean isMobileResourceRequested() {
    // This attribute is null when the request was not forwarded, which counts as not mobile by
    // path; both .../m and .../m/x match.
    String ouri = (String) hreq.getAttribute("javax.servlet.forward.request_uri");
    return ouri != null && (ouri.contains("/m/") || ouri.endsWith("/m"));
  }

  protected boolean isDataResourceRequested() {
    String ouri = (String) hreq.getAttribute("javax.servlet.forward.request_uri");
    log.debug("Authenticating request for URI {}", ouri);
    return ouri != null && ouri.contains("/rs/");
  }

  protected boolean isMobile() {
    String ua = hreq.getHeader("User-Agent");
    return isMobileResourceRequested()
        || (ua != null && ua.matches("(?i).* (Android|webOS|iPhone|iPod) .*"));
  }

  protected boolean isFull() {
    String ua = hreq.getHeader("User-Agent");
    return ua != null && ua.matches("(?i).* (MSIE |Firefox/|Chrome/|Safari/|Opera/).*");
  }
}
