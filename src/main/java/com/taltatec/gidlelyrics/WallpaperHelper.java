/*
 * Asks the package manager whether any activity resolves a wallpaper intent, either
 * ACTION_ATTACH_DATA for images or ACTION_SET_WALLPAPER, and can open the latter picker. Queries
 * go through AndromoApplication.getInstance, so the Application must already exist.
 */
package com.taltatec.gidlelyrics;

import android.app.Activity;
import android.content.Intent;

public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /**
     * Whether an app takes ACTION_ATTACH_DATA for images.
     */
    public static boolean prefersChooser() {
        return isHandled(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    public static boolean hasFallbackPicker() {
        return isHandled(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void openFallbackPicker(Activity activity) {
        // Throws ActivityNotFoundException when nothing resolves the intent; hasFallbackPicker
        // reports beforehand whether something will.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isHandled(Intent intent) {
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
