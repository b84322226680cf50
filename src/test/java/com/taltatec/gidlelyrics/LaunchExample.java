/*
 * Finds the activity that answers a launcher intent for this package, starts it through
 * Robolectric with that same intent, and prints the text of each visible TextView in view-tree
 * order. start() resolves and builds the activity; print walks the decor view depth first.
 */
package com.taltatec.gidlelyrics;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: opens the manifest's launcher activity as a phone's launcher does
 * and prints the text that its screen shows. Its name keeps it out of a plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match; with no launcher activity in the manifest the list is
        // empty and this throws.
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo;
        launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Class.forName needs the full class name that info.name holds; asSubclass throws if that
        // class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();
        System.out.println("Started " + info.name + "; the screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A TextView is printed but not searched further, subclasses such as Button count too, and
        // views that isShown reports hidden are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
