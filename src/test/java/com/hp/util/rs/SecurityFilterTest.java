/*
 * Runs SecurityFilter once over a mocked request and captures the request object it passes to the
 * chain. It then checks that Accept values come back XML-escaped, whether read with getHeader or
 * getHeaders, while other headers pass through untouched.
 */
package com.hp.util.rs;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class SecurityFilterTest {

    @Test
    public void handsOnTheRequestWithTheAcceptHeaderEscaped() throws Exception {
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getHeader("Accept")).thenReturn("<b>\"x\"");
        // Stubbed under the lower-case name, which the wrapped request is expected to treat as
        // Accept as well.
        when(req.getHeaders("accept"))
            .thenReturn(Collections.enumeration(Arrays.asList("<i>", "text/xml")));
        when(req.getHeader("X-Other")).thenReturn("<b>");
        HttpServletResponse resp = mock(HttpServletResponse.class);
        AtomicReference<ServletRequest> handedOn = new AtomicReference<ServletRequest>();

        // The lambda serves as the FilterChain and records whatever request the filter hands on.
        new SecurityFilter().doFilter(req, resp, (rq, rs) -> handedOn.set(rq));

        HttpServletRequest out = (HttpServletRequest) handedOn.get();
        assertEquals("&lt;b&gt;&quot;x&quot;", out.getHeader("Accept"));
        assertEquals(Arrays.asList("&lt;i&gt;", "text/xml"),
            Collections.list(out.getHeaders("accept")));
        // A header other than Accept keeps its raw markup.
        assertEquals("<b>", out.getHeader("X-Other"));
    }
}
