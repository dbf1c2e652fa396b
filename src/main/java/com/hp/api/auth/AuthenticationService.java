package com.hp.api.auth;

/** Validates API tokens.
 */
public interface AuthenticationService {

	/** Returns the authentication for a valid token; throws for any other.
	 */
	Authentication validate(String token) throws AuthenticationException;
}
