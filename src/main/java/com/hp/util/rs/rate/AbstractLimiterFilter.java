/*
 * Servlet filter that, for requests allowing async, starts an async context and hands it to a
 * RateLimiter task on a thread pool. It then always continues the chain, since that call sits in
 * finally and runs even if starting async throws. The pool is created in init and shut down in
 * destroy, so doFilter needs init to have run first.
 */
package com.hp.util.rs.rate;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.AsyncContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.slf4j.Logger;

public abstract class AbstractLimiterFilter implements Filter {

	private ExecutorService tp;
	private Logger log;
	
	protected AbstractLimiterFilter(Logger log) {
		this.log = log;
	}
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// A cached pool makes threads on demand and reuses idle ones.
		tp = Executors.newCachedThreadPool();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		try {
			if (request.isAsyncSupported()) {
				AsyncContext ac = request.startAsync(request, response);
				tp.execute(new RateLimiter(ac, log));
			}
		} finally {
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
		tp.shutdown();
	}

}
