/*
 * Static helpers for launching what a link names and for checking the device first. tryLaunch maps
 * an andromo: link's host to a class of this package, checks it against activity_000_classes, and
 * hands it to Navigator.openItem. The other helpers open addresses, pick an intent action for a
 * scheme, test wallpaper support, and look for store packages. Several reach the app through
 * AndromoApplication.getInstance, so they need the Application to have been created.
 */
package com.taltatec.gidlelyrics;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Arrays;

public final class IntentLauncher {
    private IntentLauncher() {
    }

    /**
     * Opens the item named by the host of an andromo: link, with the link's path as its page.
     * Returns false when the host names no item of the app.
     */
    public static boolean tryLaunch(Activity activity, Uri uri) {
        // Example: host Gallery205629 gives com.taltatec.gidlelyrics.Gallery205629. A uri with no
        // host gives a name ending in ".null".
        String className = activity.getPackageName() + "." + uri.getHost();
        String[] items = activity.getResources().getStringArray(R.array.activity_000_classes);
        // && short-circuits, so a host that is not listed never reaches Class.forName.
        return Arrays.asList(items).contains(className) && Navigator.openItem(activity, className, uri.getPath());
    }

    public static void openInBrowser(Context context, String url) {
        // Throws ActivityNotFoundException when no app handles the address; openWithFallback
        // relies on this.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static Intent buildIntent(Uri uri, String scheme) {
        // smsto: gets SENDTO so a message is composed; every other scheme gets VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    public static void openWithFallback(Context context, String nativeUrl, String fallbackUrl) {
        try {
            openInBrowser(context, nativeUrl);
        } catch (ActivityNotFoundException e) {
            // Only the not-found case falls back; the fallback address can throw in the same way.
            openInBrowser(context, fallbackUrl);
        }
    }

    public static boolean isWallpaperDisabled() {
        // Both checks below need at least API level N, so older devices always report wallpaper as
        // allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }

    public static boolean isAmazon() {
        // Case-insensitive, so any capitalisation of the manufacturer string matches.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The package id of a "details?id=…" sublink, else "".
     */
    public static String resolveAmazonId(String sublink) {
        String id = null;
        if (sublink.startsWith("details?")) {
            id = Uri.parse("market://" + sublink).getQueryParameter("id");
        }
        return id != null ? id : "";
    }

    public static boolean isPlayStoreUnavailable() {
        try {
            // Only the exception matters: getPackageInfo throws NameNotFoundException when the
            // package is not installed, and the returned info is dropped.
            AndromoApplication.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * The market: link of the sublink when an installed app takes it, else null.
     */
    public static String resolveStoreId(Context context, String sublink) {
        String marketLink = "market://" + sublink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
        // An empty result means no installed activity resolves the market: link.
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : marketLink;
    }
}
