// Part of the web service stand-in written for this project (see WebService): writes JSON
// objects and arrays as text by hand.
package com.renvoto.icare.webservice;

import java.util.List;

/** A JSON object under construction; values are Strings, Json objects or lists of Json. */
final class Json {

    private final StringBuilder text = new StringBuilder("{");

    Json put(String key, Object value) {
        if (text.length() > 1) {
            text.append(',');
        }
        text.append(quote(key)).append(':');
        if (value instanceof List) {
            text.append(array((List<?>) value));
        } else if (value instanceof Json) {
            text.append(value);
        } else {
            text.append(quote(String.valueOf(value)));
        }
        return this;
    }

    static String array(List<?> items) {
        StringBuilder sb = new StringBuilder("[");
        for (Object item : items) {
            sb.append(sb.length() > 1 ? "," : "").append(item);
        }
        return sb.append(']').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    @Override
    public String toString() {
        return text + "}";
    }
}
