package com.hp.api.auth;

/** The record of a successful token validation.
 */
public interface Authentication {
}
