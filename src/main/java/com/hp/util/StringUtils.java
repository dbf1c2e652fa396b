package com.hp.util;

import org.apache.commons.lang.WordUtils;

/**
 * String helpers used by the REST utilities.
 */
public final class StringUtils {
    private StringUtils() {}

    public static boolean isEmpty(String s) {
        return org.apache.commons.lang.StringUtils.isEmpty(s);
    }

    /**
     * Joins the prefix and the words of the constant's name, split at '_', each capitalised:
     * ("state", IN_PROGRESS) gives "stateInProgress"; an empty prefix gives "inProgress".
     */
    public static String toCamelCase(String prefix, Enum<?> e) {
        String words = WordUtils.capitalizeFully(e.name(), new char[] { '_' }).replace("_", "");
        return isEmpty(prefix) ? WordUtils.uncapitalize(words) : prefix + words;
    }
}
