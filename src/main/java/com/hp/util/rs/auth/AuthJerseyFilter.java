package com.hp.util.rs.auth;

import com.hp.api.auth.AuthenticationException;
import com.hp.util.Log;
import com.hp.util.StringUtils;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.ContainerRequest;
import com.sun.jersey.spi.container.ContainerRequestFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.slf4j.Logger;

/** Request filter to authenticate incoming requests. Requests whose identity status
 * is not confirmed are rejected, unless they carry no token and their path matches
 * the pattern configured under {@link #EXCLUDE_PATHS}.
 * 
 * <p>The token, if any, is passed in the thrown {@link AuthenticationException}.
 */
public class AuthJerseyFilter implements ContainerRequestFilter {
	
	@Context
	private HttpServletRequest req;
	@Context 
	private ResourceConfig rc;

	private static final Logger log = Log.RS.getLogger();

	// NOT to be translated
	private static final String INVALID_TOKEN_ERR = "invalid token";

	public static final String EXCLUDE_PATHS = "exclude-paths";

	// url's to leave unchecked
	private Pattern excludeRE = null;
	
	private volatile boolean initialized = false;

	public AuthJerseyFilter() {
	}

	/**
	 * Confirmed requests pass. Any other request passes only if it has no token and its path
	 * matches the exclude pattern.
	 */
	@Override
	public ContainerRequest filter(ContainerRequest request) {
		String status = (String) req.getAttribute(AuthConstants.AUTH_IDENTITY_STATUS);
		if (status != null && status.equals(AuthConstants.AUTH_IDENTITY_CONFIRMED))
			return request; // skip validation
		else if (!initialized) {
			String ep = (String) rc.getProperty(EXCLUDE_PATHS);
			try {
				// A missing or empty property leaves excludeRE null, so no path is excluded.
				excludeRE = StringUtils.isEmpty(ep) ? null : Pattern.compile(ep);
				log.info("Authentication filter compiled pattern [{}]", ep);
			} catch (PatternSyntaxException e) {
				log.warn("Incorrect {}: {}", EXCLUDE_PATHS, e.getMessage());
			}
			// Set after compiling, so no request sees it before the pattern; a bad pattern is not
			// retried on later requests.
			initialized = true;
		}

		String url = request.getPath();
		// A null pattern, from an unset or invalid property, excludes nothing.
		Matcher excl = (excludeRE == null) ? null : excludeRE.matcher(url);
		
		String token = req.getHeader(AuthConstants.TOKEN);
		// matches() needs the whole path to match. A token that failed validation is rejected even
		// on an excluded path.
		if (StringUtils.isEmpty(token) && (excl != null && excl.matches()))
			return request;
		// token given, or path not excluded
		throw new AuthenticationException(INVALID_TOKEN_ERR, token);
	}

}
