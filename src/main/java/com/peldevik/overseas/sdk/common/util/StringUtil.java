/*
 * Null-tolerant string checks, plus formatHtml, which turns line breaks into <br/> tags.
 */
package com.peldevik.overseas.sdk.common.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /** Line breaks as HTML, for Html.fromHtml. */
    public static String formatHtml(String s) {
        // The two-character break \r\n is replaced first, so "a\r\nb" gives a single break,
        // "a<br/>b". A lone \r is kept.
        return s == null ? "" : s.replace("\r\n", "<br/>").replace("\n", "<br/>");
    }
}
