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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.taltatec.gidlelyrics.ads.AdPosition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

public class Html109583 extends AndromoActivity {

    // Parent Checker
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html109583_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    int themeId = -1;
    private int fallbackId = -1;
    /** If true, a custom URL handler is used to open external apps for unknown schemes. */
    private boolean useExternalHandler = false;
    /** If true, a page is currently loading. */
    private boolean loading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    WebView webView;
    MenuItem refreshItem;

    private String currentUrl;
    private boolean resumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means no theme was set explicitly. Only then is the configured theme loaded.
        if (themeId == -1) {
            // No explicit theme is set. Try to load from configuration.
            themeId = ConfigLoader.loadThemeId(this);
        }
        setToolbarTitle(R.string.Html109583_activity_title);

        // Prepare CookieSync Manager for the webview
        CookieSyncManager.createInstance(this);

        // Get the webview
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // Geolocation is enabled here only when the flag is set. The prompt callback checks the
        // same flag again.
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path sits inside this app's own data directory.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptFileSchemeCookies(true);
        // Mixed content mode and third-party cookies exist only from API 21, so older devices skip
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled controls all five zoom and viewport settings together. On-screen zoom
        // buttons stay hidden either way, so zooming is by pinch only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Hook the downloader to do downloads instead of opening in webview.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                                        final String mimetype, final long contentLength) {
                // Opens the file in an app that can handle it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type from the download is passed on so a matching viewer app can be
                // chosen. If no activity handles it, the URL is opened another way.
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Fall back to opening the URL.
                    IntentLauncher.openInBrowser(webView.getContext(), url);
                }
            }
        });

        // Load the page from the navigation extra, the saved state or the default content.
        String pageSuffix = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageSuffix = intent.getStringExtra("com.taltatec.gidlelyrics.NAVIGATION_PAGE");
        }
        // The extra is appended to a fixed asset prefix and loaded only when its normalized path
        // stays in this page's folder. A missing, empty or escaping suffix falls through to the
        // saved state or the default content.
        if (pageSuffix != null && !pageSuffix.equals("")
                && isAssetPageUrl("file:///android_asset/Html109583" + pageSuffix)) {
            String url = "file:///android_asset/Html109583" + pageSuffix;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // The navigation extra takes priority over saved state, so a valid extra always
            // reloads from the asset even after a configuration change.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html109583_webview_content));
        }

        // Preload first content ad
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    final class ChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // This grants twice the size the page asked for. For example, an estimate of 5 MB gets
            // a 10 MB quota, which leaves room before the next quota callback.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        /**
         * Geolocation callback.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String source, GeolocationPermissions.Callback callback) {
            // The last argument is false, so the denial is not remembered and the page may prompt
            // again.
            if (!geolocationEnabled) {
                // Geolocation is not enabled.
                callback.invoke(source, false, false);
                return;
            }
            // Check if location permission has been granted.
            if (ContextCompat.checkSelfPermission(Html109583.this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Html109583.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted.
                callback.invoke(source, true, false);
            } else {
                // We need to request the access for ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION.
                geoCallback = callback;
                geoOrigin = source;
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html109583.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Html109583.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // We need to explain to the user why we need to use his location.
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // This returns without answering the page, because the answer
                                    // arrives later through onRequestPermissionsResult. The
                                    // negative button and cancel both deny at once, so closing the
                                    // dialog still answers the page.
                                    ActivityCompat.requestPermissions(
                                            Html109583.this, locationPermissions, 1);
                                    return;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    geoCallback.invoke(geoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            geoCallback.invoke(geoOrigin, false, false);
                        }
                    };
                    new AlertDialog.Builder(Html109583.this)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, listener)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .setOnCancelListener(cancelListener)
                            .create()
                            .show();
                    return;
                }
                // Request the permissions.
                ActivityCompat.requestPermissions(Html109583.this, locationPermissions, 1);
            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * lastUrl starts empty, and each branch updates it before returning.
         */
        private String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the app handled the render crash, so the app process
            // is not killed. From here on, webView is null, and the lifecycle, refresh and
            // save-state code checks for that.
            if (webView != null) {
                // Destroy the WebView whose render process is gone.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Only failures of the main page reach the dialog. Errors on sub-resources of the page
         * have a different URL and are ignored.
         */
        private void showErrorDialog(final WebView view, final String url) {
            // If this is a page load event for the current page, show a Retry prompt.
            if (currentUrl == null || !currentUrl.equals(url)) {
                return;
            }

            // Load a blank page to avoid failure messages in the view.
            view.loadUrl("about:blank");

            // Avoid showing for paused activities.
            if (!resumed || isFinishing()) return;

            AlertDialog.Builder builder = new AlertDialog.Builder(Html109583.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (currentUrl != null) {
                        view.loadUrl(currentUrl);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipping the blank placeholder keeps currentUrl pointing at the last real page.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            if (refreshItem != null) {
                refreshItem.setActionView(null);
            }
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // This drops history once the blank placeholder finishes, so going back does not
                // revisit the failed page.
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Handles offline events.
            showErrorDialog(view, failingUrl);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Handles offline events.
            showErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading a null or empty link. lastUrl records
            // it as given.
            if (url == null || url.equals("")) {
                // Don't handle empty links.
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }

        /**
         * From API 24 the WebView calls this overload, and older versions call the String one.
         * Both end in handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // SDK 24
            return handleUrl(view, request.getUrl());
        }

        private boolean handleUrl(WebView view, Uri uri) {
            final String scheme = uri.getScheme();
            final String url = uri.toString();
            Uri parsedUri = null;

            // The order of checks matters. Intent URIs are tested first, SMS is handled here only
            // when the external handler is off, and otherwise SMS falls into the unknown-scheme
            // path below.
            if (UriUtils.isAndromoUri(uri)) {
                // Handle intent URLs
                if (!IntentLauncher.tryLaunch(Html109583.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(
                            R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;

            } else if ("tel".equals(scheme)) {
                // Let the system handle it, but with a fallback message.
                startIntentWithFallback(Intent.ACTION_DIAL, IntentFactory.create(UriUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;

            } else if (!useExternalHandler && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // The scheme string is passed as the source argument.
                openExternalUri(IntentFactory.create(uri, 5432), scheme);
                return true;

            } else if ("mailto".equals(scheme)) {
                // Let the system handle it, but with a fallback message.
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.create(uri, 5418), R.string.no_email_clients_configured);
                return true;

            } else if ("geo".equals(scheme)) {
                // Let the system handle it, but with a fallback message.
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.create(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;

            } else if ("market".equals(scheme)) {
                // Let the system handle it, but with a fallback message.
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.create(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;

            } else if ("vnd.youtube".equals(scheme)) {
                // Let the system handle it, with fallback.
                startIntentWithFallback(Intent.ACTION_VIEW, IntentFactory.create(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            // Handle unknown schemes.
            if (useExternalHandler) {
                // Try to open the URL in an external activity.
                try {
                    // Even with the external handler on, web URIs stay inside the WebView.
                    if (UriUtils.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    final Uri newUri = IntentFactory.toExternalUri(uri);
                    // parsedUri is set only if the conversion succeeded. The messages below use it
                    // to show the converted URI when there is one.
                    parsedUri = newUri;
                    final String newUrl = newUri.toString();
                    try {
                        // Ask the system to open the URL.
                        IntentLauncher.openInBrowser(view.getContext(), newUrl);
                    } catch (ActivityNotFoundException ae) {
                        // No app is registered to handle this URI.
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newUrl;
                    return true;
                } catch (Exception e) {
                    // Fall through to the error messages below.
                }
                // We can't handle this URI.
                if (UriUtils.isWebUri(uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.shortenForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                } else if (parsedUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.getDisplayUrl(parsedUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = parsedUri.toString();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // Let the WebView load this URL itself.
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Re-handle the last URL if it had a special scheme, otherwise load it again.
                Uri last = Uri.parse(lastUrl);
                boolean reloadLast = false;
                if (last != null) {
                    String lastScheme = last.getScheme();
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) ||
                            "geo".equals(lastScheme) || "market".equals(lastScheme)|| "vnd.youtube".equals(lastScheme) ||
                            "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        reloadLast = true;
                    }
                }
                if (reloadLast) {
                    handleUrl(view, last);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;

            } else {
                lastUrl = url;
                return false;
            }
        }

        /**
         * Starts an activity for the URI using the specified action. If the action fails,
         * an error message is shown.
         * @param action    Android action to use (e.g. Intent.ACTION_DIAL)
         * @param uri       Action URI to use.
         * @param errorResId Error message string ID if the action fails, or 0 for no message.
         * @return true if the activity was started; false otherwise.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int errorResId) {
            // The URI is recorded before the launch attempt, so the about:blank branch can retry
            // it even if the launch failed.
            lastUrl = uri.toString();
            final Intent intent;
            try {
                intent = new Intent(action, uri);
                startActivity(intent);
            } catch (Exception e) {
                // Expected when the OS has no app to handle this action.
                if (errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
            return true;
        }

        /**
         * Opens an external activity on the specified URI. If there is no valid activity,
         * the method shows a message.
         * @param uri       URI to be used to open the external app.
         * @param source    Source passed along when creating the intent.
         * @return true if the activity was started; false otherwise.
         */
        private boolean openExternalUri(Uri uri, String source) {
            // The URI is recorded before launching, as in startIntentWithFallback.
            lastUrl = uri.toString();
            try {
                final Intent intent = IntentLauncher.buildIntent(uri, source);
                startActivity(intent);
            } catch (Exception e) {
                // Expected when the OS has no app to handle this action.
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    /** Constant used by the geolocation responder. See onRequestPermissionsResult. */
    private static String[] locationPermissions =
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Received during geo permission request */
    private GeolocationPermissions.Callback geoCallback = null;
    /** Received during geo permission request */
    private String geoOrigin = null;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        boolean grantedAllResults;
        switch (requestCode) {
            case 1:
                // With no pending callback, this case breaks out of the switch and the result goes
                // to the superclass.
                if (geoCallback == null || geoOrigin == null) {
                    break;
                }
                // An empty result array, as when the request is interrupted, counts as denied. Any
                // single non-granted entry also denies.
                grantedAllResults = grantResults.length > 0;
                if (grantedAllResults) {
                    for (int r : grantResults) {
                        if (r != PackageManager.PERMISSION_GRANTED) {
                            grantedAllResults = false;
                            break;
                        }
                    }
                }
                geoCallback.invoke(geoOrigin, grantedAllResults, false);
                // Forget any handler state.
                geoCallback = null;
                geoOrigin = null;
                return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Starts the loading animation on the refresh menu item.
     */
    protected final void startRefreshAnimation() {
        // refreshItem stays null until the options menu is inflated.
        if (refreshItem == null) {
            return;
        }
        refreshItem.setActionView(new ProgressBar(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This handler is used to handle Back button clicks within a WebView control.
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // A page load may start before the menu exists. The loading flag lets the spinner start
        // once the item is available.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) {
                // The refresh button loads currentUrl instead of calling reload(), because after
                // an error the view shows about:blank and reload() would reload that blank page.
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
        // The WebView is paused by name through reflection. A null view, a missing method or a
        // failed call are all ignored.
        invokeWebViewMethod("onPause");
        // Cookie syncing stops here and restarts in onResume.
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
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when the WebView was destroyed after a render crash.
        if (webView != null) {
            // Keep the state of the web host.
            webView.saveState(outState);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // May be invoked from an ad callback.
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // The content ad is loaded again when the delayed-ad callback arrives.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    // Returns true if the URL's normalized path stays within this page's asset folder.
    private static boolean isAssetPageUrl(String url) {
        // A URL with no path cannot point inside the asset folder, so it is rejected instead of
        // throwing.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return false;
        }
        try {
            // Turning backslashes into slashes and then normalizing resolves "." and ".." segments
            // before the prefix test. For example, "/android_asset/Html109583/../other.html"
            // becomes "/android_asset/other.html" and is rejected.
            String normalized = new URI(null, null, path.replace('\\', '/'), null).normalize().getPath();
            return normalized != null && normalized.startsWith("/android_asset/Html109583");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    // Calls a no-argument WebView method by name via reflection.
    private void invokeWebViewMethod(String name) {
        if (webView == null) {
            return;
        }
        try {
            Method m = WebView.class.getMethod(name);
            try {
                m.invoke(webView);
            } catch (InvocationTargetException e) {
                // Ignore.
            } catch (IllegalAccessException e) {
                // Ignore.
            }
        } catch (NoSuchMethodException nsme) {
            // Ignore.
        }
    }

}
