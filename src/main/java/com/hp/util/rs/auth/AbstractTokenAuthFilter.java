/*
 * Servlet filter that reads the token header, has the subclass-supplied authentication service
 * validate it, and marks the request with the outcome before passing it down the chain. Requests
 * are never rejected here: any failure is recorded as the Invalid identity status attribute.
 * Subclasses supply the service through authenticator(), which may return null.
 */
package com.hp.util.rs.auth;

import com.hp.api.auth.Authentication;
import com.hp.api.auth.AuthenticationException;
import com.hp.api.auth.AuthenticationService;
import com.hp.util.StringUtils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * @see {@link AuthConstants}
 */
public abstract class AbstractTokenAuthFilter implements Filter {

	private final Logger log;
	
	protected AbstractTokenAuthFilter(Logger log) {
		this.log = log;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	/**
	 * Called on every request; a null return is allowed and leaves the request marked invalid.
	 */
	protected abstract AuthenticationService authenticator();
	
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		// Stays null when the token is empty, the service is missing or validation throws, and
		// annotate treats null as invalid.
		Authentication auth = null;
		AuthenticationService authenticator = authenticator();
		String token = ((HttpServletRequest) req).getHeader(AuthConstants.TOKEN);
		if (StringUtils.isEmpty(token))
			log.debug("Request has no token");
		else if (authenticator == null)
			log.debug("Authentication service not available");
		else
			try {
				auth = authenticator.validate(token);
			} catch (AuthenticationException e) {
				// The exception is logged at debug level and swallowed, so the request still
				// continues.
				log.debug("Unable to validate token: " + e.getMessage());
			}
		// Reached on every path, so the chain always runs.
		chain.doFilter(annotate(req, auth), resp);
	}

	/**
	 * The status attribute is always set, but the record only on success, so readers must check
	 * the status before using the record.
	 */
	private ServletRequest annotate(ServletRequest req, Authentication auth) {
		if (auth == null)
			req.setAttribute(AuthConstants.AUTH_IDENTITY_STATUS, AuthConstants.AUTH_IDENTITY_INVALID);
		else {
			req.setAttribute(AuthConstants.AUTH_IDENTITY_STATUS, AuthConstants.AUTH_IDENTITY_CONFIRMED);
			req.setAttribute(AuthConstants.AUTH_RECORD, auth);
		}
		return req;
	}

}
