/*
 * Static helper that cannot be instantiated; it reads the application theme declared in the
 * manifest.
 */
package com.taltatec.gidlelyrics;

import android.content.Context;

public final class ConfigLoader {
    private ConfigLoader() {
    }

    /**
     * The theme resource id that the manifest gives the app.
     */
    public static int loadThemeId(Context context) {
        // ApplicationInfo.theme is 0 when the manifest declares no theme.
        return context.getApplicationInfo().theme;
    }
}
