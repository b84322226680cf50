/*
 * Starts MainActivity from a launcher intent, checks that its list shows the seven item titles in
 * order, and that clicking the first row starts Html109583 and nothing else.
 */
package com.taltatec.gidlelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherListsTheItemsAndOpensTheFirst() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.taltatec.gidlelyrics", "com.taltatec.gidlelyrics.MainActivity");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ListView list = activity.getListView();
        String[] titles = {"Lyrics 1", "Lyrics 2", "Lyrics 3", "Lyrics 4", "Photo Gallery", "Rate This App", "More Apps"};
        // getChildCount counts only the rows laid out, so this also needs all seven to fit on the
        // test screen.
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.getChildAt(i)).getText().toString());
        }

        // performItemClick takes the row view, its position and its id, both 0 for the first row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Html109583.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty now, so the click started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
