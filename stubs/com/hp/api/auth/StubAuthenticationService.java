/* STAND-IN for the token (sign-in) service, an outer server that is not part of this library.
 * It accepts exactly the tokens it is given and refuses any other. */
package com.hp.api.auth;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class StubAuthenticationService implements AuthenticationService {

	private final Set<String> tokens;

	public StubAuthenticationService(Collection<String> tokens) {
		this.tokens = new HashSet<String>(tokens);
	}

	@Override
	public Authentication validate(String token) throws AuthenticationException {
		if (!tokens.contains(token))
			throw new AuthenticationException("unknown token", token);
		return new Authentication() {};
	}
}
