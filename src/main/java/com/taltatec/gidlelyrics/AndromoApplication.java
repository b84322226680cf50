/*
 * Application subclass that stores itself in a static field during onCreate, so static helpers can
 * reach a Context through getInstance.
 */
package com.taltatec.gidlelyrics;

import android.app.Application;

/**
 * The app's Application; helpers without a Context reach the app through getInstance().
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only here, so getInstance returns null before Application.onCreate has run.
        instance = this;
    }
}
