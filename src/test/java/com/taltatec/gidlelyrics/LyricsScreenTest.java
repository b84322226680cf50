/*
 * Runs the whole set of tests once per lyrics screen class: the parameter list pairs each screen
 * with its title and content string ids, and the runner builds a fresh test instance for each
 * pair. setUp starts the screen and keeps its WebView and the WebViewClient the screen installed
 * on it, so tests call the client's callbacks directly and read the outcome from Robolectric
 * shadows: the last loaded URL, started intents, toasts and dialogs. open can also rebuild the
 * screen from a saved Bundle, which the history test uses.
 */
package com.taltatec.gidlelyrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages, links, refresh, load errors and location prompts on each of the four lyrics screens, run
 * through each screen's own clients.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LyricsScreenTest {
    /**
     * Fine location comes first; the permission test gives its result arrays in this order and
     * grants both at the end.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private final Class<? extends AndromoActivity> screen;
    private final int titleId;
    private final int contentId;
    /**
     * Kept so tests can save the instance state or pause the screen after setup.
     */
    private ActivityController<? extends AndromoActivity> controller;
    private AndromoActivity activity;
    private WebView webView;
    private WebViewClient client;
    private Application app;

    public LyricsScreenTest(Class<? extends AndromoActivity> screen, int titleId, int contentId) {
        this.screen = screen;
        this.titleId = titleId;
        this.contentId = contentId;
    }

    /**
     * name = "{0}" labels each run with the screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][]{
                {Html109583.class, R.string.Html109583_activity_title, R.string.Html109583_webview_content},
                {Html109584.class, R.string.Html109584_activity_title, R.string.Html109584_webview_content},
                {Html109631.class, R.string.Html109631_activity_title, R.string.Html109631_webview_content},
                {Html109632.class, R.string.Html109632_activity_title, R.string.Html109632_webview_content}});
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        open(null);
    }

    private void open(Bundle savedState) {
        // setup(savedState) hands the Bundle to creation and state restore, as a recreated
        // activity would receive it.
        controller = savedState == null ? Robolectric.buildActivity(screen).setup() : Robolectric.buildActivity(screen).setup(savedState);
        activity = controller.get();
        webView = activity.findViewById(R.id.webView1);
        // The client the screen itself set on the view, so tests reach its rules without loading
        // real pages.
        client = shadowOf(webView).getWebViewClient();
    }

    private String content() {
        // The URL of the screen's bundled page, which is what the screen loads at start.
        return activity.getString(contentId);
    }

    /**
     * Asserts that the client kept the URL from the WebView, then takes the next intent started
     * from the application off the shadow's queue, or null if the link started none.
     */
    private Intent link(String url) {
        assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertStarted(String action, String uri, Intent intent) {
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void opensItsBundledPageUnderItsTitle() throws Exception {
        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals(activity.getString(titleId), actionBar.getTitle().toString());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(content(), shadowOf(webView).getLastLoadedUrl());
        activity.getAssets().open(Uri.parse(content()).getPath().substring("/android_asset/".length())).close();

        // The home (up) item is expected to finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedStateRestoresTheHistoryThatBackWalks() {
        // Two entries give back something to walk; after the restore the view is expected to show
        // the later one.
        shadowOf(webView).pushEntryToHistory(content());
        shadowOf(webView).pushEntryToHistory("https://example.com/next");
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        open(state);
        assertEquals("https://example.com/next", shadowOf(webView).getLastLoadedUrl());

        // Back is expected to be consumed and turned into exactly one goBack on the restored view.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void backAfterTheRendererIsGoneLeavesTheScreen() {
        // Once the client reports the render process gone, back is still consumed but must call no
        // goBack.
        assertTrue(client.onRenderProcessGone(webView, null));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void linksGoToOtherAppsThroughIntents() {
        // Phone links are expected to dial with spaces removed; the + shows up as %2B in the data
        // string.
        assertStarted(Intent.ACTION_DIAL, "tel:%2B15550100", link("tel:+1 555 0100"));
        assertStarted(Intent.ACTION_VIEW, "sms:5550100", link("sms:5550100"));
        assertStarted(Intent.ACTION_SENDTO, "smsto:5550100", link("smsto:5550100"));
        assertStarted(Intent.ACTION_VIEW, "mailto:a@example.com", link("mailto:a@example.com"));
        assertStarted(Intent.ACTION_VIEW, "geo:0,0?q=Seoul", link("geo:0,0?q=Seoul"));
        assertStarted(Intent.ACTION_VIEW, "market://details?id=a.b", link("market://details?id=a.b"));
        assertStarted(Intent.ACTION_VIEW, "vnd.youtube:abc", link("vnd.youtube:abc"));
    }

    @Test
    public void linksThatNoAppTakesShowTheirToast() {
        // checkActivities(true) makes startActivity throw when no activity matches, so each link
        // below finds no app and must end in its own toast rather than an intent.
        shadowOf(app).checkActivities(true);
        String[][] cases = {
                {"tel:5550100", app.getString(R.string.dialer_not_available)},
                {"sms:5550100", app.getString(R.string.no_app_found_to_open_url)},
                {"mailto:a@example.com", app.getString(R.string.no_email_clients_configured)},
                {"geo:0,0", app.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=a.b", app.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc", app.getString(R.string.no_app_found_to_open_url)}};
        // Each link must start nothing; the link itself is the assert message, naming the case
        // that failed.
        for (String[] c : cases) {
            assertNull(link(c[0]));
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void andromoLinksOpenAnItemOfTheApp() {
        Intent intent = link("andromo://Html109584/index.html");
        assertEquals(Html109584.class.getName(), intent.getComponent().getClassName());
        assertEquals("/index.html", intent.getStringExtra("com.taltatec.gidlelyrics.NAVIGATION_PAGE"));

        // An item that is not found gives no intent and a toast holding the decoded URL, with %20
        // shown as a space.
        assertNull(link("andromo://Nowhere/a%20b.html"));
        assertEquals(app.getString(R.string.failed_to_open_url, "andromo://Nowhere/a b.html"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webLinksLoadInTheViewAndBlankReplaysTheLastLink() {
        // A web link returns false so the WebView loads it itself; about:blank is then kept by the
        // client and answered by loading that last link again.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));
        assertNull(link("about:blank"));
        assertEquals("https://example.com/page", shadowOf(webView).getLastLoadedUrl());

        // After a tel link, about:blank replays it as a fresh dial intent.
        link("tel:5550100");
        assertStarted(Intent.ACTION_DIAL, "tel:5550100", link("about:blank"));
    }

    @Test
    public void downloadsGoToAnAppForTheirTypeElseTheBrowser() {
        String url = "https://example.com/song.mp3";
        // A typed download is first offered to any app for its MIME type, so the intent carries
        // audio/mpeg as its type.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "audio/mpeg", 10);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("audio/mpeg", viewer.getType());

        // Once only the registered browser takes https VIEW intents, the typed intent finds no app
        // and the same download opens the plain URL with no type.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("browser", "browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "", "", "audio/mpeg", 10);
        Intent inBrowser = shadowOf(app).getNextStartedActivity();
        assertStarted(Intent.ACTION_VIEW, url, inBrowser);
        assertNull(inBrowser.getType());
    }

    @Test
    public void refreshShowsASpinnerWhileLoadingAndReloadsThePage() {
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // The spinner is expected as the refresh item's action view while a page loads, and gone
        // once it finishes.
        client.onPageStarted(webView, content(), null);
        assertTrue(((ProgressBar) refresh.getActionView()).isIndeterminate());
        client.onPageFinished(webView, content());
        assertNull(refresh.getActionView());

        // Refresh must reload the bundled page, not whatever the view shows at that moment.
        webView.loadUrl("https://example.com/other");
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(content(), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aFailedPageIsBlankedAndRetryLoadsItAgain() {
        client.onPageStarted(webView, content(), null);
        // An error for the page blanks the view and shows a dialog whose title this error code
        // makes "No Internet connection".
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", content());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No Internet connection",
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted before the reload is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(content(), shadowOf(webView).getLastLoadedUrl());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", content());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Paused, the screen still blanks the page but shows no new dialog: the latest dialog is
        // still the one closed above.
        controller.pause();
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", content());
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Records what a location prompt is answered. */
    static final class Answers implements GeolocationPermissions.Callback {
        /**
         * One entry per invoke, in call order; only the allow flag is kept, not origin or retain.
         */
        final List<Boolean> allowed = new ArrayList<>();

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            allowed.add(allow);
        }
    }

    @Test
    public void locationPromptIsDeniedAtOnceWhileGeolocationIsOff() {
        Answers answers = new Answers();
        // geolocationEnabled is left unset here, and the prompt is expected to be answered false
        // at once.
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", answers);
        assertEquals(Arrays.asList(false), answers.allowed);
    }

    @Test
    public void locationPromptGoesThroughTheRationaleAndThePermissionResultOnce() throws Exception {
        // getDeclaredField does not search superclasses, so each screen class must declare
        // geolocationEnabled itself; reflection switches it on to reach the permission path.
        Field enabled = screen.getDeclaredField("geolocationEnabled");
        enabled.setAccessible(true);
        enabled.set(activity, true);
        // With a rationale due, the prompt first shows a dialog, and its positive button leads to
        // the permission request with code 1.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        Answers answers = new Answers();
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", answers);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        int[] mixed = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED};
        // One denied permission turns the first result into a denial; the second result for the
        // same code is expected to be ignored, leaving a single false.
        activity.onRequestPermissionsResult(1, LOCATION, mixed);
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{0, 0});
        assertEquals(Arrays.asList(false), answers.allowed);

        // Once both permissions are granted, a new prompt is expected to be answered true
        // directly.
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com", answers);
        assertEquals(Arrays.asList(false, true), answers.allowed);
    }
}
