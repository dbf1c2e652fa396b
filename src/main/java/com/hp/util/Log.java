package com.hp.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loggers of the library's parts.
 */
public enum Log {
    RS;

    public Logger getLogger() {
        return LoggerFactory.getLogger(Log.class.getName() + "." + name());
    }
}
