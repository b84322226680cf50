/*
 * Static helpers for intent uris: create returns its uri unchanged, and toExternalUri unwraps an
 * intent: uri into the data uri it carries.
 */
package com.taltatec.gidlelyrics;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

public final class IntentFactory {
    private IntentFactory() {
    }

    /**
     * The uri that the intent is built on. The tag only names the caller.
     */
    public static Uri create(Uri uri, int tag) {
        return uri;
    }

    /**
     * The data uri of an intent: uri, or else the uri itself.
     */
    public static Uri toExternalUri(Uri uri) throws URISyntaxException {
        if ("intent".equals(uri.getScheme())) {
            // A malformed intent uri throws URISyntaxException to the caller; an intent without
            // data gives null.
            return Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME).getData();
        }
        return uri;
    }
}
