package com.hp.util.rs.auth;

/** To pass as parameters in the JAX-RS context through the <code>HttpServletRequest</code>.
 */
public interface AuthConstants {
	
	/** The API token. 
	 */
	public final static String TOKEN = "X-AUTH-TOKEN";
	
	/**
	 * Request attribute set to one of the two values below; AuthJerseyFilter lets through only
	 * Confirmed.
	 */
	public final static String AUTH_IDENTITY_STATUS = "X-IDENTITY-STATUS";
	/** Authentication failed */
	public final static String AUTH_IDENTITY_INVALID = "Invalid";
	/** Authentication successful */
	public final static String AUTH_IDENTITY_CONFIRMED = "Confirmed";

	public final static String AUTH_DOMAIN_ID = "X-DOMAIN-ID";
	public final static String AUTH_DOMAIN_NAME = "X-DOMAIN-NAME";
	public final static String AUTH_USER_ID = "X-USER-ID";
	public final static String AUTH_USER_NAME = "X-USER-NAME";
	public final static String AUTH_ROLES = "X-ROLES";
	
	/**
	 * Request attribute holding the Authentication, present only when the status is Confirmed.
	 */
	public final static String AUTH_RECORD = "X-AUTH-RECORD";
}
