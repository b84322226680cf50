/*
 * Central point for opening the app's items. openItem resolves a class name by reflection. It
 * either starts the class as an Activity through start, which leaves startActivity to the
 * interstitial helper's showAd callback, or creates it and calls its runIntent(Context).
 * MainActivity and IntentLauncher.tryLaunch both open items through it.
 */
package com.taltatec.gidlelyrics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's screens, each through the interstitial step.
 */
public final class Navigator {
    /**
     * One helper shared by every navigation in the process.
     */
    private static final InterstitialHelperBase interstitialHelper = new InterstitialHelper();

    private Navigator() {
    }

    public static void start(final Activity activity, final Intent intent) {
        // The activity starts only when the helper runs this Runnable; nothing after showAd waits
        // for it.
        interstitialHelper.showAd(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Opens an item of the app by class name: an Activity is started with the page as its
     * NAVIGATION_PAGE extra, any other class is created and its runIntent(Context) called. Returns
     * false when the class or its runIntent is missing.
     */
    public static boolean openItem(Activity activity, String className, String page) {
        try {
            Class<?> itemClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(itemClass)) {
                Intent intent = new Intent(activity, itemClass);
                // An empty page, such as the path of a link with nothing after its host, is
                // treated as no page.
                if (page != null && page.length() > 0) {
                    intent.putExtra("com.taltatec.gidlelyrics.NAVIGATION_PAGE", page);
                }
                start(activity, intent);
            } else {
                // Needs a public no-argument constructor and a public runIntent(Context).
                // Exceptions thrown inside runIntent arrive wrapped in InvocationTargetException,
                // a ReflectiveOperationException, so they also return false.
                itemClass.getMethod("runIntent", Context.class).invoke(itemClass.newInstance(), activity);
            }
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
