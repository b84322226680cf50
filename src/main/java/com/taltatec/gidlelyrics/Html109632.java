/*
 * Hosts a WebView screen that shows bundled HTML archive pages or a configured start URL, with a
 * toolbar, a banner ad and a refresh menu item. onCreate configures the WebView and attaches two
 * clients. ChromeClientHandler answers storage quota and geolocation requests. LinkWebViewClient
 * decides which URLs load in place and which go to other apps. The first page comes from a
 * navigation extra, saved state or a string resource. LinkWebViewClient keeps currentUrl and
 * lastUrl so that refresh, retry and about:blank recovery can return to the right page, and the
 * lifecycle callbacks pause and resume both the WebView and cookie syncing.
 */
package com.taltatec.gidlelyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taltatec.gidlelyrics.ads.AdPosition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html109632 extends AndromoActivity {
    /**
     * Assigned in onCreate and set back to null when the render process dies, so the lifecycle,
     * key and menu handlers check it for null before use.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so page callbacks that fire earlier skip the
     * spinner, and onCreateOptionsMenu reapplies it from pageLoading.
     */
    MenuItem refreshMenuItem;
    
    /**
     * -1 means no theme is loaded yet; onCreate asks ConfigLoader only in that case, so a value
     * already set is kept.
     */
    int themeId = -1;
    private int pendingId = -1;
    /**
     * URL of the last page whose load started, never about:blank; refresh and the retry dialog
     * reload it after an error page has replaced the content.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; showRetryDialog checks it so the dialog is built
     * only while this screen is in the foreground.
     */
    private boolean resumed;
    /**
     * When true, handleUrl sends non-web links to a browser and skips the in-app sms handling; as
     * initialised here it is false.
     */
    private boolean openExternally = false;
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting and the permission prompt; while false,
     * ChromeClientHandler denies every page request for location.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives five zoom and viewport settings in onCreate, so turning it off also disables
     * overview mode and the wide viewport.
     */
    private boolean zoomEnabled = true;

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Static, so one checker is shared by every instance of this screen.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html109632_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme id is loaded only while it is still unset, so a value already assigned before
        // onCreate survives.
        if (themeId == -1) {
            themeId = ConfigLoader.loadThemeId(this);
        }

        setToolbarTitle(R.string.Html109632_activity_title);
        // The sync manager must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        
        // Without this client, quota and geolocation requests from pages would not reach
        // ChromeClientHandler.
        webView.setWebChromeClient(new ChromeClientHandler());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Web database files go under this app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" +
                getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().
                setAcceptFileSchemeCookies(true);
        // Mixed content compatibility and the per-WebView third-party cookie switch are only
        // called from Lollipop on, so older devices keep their defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().
                    setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().
                    setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        
        // Zoom gestures follow zoomEnabled, but the on-screen zoom buttons are always hidden by
        // the next call.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView. The URL is offered to any app that views its
        // MIME type, and when no such app exists, IntentLauncher opens it in a browser.
        webView.setDownloadListener(new DownloadListener() {
            
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException ex) {
                    IntentLauncher.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // The first page is chosen in this order: the navigation extra, then the saved WebView
        // state, then the default content string. For example, an extra of "/a.html" loads the
        // asset path for this archive with "/a.html" appended.
        String navPage = "";
        Intent launchIntent = getIntent();

        if (launchIntent != null) {
            // getStringExtra returns null when the extra is absent, which is why the check below
            // tests for null as well as for the empty string.
            navPage = launchIntent.getStringExtra("com.taltatec.gidlelyrics.NAVIGATION_PAGE");
        }

        if (navPage != null && !navPage.equals("")) {
            String navUrl = "file:///android_asset/Html109632" + navPage;
            webView.loadUrl(navUrl);

        } else if (savedInstanceState != null) {
            // The launch intent keeps its extra when the activity is recreated, so a screen opened
            // with a navigation page reloads that page instead of restoring saved history.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html109632_webview_content));
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same banner load into the same layout.
        AdBanner.load(this, adLayout, AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the WebView back/forward list in the bundle that onCreate later passes to
            // restoreState.
            webView.saveState(outState);
        }
    }

    /**
     * Holds a page's geolocation request while a runtime permission prompt is open.
     * ChromeClientHandler sets it, and onRequestPermissionsResult answers it and then clears it.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * The request code that onRequestPermissionsResult matches when it answers the held
     * geolocation request.
     */
    private static final int PERMISSION_GEOLOCATION = 1;
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_GEOLOCATION:
                // If no request is held, this code is passed to super like any other request code.
                if (geoCallback != null && geoOrigin != null) {
                    boolean granted = false;
                    // Access counts as granted only when the result array is non-empty and every
                    // entry is granted. An empty array, as after a cancelled prompt, means denied;
                    // {GRANTED, DENIED} also gives false.
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int i : grantResults) {
                            if (i != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    }

                    // The last argument, false, tells the WebView not to remember this answer, so
                    // the origin is asked again next time.
                    geoCallback.invoke(geoOrigin, granted, false);
                    // Clearing both fields means a later permission result finds nothing held and
                    // goes to super.
                    geoCallback = null;
                    geoOrigin = null;
                    break;
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Answers storage quota and geolocation requests from pages, and reads and writes the outer
     * activity's geolocation fields.
     */
    final class ChromeClientHandler extends WebChromeClient {
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated; for example, an estimate of 5 MB gives a
            // 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                int fineLocation = ContextCompat.checkSelfPermission(
                        Html109632.this, Manifest.permission.ACCESS_FINE_LOCATION);
                int coarseLocation = ContextCompat.checkSelfPermission(
                        Html109632.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                // The page gets an answer at once only when both fine and coarse location are
                // already granted; otherwise the request is held and permission is asked for.
                if (fineLocation == PackageManager.PERMISSION_GRANTED &&
                        coarseLocation == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    geoCallback = callback;
                    geoOrigin = origin;

                    // When neither permission needs a rationale, the system prompt appears
                    // directly. Otherwise an explanation dialog comes first, and its OK button
                    // then starts the same request.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            Html109632.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                    Html109632.this, Manifest.permission.ACCESS_COARSE_LOCATION))  {
                        ActivityCompat.requestPermissions(Html109632.this, locationPermissions,
                                PERMISSION_GEOLOCATION);
                    } else {
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener =
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        switch (whichButton) {
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Cancel denies the held request without retaining
                                                // the answer; OK instead waits for
                                                // onRequestPermissionsResult.
                                                geoCallback.invoke(geoOrigin, false, false);
                                                break;
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Html109632.this,
                                                        locationPermissions, PERMISSION_GEOLOCATION);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };

                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog with Back or an outside tap denies the
                                // request in the same way as Cancel.
                                geoCallback.invoke(geoOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html109632.this)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create()
                                .show();
                    }
                }
            } else {
                // While geolocation is disabled, every origin is denied at once and the answer is
                // not retained.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Replaces the refresh icon with a spinner while a page loads; onPageFinished restores the
     * icon by setting the action view to null.
     */
    protected final void updateRefreshItem() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(new ProgressBar(this));
        }
    }

    /**
     * Decides for each navigation whether the WebView loads it or another app handles it. It
     * records lastUrl so that an about:blank navigation can lead back, and it starts and stops the
     * refresh spinner.
     */
    final class LinkWebViewClient extends WebViewClient {
        /**
         * The last URL that was loaded or handed off, recorded before each decision; it starts out
         * empty and is the target when the page navigates to about:blank.
         */
        String lastUrl = "";

        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Destroys and drops the WebView after its renderer dies. Returning true tells the system
         * the app handled the crash, so the app process is not killed; later code sees webView as
         * null.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (webView != null) {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Only errors for the page in currentUrl count, so failed sub-resources with other URLs
         * are ignored. The blank page replaces the browser's error page, and the dialog is built
         * only while this screen is resumed and not finishing.
         */
        private void showRetryDialog(final WebView view, final String url) {
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html109632.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (currentUrl != null) {
                                // Retry reloads currentUrl, which still names the failed page
                                // because onPageStarted skips about:blank.
                                view.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }

        /**
         * This overload reports errors for any request, including sub-resources; showRetryDialog
         * keeps only those for the current page.
         */
        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * The older callback form, which passes the failing URL as a string.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showRetryDialog(view, failingUrl);
        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so that currentUrl keeps the real page for refresh and retry
            // after an error.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            pageLoading = true;
            updateRefreshItem();
        }

        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                refreshMenuItem.setActionView(null);
            }

            CookieSyncManager.getInstance().sync();
            // Clearing history after the blank page loads stops Back from stepping into the failed
            // page or the blank page.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        /**
         * A null or empty URL is blocked from loading, and lastUrl records it as it is.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

        /**
         * Starts an activity for the given action and URI, and reports whether it started. Any
         * exception counts as a failure, and a failMessage of 0 suppresses the toast; the callers
         * here ignore the result and return true.
         */
        private boolean startIntentWithFallbackToast(String action, Uri uri, int failMessage) {
            lastUrl = uri.toString();
            boolean startFailed = false;
            try {
                final Intent intent = new Intent(action, uri);
                startActivity(intent);
            } catch (Exception ex) {
                startFailed = true;
            }

            if (startFailed && failMessage != 0) {
                Toast.makeText(getApplicationContext(), failMessage, Toast.LENGTH_SHORT).show();
            }

            return !startFailed;
        }

        /**
         * Like startIntentWithFallbackToast, but the intent comes from IntentLauncher.buildIntent
         * for the scheme, and a failure always shows the generic no-app toast.
         */
        private boolean startIntentForScheme(Uri uri, String scheme) {
            lastUrl = uri.toString();

            boolean startFailed = false;
            try {
                final Intent intent = IntentLauncher.buildIntent(uri, scheme);
                startActivity(intent);
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                startFailed = true;
            }

            return !startFailed;
        }

        /**
         * Returns true when the URL is dealt with outside the WebView, or blocked, and false to
         * let the WebView load it. Checks run in this order: isAndromoUri, tel, sms, mailto, geo,
         * market, vnd.youtube, external mode, the asset URL, about:blank, and finally an ordinary
         * in-place load.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();
            // These URIs never load in the WebView; if tryLaunch fails, the user only sees a
            // toast.
            if (UriUtils.isAndromoUri(uri)) {
                if (!IntentLauncher.tryLaunch(Html109632.this, uri)) {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.failed_to_open_url,
                                            UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call.
                startIntentWithFallbackToast(Intent.ACTION_DIAL,
                        IntentFactory.create(UriUtils.normalizeTelUri(uri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            
            // sms links are handled here only when openExternally is false; otherwise they fall
            // through to the external branch below.
            if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startIntentForScheme(IntentFactory.create(uri, 5432), scheme);
                return true;
            }

            if ("mailto".equals(scheme)) {
                startIntentWithFallbackToast(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            }

            if ("geo".equals(scheme)) {
                startIntentWithFallbackToast(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;
            }

            if ("market".equals(scheme)) {
                startIntentWithFallbackToast(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
            }

            if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallbackToast(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;
            }

            // In external mode, web URIs still load in the WebView. Any other URI is converted by
            // toExternalUri and opened in a browser, and a missing browser only shows a toast.
            if (openExternally) {
                boolean startFailed = false;
                Uri externalUri = null;
                String externalUrl = null;

                try {
                    // Returning false inside the try block means the web case never reaches the
                    // failure handling below.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = uriString;
                        return false;
                    }

                    externalUri = IntentFactory.toExternalUri(uri);
                    externalUrl = externalUri.toString();

                    try {
                        IntentLauncher.openInBrowser(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }

                    lastUrl = externalUrl;
                    return true;
                } catch (Exception ex) {
                    startFailed = true;
                }

                // startFailed is only set when the outer catch ran. The toast names the best URL
                // known by then: the original web URI, the converted URI if conversion succeeded,
                // or the original one.
                if (startFailed) {
                    if (UriUtils.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.shortenForDisplay(UriUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();

                        lastUrl = uriString;
                    } else if (externalUri != null) {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(externalUri)),
                                Toast.LENGTH_SHORT).show();

                        lastUrl = externalUrl;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();

                        lastUrl = uriString;
                    }

                    return true;
                }
            }

            // Don't do anything for this specific url
            if ("file:///android_asset/webkit/".equals(uriString)) {
                // Returning false lets the WebView load this URL normally, without recording it in
                // lastUrl.
                return false;
            }

            // On error we open an "about:blank" page to clear the
            // history, this is where we redirect the user back to
            // our previous Uri
            if ("about:blank".equalsIgnoreCase(uriString)) {
                // An about:blank navigation sends the user back to lastUrl. If lastUrl used one of
                // the schemes handled above, it is passed to handleUrl again; for example, lastUrl
                // "tel:123" reopens the dialer. Any other URL is reloaded in the WebView.
                Uri prevUri = Uri.parse(lastUrl);
                if (prevUri != null) {
                    scheme = prevUri.getScheme();
                    boolean isInternalScheme =
                            "andromo".equals(scheme) || "tel".equals(scheme) ||
                                    "mailto".equals(scheme) || "geo".equals(scheme) ||
                                    "market".equals(scheme) || "vnd.youtube".equals(scheme) ||
                                    "sms".equals(scheme) || "smsto".equals(scheme);
                    if (isInternalScheme) {
                        handleUrl(view, prevUri);
                        return true;
                    }
                }

                // Returning true blocks the about:blank load itself, so only lastUrl is shown.
                view.loadUrl(lastUrl);
                return true;
            }

            // Ordinary URLs are recorded and then loaded in place by returning false.
            lastUrl = uriString;
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first, and only reaches default handling once no earlier
        // page is left or the WebView is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        // A page may have started loading before the menu existed, so the spinner is applied here
        // too.
        if (pageLoading) {
            updateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            if (webView != null) {
                // Refresh loads currentUrl rather than calling reload(), because after an error
                // the WebView shows about:blank; reload() is used only when no page has started
                // yet.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls WebView.onPause by reflection; if the method cannot be found or called, nothing
        // happens.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while the screen is in the background and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls WebView.onResume through the same reflective helper that onPause uses.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        // Loads the banner into the same layout and position that onCreate uses.
        AdBanner.load(this, contentAdLayout, AdPosition.NONE);
    }
    
    /**
     * Looks up a public no-argument WebView method by name and calls it. It does nothing when
     * webView is null and ignores lookup, access and invocation exceptions.
     */
    private void invokeWebViewMethod(String method) {
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(method);
                m.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException ex) {

            } catch (InvocationTargetException ex) {
                return;
            }
        }
    }
}
