/*
 * Runnable that logs a message and then completes its async context, if given; the one-argument
 * constructor leaves it null, so run only logs.
 */
package com.hp.util.rs.rate;

import javax.servlet.AsyncContext;

import org.slf4j.Logger;

public class RateLimiter implements Runnable {
	
	private AsyncContext ac;
	private Logger log;

	public RateLimiter(Logger log) {
		this.log = log;
	}
	
	public RateLimiter(AsyncContext ac, Logger log) {
		this.ac = ac;
		this.log = log;
	}

	@Override
	public void run() {
		try {
			log.info("TODO: Doing some fancy rate-limiting...");
		} finally {
			if (ac != null)
				ac.complete();
		}
	}

}
