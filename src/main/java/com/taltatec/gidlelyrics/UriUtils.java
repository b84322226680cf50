/*
 * Static helpers for uris: scheme tests for andromo: and web links, a decoded and shortened form
 * for display, and a tel: uri reduced to its dialable characters.
 */
package com.taltatec.gidlelyrics;

import android.net.Uri;

public final class UriUtils {
    private static final int MAX_DISPLAY_LENGTH = 50;

    private UriUtils() {
    }

    public static boolean isAndromoUri(Uri uri) {
        // Case-sensitive, unlike isWebUri, so "ANDROMO:" does not match; a uri without a scheme
        // gives false.
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUri(Uri uri) {
        return "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
    }

    /**
     * The decoded address, for a toast.
     */
    public static String getDisplayUrl(Uri uri) {
        // Percent escapes become characters, for example %20 becomes a space.
        return Uri.decode(uri.toString());
    }

    /**
     * An address longer than MAX_DISPLAY_LENGTH is cut short and ends in "...".
     */
    public static String shortenForDisplay(String url) {
        if (url == null || url.length() <= MAX_DISPLAY_LENGTH) {
            return url;
        }
        // Example: a 60-character address keeps its first 47 characters plus "...", exactly 50 in
        // all; null is returned as is.
        return url.substring(0, MAX_DISPLAY_LENGTH - 3) + "...";
    }

    /**
     * The tel: uri with only the dialable characters of its number.
     */
    public static Uri normalizeTelUri(Uri uri) {
        StringBuilder number = new StringBuilder();
        // Example: "tel:(555) 123-4567" has the part "(555) 123-4567", which becomes "5551234567";
        // fromParts then encodes characters such as # for the uri.
        for (char c : uri.getSchemeSpecificPart().toCharArray()) {
            if ("0123456789+*#,;".indexOf(c) >= 0) {
                number.append(c);
            }
        }
        return Uri.fromParts("tel", number.toString(), null);
    }
}
