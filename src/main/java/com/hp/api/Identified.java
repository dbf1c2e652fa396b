package com.hp.api;

/**
 * An entity known by a unique identifier.
 */
public interface Identified {
    String uid();
}
