/*
 * For every request, this servlet filter sets X-Frame-Options to deny on the response and passes a
 * wrapped request down the chain, whose Accept header values come back HTML-escaped. The header is
 * set before the chain runs, so later code can still replace it. init and destroy do nothing, and
 * the filter keeps no state.
 */
package com.hp.util.rs;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

public class SecurityFilter implements Filter {
    private static final String ACCEPT = "ACCEPT";
    private static final String FRAME_OPTIONS = "X-FRAME-OPTIONS";
    private static final String DENY = "deny";

    private static boolean doEscHtml(String name) {
        // Header names are compared ignoring case, since HTTP header names are case-insensitive,
        // so accept and Accept are both escaped.
        return ACCEPT.equalsIgnoreCase(name);
    }

    private static class RequestWrapper extends HttpServletRequestWrapper {
        public RequestWrapper(HttpServletRequest r) {
            super(r);
        }

        @Override
        public String getHeader(String name) {
            String val = super.getHeader(name);

            // escapeHtml turns characters such as < and & into entities and returns null for a
            // missing header.
            return doEscHtml(name) ? StringEscapeUtils.escapeHtml(val) : val;
        }

        @Override
        public Enumeration<String> getHeaders(String name) {
            Enumeration<String> vals = super.getHeaders(name);

            if (doEscHtml(name)) {
                // Collections.list drains the original enumeration into a list so each value can
                // be escaped in place before a fresh enumeration is returned.
                List<String> escVals = Collections.list(vals);

                for (int i = 0; i < escVals.size(); i++)
                    escVals.set(i, StringEscapeUtils.escapeHtml(escVals.get(i)));

                return Collections.enumeration(escVals);
            }
            else
                return vals;
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {}

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
        throws IOException, ServletException {

        HttpServletRequest req = (HttpServletRequest) request;
        RequestWrapper reqWrap = new RequestWrapper(req);

        HttpServletResponse resp = (HttpServletResponse) response;
        resp.setHeader(FRAME_OPTIONS, DENY);

        chain.doFilter(reqWrap, response);
    }

    public void destroy() {}
}
