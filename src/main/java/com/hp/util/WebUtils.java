package com.hp.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Web helpers used by the REST utilities.
 */
public final class WebUtils {
    private WebUtils() {}

    /**
     * An XML element whose content is escaped text and nested elements, rendered in the order
     * added by {@link #toString()}.
     */
    public static class Tag {
        private final String name;
        private final List<Object> content = new ArrayList<Object>();

        public Tag(String name) {
            this.name = name;
        }

        public Tag addContent(String text) {
            content.add(StringEscapeUtils.escapeXml(text));
            return this;
        }

        public Tag addContent(Tag child) {
            content.add(child);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("<").append(name).append('>');
            for (Object o : content)
                sb.append(o);
            return sb.append("</").append(name).append('>').toString();
        }
    }
}
