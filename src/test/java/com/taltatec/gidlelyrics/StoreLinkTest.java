/*
 * Taps the Rate and More Apps rows of the main list and returns the data URI of whatever intent
 * that starts, under device setups built with Robolectric shadows: Play Store package installed or
 * not, manufacturer set to Amazon, and apps registered for chosen link schemes. tap gives null
 * when nothing started, which the tests use for links that no app takes.
 */
package com.taltatec.gidlelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * The two store links of the main screen, on each kind of device.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    /**
     * Row positions in the main list counted from 0: Rate This App is the sixth item and More Apps
     * the seventh.
     */
    private static final int RATE = 5;
    private static final int MORE_APPS = 6;
    private Application app;
    private MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String tap(int position) {
        ListView list = main.getListView();
        // Passes the position as the id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent started = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each tap sees only its own.
        return started == null ? null : started.getDataString();
    }

    /** Lets an installed app take the scheme's links; from then on no other link is taken. */
    private void appTakes(String scheme) {
        shadowOf(app).checkActivities(true);
        // The component is named after the scheme, so each scheme gets its own handler, and a
        // second call for one scheme adds no second activity.
        ComponentName handler = new ComponentName(scheme, scheme + ".Handler");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    private void installPlayStore() {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // The package comes with no activity; installing it changes what the main screen finds
        // installed, not which links resolve.
        shadowOf(app.getPackageManager()).installPackage(playStore);
    }

    @Test
    public void withGooglePlayTheMarketLinkOpens() {
        installPlayStore();
        assertEquals("market://details?id=com.taltatec.gidlelyrics", tap(RATE));
        assertEquals("market://dev?id=1234567890123456789", tap(MORE_APPS));
    }

    @Test
    public void withGooglePlayButNoMarketAppTheWebLinkOpens() {
        installPlayStore();
        // With the store installed but only http and https taken, both market links fail and fall
        // back to their web form, http for Rate and https for More Apps.
        appTakes("http");
        appTakes("https");
        assertEquals("http://play.google.com/store/apps/details?id=com.taltatec.gidlelyrics", tap(RATE));
        assertEquals("https://play.google.com/store/apps/dev?id=1234567890123456789", tap(MORE_APPS));
    }

    @Test
    public void withoutGooglePlayOnlyAnAppThatTakesMarketLinksOpensThem() {
        shadowOf(app).checkActivities(true);
        // With the check on and nothing taking market links, the tap starts nothing.
        assertNull(tap(RATE));

        appTakes("market");
        assertEquals("market://details?id=com.taltatec.gidlelyrics", tap(RATE));
    }

    @Test
    public void onAnAmazonDeviceTheAmazonStoreOpensAndAPageWithoutAPackageShowsAToast() {
        // Setting the manufacturer alone switches the Rate link to the Amazon store's amzn form.
        ShadowBuild.setManufacturer("Amazon");
        assertEquals("amzn://apps/com.taltatec.gidlelyrics", tap(RATE));

        appTakes("http");
        // Once the check is on and only http resolves, the amzn link fails and the Amazon web page
        // opens instead.
        assertEquals("http://www.amazon.com/gp/mas/dl/com.taltatec.gidlelyrics", tap(RATE));

        // On this device More Apps is expected to start nothing and show the unable-to-open toast.
        assertNull(tap(MORE_APPS));
        assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }
}
