/*
 * Base class for the app's screens. onCreate first calls the subclass's setContentView hook. Then,
 * if isToolbarEnabled, it looks up R.id.toolbar, installs it as the support action bar, and shows
 * the Up arrow for detail screens or screens whose parent is reachable. Pressing Up finishes the
 * activity instead of building a parent intent. Subclasses must call setToolbarTitle only after
 * super.onCreate, once the action bar exists. ParentChecker caches its reachability answer for as
 * long as the checker object lives.
 */
package com.taltatec.gidlelyrics;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of the app's screens: lays out the screen and, when enabled, makes its Toolbar the action
 * bar with an Up arrow that finishes the screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract void setContentView();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean getHandleCustomWindowColor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before findViewById below can find the toolbar.
        setContentView();
        if (isToolbarEnabled()) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            // A layout without R.id.toolbar keeps whatever action bar the theme gives.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                if (isDetailActivity() || isParentReachable()) {
                    // getSupportActionBar cannot be null here, because setSupportActionBar has
                    // just installed the toolbar.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    protected void setToolbarTitle(int titleResId) {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar installed, for example when the toolbar is disabled or absent, the
        // title is dropped without error.
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing returns to whatever screen is below this one on the back stack.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onDelayedAdLoad() {
    }

    public static class ParentChecker {
        /**
         * Boxed so that null means not worked out yet; once set, it is never recomputed.
         */
        private Boolean reachable;

        /**
         * Whether the activity's class is one of its getParentClassNamesArray(); worked out on the
         * first call only.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            // The first activity to ask decides the answer for every later caller that shares this
            // checker, whatever its own class.
            if (reachable == null) {
                reachable = Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
            }
            return reachable;
        }
    }
}
