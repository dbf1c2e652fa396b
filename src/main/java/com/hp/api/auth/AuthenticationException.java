package com.hp.api.auth;

/** Thrown when a token cannot be validated; carries the token, if any.
 */
public class AuthenticationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String token;

	public AuthenticationException(String message, String token) {
		super(message);
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
