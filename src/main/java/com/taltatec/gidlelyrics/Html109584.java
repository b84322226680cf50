/*
 * Hosts a WebView screen that loads one of three things: a bundled asset page named by an intent
 * extra, the saved WebView state, or a default URL from resources. NavigationClient tracks the
 * page being loaded in retryUrl and the loading flag, which drive the refresh menu's progress
 * spinner and the retry dialog. It also hands links with schemes such as tel, mailto, geo and
 * market to external apps through intents. ChromeClient answers page geolocation prompts and
 * stores the pending callback and origin so that onRequestPermissionsResult or the rationale
 * dialog can finish them later. Lifecycle methods pause and resume the WebView by reflection and
 * stop and start cookie syncing, and the resumed flag decides whether the error dialog may appear.
 */
package com.taltatec.gidlelyrics;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import java.util.List;

public class Html109584 extends AndromoActivity
{
    /**
     * Fine and coarse location are requested together, and onRequestPermissionsResult treats the
     * request as granted only if every returned entry is granted.
     */
    private static String[] locationPermissions =
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Static, so one checker is shared by every instance of this screen; isParentReachable passes
     * it this activity and the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Assigned in onCreate and set to null by NavigationClient.onRenderProcessGone after it is
     * destroyed, which is why the lifecycle, key, menu and save-state handlers check it for null.
     */
    WebView webView;
    /**
     * Captured in onCreateOptionsMenu; its action view becomes a ProgressBar while a page loads
     * and is reset to null in onPageFinished.
     */
    MenuItem refreshItem;
    /**
     * -1 means no theme id has been loaded yet; onCreate fills it from ConfigLoader.loadThemeId
     * only while it is still -1.
     */
    int parentLevel = -1;
    /**
     * Last URL that started loading, other than about:blank. The refresh action and the Retry
     * button reload it, and showRetryDialog reacts only to errors for this exact URL.
     */
    private String retryUrl;
    /**
     * True between onResume and onPause; showRetryDialog skips the dialog while it is false, so no
     * dialog is raised for a screen in the background.
     */
    private boolean resumed;
    private int unusedLevel = -1;
    /**
     * When true, handleUrl stops treating sms and smsto specially and sends them, with any other
     * non-web scheme not matched earlier, through the custom-scheme branch.
     */
    private boolean handleCustomSchemes = false;
    /**
     * Set and cleared by NavigationClient; lets onCreateOptionsMenu start the spinner when the
     * menu is built after a page load has already begun.
     */
    private boolean loading = false;
    /**
     * Read in onCreate to turn on WebView geolocation, and by ChromeClient to refuse page location
     * prompts without asking when false.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives built-in zoom, zoom support, overview mode and wide viewport together in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Geolocation callback waiting for a runtime permission answer, paired with the origin in the
     * next field; onRequestPermissionsResult answers it and then clears both.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html109584_activity_title);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (parentLevel == -1)
        {
            // The theme id is loaded only once; a value that is already set is kept.
            parentLevel = ConfigLoader.loadThemeId(this);
        }

        setToolbarTitle(R.string.Html109584_activity_title);

        //This sets up session cookie management
        CookieSyncManager.createInstance(this);

        // The cookie sync manager created above must exist before onResume and onPause call
        // CookieSyncManager.getInstance() to start and stop syncing.
        webView = findViewById(R.id.webView1);
        // ChromeClient receives the page's database quota requests and geolocation prompts.
        webView.setWebChromeClient(new ChromeClient());

        if (geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // NavigationClient decides which links stay inside the WebView, tracks the loading state
        // and shows the retry dialog when a load fails.
        webView.setWebViewClient(new NavigationClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Web databases are kept in the app's own databases directory, built from the package name
        // as "/data/data/" + package + "/databases/".
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        //The following enables html5 offline mode via local storage
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed content mode and the per-WebView third-party cookie setting exist only from API
        // 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //this enables both non-secure and secure content on the same page
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            //this enables both first and third party cookies
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) //If this is Android 2.2 or later (api level 8 or greater) then enable plugins
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        //Zoom and viewport settings
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // With built-in zoom on but display controls off, zooming works by pinch gesture while the
        // on-screen zoom buttons stay hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);


        // Downloads are not handled inside the WebView: the URL and its MIME type go to any app
        // that can view them, so a PDF link, for example, opens in a PDF viewer.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try
                {
                    startActivity(i);
                }
                catch (ActivityNotFoundException e)
                {
                    // Used when no installed app handles that URL and MIME type pair.
                    IntentLauncher.openInBrowser(webView.getContext(), url);
                }
            }
        });

        String navigationPage = "";
        Intent intent = getIntent();
        if (intent != null)
        {
            navigationPage = intent.getStringExtra("com.taltatec.gidlelyrics.NAVIGATION_PAGE");
        }

        String assetPageUrl = null;
        if (navigationPage != null && !navigationPage.equals(""))
        {
            assetPageUrl = "file:///android_asset/Html109584" + navigationPage;
            // Rejected paths fall back as if no page were requested; for example "/../other.html"
            // yields a ".." segment, so the saved state or default content is loaded instead.
            if (!isAssetPageUrl(assetPageUrl))
            {
                assetPageUrl = null;
            }
        }

        //Load the requested asset page, the saved state or the default content.
        if (assetPageUrl == null)
        {
            // A valid asset page takes priority even over saved state, so recreating the activity
            // with the same intent reloads that page instead of restoring history.
            if (savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            }
            else
            {
                // Default start page, taken from a string resource.
                webView.loadUrl(getString(R.string.Html109584_webview_content));
            }
        }
        else
        {
            webView.loadUrl(assetPageUrl);
        }


        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same banner load into the same layout.
        AdBanner.load(this, contentLayout, AdPosition.NONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (webView != null)
        {
            // Stores the WebView's page and back history in the bundle that onCreate later passes
            // to restoreState when no asset page was requested.
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults)
    {
        // Only the location request code with a pending callback and origin is answered here; any
        // other result goes to the base class.
        if (requestCode != locationPermissionRequest
                || pendingLocationCallback == null
                || pendingLocationOrigin == null)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        else
        {
            // An empty result array, as when the request is interrupted, counts as denied;
            // otherwise every entry must be granted, so {GRANTED, DENIED} gives false.
            boolean granted = grantResults.length > 0;

            for (int result : grantResults)
            {
                if (result != PackageManager.PERMISSION_GRANTED)
                {
                    granted = false;
                    break;
                }
            }

            // The last argument false tells the WebView not to remember the decision, so a later
            // prompt from the same origin asks again.
            pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
            // Clearing both fields stops a later permission result from answering a callback that
            // has already been used.
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        }
    }

    /**
     * Request code shared by both permission requests in ChromeClient and matched in
     * onRequestPermissionsResult; it is set by the field initializer before onCreate runs.
     */
    private int locationPermissionRequest = 1;

    private static boolean isAssetPageUrl(String url)
    {
        Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme()))
        {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty() || !"android_asset".equals(segments.get(0)))
        {
            return false;
        }
        for (String segment : segments)
        {
            if (".".equals(segment) || "..".equals(segment) || segment.indexOf('\\') >= 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing before the menu exists; in that case onCreateOptionsMenu starts the spinner
     * later by checking the loading flag.
     */
    protected final void startRefreshAnimation()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(new ProgressBar(this));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
        {
            // Back steps through WebView history first and leaves the screen only when there is
            // none.
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Kept so that page load callbacks can swap its action view for a spinner and back.
        refreshItem = menu.findItem(R.id.refresh);
        if (loading)
        {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case R.id.refresh:
            {
                if (webView != null)
                {
                    // After an error the WebView shows about:blank, so reloading retryUrl returns
                    // to the failed page where webView.reload() would only reload the blank page.
                    if (retryUrl != null)
                    {
                        webView.loadUrl(retryUrl);
                    }
                    else
                    {
                        webView.reload();
                    }
                }

                return true;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Tasks to run when the application is paused.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        // WebView.onPause is looked up by name; invokeWebViewMethod ignores lookup and call
        // failures, so a missing method makes this a no-op.
        invokeWebViewMethod("onPause");

        // Cookie syncing stops while paused and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();

        // From here on showRetryDialog will not show its dialog until onResume sets this back.
        resumed = false;
    }

    /**
     * Tasks to run when the activity is destroyed.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }

    /**
     * Tasks to run when the application is resumed.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // Mirrors onPause: resumes the WebView by reflection, restarts cookie syncing and marks
        // the screen as visible for the retry dialog.
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();

        resumed = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Same banner load as in onCreate, run when the base activity triggers a delayed ad load.
        LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
        AdBanner.load(this, contentLayout, AdPosition.NONE);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on the current webView.
     * Missing methods, access errors and exceptions thrown by the method are all swallowed, so the
     * lifecycle callback carries on either way.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                //Invokes the named WebView method by reflection.
                Method onMethod = WebView.class.getMethod(methodName);
                onMethod.invoke(webView);
            }
            catch (NoSuchMethodException | IllegalAccessException ignored)
            {
            }
            catch (InvocationTargetException ignored)
            {
            }
        }
    }

    final class ChromeClient extends WebChromeClient
    {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater)
        {
            // Each quota request is granted twice the page's estimated size, so an estimate of 5
            // MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            if (!geolocationEnabled)
            {
                // Geolocation is off for this screen, so the origin is refused without remembering
                // the answer.
                callback.invoke(origin, false, false);
            }
            else
            {
                // Both fine and coarse location must already be granted for the prompt to be
                // answered at once.
                if ((ContextCompat.checkSelfPermission(Html109584.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(Html109584.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED))
                {
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // The answer arrives later, either in onRequestPermissionsResult or in the
                    // dialog listeners below, so the callback and origin are stored until then.
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;

                    // When the platform says a rationale should be shown, a dialog explains the
                    // request first. OK asks for the permissions, while Cancel or dismissing the
                    // dialog denies the stored callback.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            Html109584.this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            ||
                            ActivityCompat.shouldShowRequestPermissionRationale(
                                    Html109584.this,
                                    Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        String rationaleMessage =
                                getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener optionSelectedListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Only the two buttons set on the builder below can arrive here.
                                switch (which)
                                {
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    {
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        ActivityCompat.requestPermissions(
                                                Html109584.this,
                                                locationPermissions, locationPermissionRequest);
                                        break;
                                    }
                                }
                            }
                        };

                        // Pressing Back or tapping outside the dialog cancels it, which counts as
                        // a denial.
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                                Html109584.this);
                        dialogBuilder.setMessage(rationaleMessage);
                        dialogBuilder.setPositiveButton(android.R.string.ok, optionSelectedListener);
                        dialogBuilder.setNegativeButton(android.R.string.cancel, optionSelectedListener);
                        dialogBuilder.setOnCancelListener(cancelListener);

                        dialogBuilder.create().show();
                    }
                    else
                    {
                        // No rationale is needed, so the system prompt is shown directly and its
                        // result returns through onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(Html109584.this,
                                locationPermissions, locationPermissionRequest);
                    }
                }
            }
        }
    }

    final class NavigationClient extends WebViewClient
    {
        /**
         * Last URL handed to an external handler or allowed to load. When the WebView later lands
         * on about:blank, handleUrl uses it to run the external handler again or to reload that
         * page.
         */
        String lastUrl = "";

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // After a renderer crash the WebView is destroyed and the field set to null; returning
            // true tells the system the crash was handled so the app keeps running.
            if (webView != null)
            {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            // about:blank is skipped so that retryUrl keeps the failed page after showRetryDialog
            // replaces it with a blank one.
            if (!url.equals("about:blank"))
            {
                retryUrl = url;
            }

            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            loading = false;
            if (refreshItem != null)
            {
                refreshItem.setActionView(null);
            }

            // Cookies are flushed to storage after each finished page.
            CookieSyncManager.getInstance().sync();

            if (url.equals("about:blank"))
            {
                // Once the blank page shown after an error finishes loading, the back history is
                // cleared, so Back has no earlier pages to return to.
                view.clearHistory();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url)
        {
            // Returning true stops the WebView from loading the URL; a null or empty URL is
            // consumed this way and stored in lastUrl.
            boolean result = false;

            if (url == null || url.equals(""))
            {
                lastUrl = url;
                result = true;
            }
            else
            {
                Uri uri = Uri.parse(url);
                result = handleUrl(view, uri);
            }

            return result;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // The API 24 variant sends the request URL through the same handleUrl logic.
            return handleUrl(view, request.getUrl());
        }

        @Override
        public void onReceivedError(final WebView view, int errorCode, final String description, final String failingUrl)
        {
            // Both error callbacks use showRetryDialog, which filters by URL.
            showRetryDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error)
        {
            // This variant also fires for subresources, but showRetryDialog ignores any URL that
            // is not retryUrl, such as a failing image.
            showRetryDialog(view, request.getUrl().toString());
        }

        private void showRetryDialog(final WebView view, final String failingUrl)
        {
            if (retryUrl == null || !retryUrl.equals(failingUrl))
            {
                return;
            }

            // The error page is replaced by a blank page even when no dialog follows;
            // onPageStarted skips about:blank, so retryUrl still names the failed URL.
            view.loadUrl("about:blank");

            if (!resumed)
            {
                return;
            }

            // No dialog is built for an activity that is already finishing.
            if (isFinishing())
            {
                return;
            }

            AlertDialog.Builder builder =
                    new AlertDialog.Builder(Html109584.this);
            builder.setTitle("No Internet connection");
            builder.setMessage("Please check your connection and try again.");
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (retryUrl != null)
                    {
                        // Retry reloads the failed page recorded in retryUrl.
                        view.loadUrl(retryUrl);
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            builder.create().show();
        }

        /**
         * Returns true when the URL was handed off or consumed, and false to let the WebView load
         * it. Branches are tried in order and the first match wins: UriUtils.isAndromoUri, tel,
         * sms and smsto (unless custom schemes are on), mailto, geo, market, vnd.youtube, then
         * custom schemes, otherwise the default handling.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            boolean result = false;

            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAndromoUri(uri))
            {
                // When IntentLauncher.tryLaunch fails, a toast shows the display form of the URI;
                // either way the URI is recorded and consumed.
                if (!IntentLauncher.tryLaunch(Html109584.this, uri))
                {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context,
                            getString(R.string.failed_to_open_url,
                                    UriUtils.getDisplayUrl(uri)),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
                lastUrl = uri.toString();
                result = true;
            }
            //Handle dialer
            else if ("tel".equals(scheme))
            {
                // The tel URI is normalized first; ACTION_DIAL opens the dialer with the number
                // filled in and does not place the call.
                launchIntent(Intent.ACTION_DIAL,
                        IntentFactory.create(UriUtils.normalizeTelUri(uri), 5432),
                        R.string.dialer_not_available);
                result = true;
            }
            //Handle sms/smsto
            else if (!handleCustomSchemes && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                // IntentLauncher.buildIntent builds the intent from the URI and its scheme.
                launchAppIntent(IntentFactory.create(uri, 5432), scheme);
                result = true;
            }
            //Handle mailto
            else if ("mailto".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5418),
                        R.string.no_email_clients_configured);
                result = true;
            }
            //Handle geo (map)
            else if ("geo".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5418),
                        R.string.no_app_found_to_open_map_location);
                result = true;
            }
            //Market
            else if ("market".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5432),
                        R.string.no_app_found_to_open_market_link);
                result = true;
            }
            //YouTube app
            else if ("vnd.youtube".equals(scheme))
            {
                launchIntent(Intent.ACTION_VIEW,
                        IntentFactory.create(uri, 5383),
                        R.string.no_app_found_to_open_url);
                result = true;
            }
            //Handle custom schemes
            else if (handleCustomSchemes)
            {
                String fullUrl = null;
                Uri fallbackUri = null;
                try
                {
                    // Web URIs record lastUrl and return false, so the WebView loads them itself.
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = url;
                        return false;
                    }

                    // Any other scheme is converted by IntentFactory.toExternalUri and opened in a
                    // browser; if no browser is found, a toast is shown and the URL is still
                    // treated as consumed.
                    fallbackUri = IntentFactory.toExternalUri(uri);
                    fullUrl = fallbackUri.toString();
                    try
                    {
                        IntentLauncher.openInBrowser(view.getContext(), fullUrl);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getApplicationContext(),
                                R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = fullUrl;
                    return true;
                }
                catch (Exception e)
                {
                    // The toast depends on how far the attempt got: web URIs show a shortened
                    // display URL, a converted URI is shown if one was produced, and otherwise the
                    // original URI is shown.
                    if (UriUtils.isWebUri(uri))
                    {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.shortenForDisplay(UriUtils.getDisplayUrl(uri))),
                                Toast.LENGTH_SHORT).show();
                        fullUrl = url;
                    }
                    else if (fallbackUri != null)
                    {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(fallbackUri)),
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.failed_to_open_url,
                                        UriUtils.getDisplayUrl(uri)),
                                Toast.LENGTH_SHORT).show();
                        fullUrl = url;
                    }
                }
                lastUrl = fullUrl;
                result = true;
            }
            else
            {
                // The webkit asset URL falls through with result false, so the WebView loads it
                // normally.
                if ("file:///android_asset/webkit/".equals(url))
                {
                    //file should be read normally.
                }
                else if ("about:blank".equalsIgnoreCase(url))
                {
                    // about:blank here follows a hand-off to an external app or an error. If
                    // lastUrl had one of the listed special schemes, its handler runs again (after
                    // a geo: link, for example, the map intent is relaunched); otherwise lastUrl
                    // is reloaded in the WebView.
                    boolean isSpecialScheme = false;

                    Uri lastUri = Uri.parse(lastUrl);
                    String lastScheme = lastUri.getScheme();
                    if ("andromo".equals(lastScheme)
                            || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme)
                            || "geo".equals(lastScheme)
                            || "market".equals(lastScheme)
                            || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme)
                            || "smsto".equals(lastScheme))
                    {
                        isSpecialScheme = true;
                    }

                    if (isSpecialScheme)
                    {
                        handleUrl(view, lastUri);
                    }
                    else
                    {
                        view.loadUrl(lastUrl);
                    }
                    result = true;
                }
                else if (url != null)
                {
                    // Any other URL is remembered and left for the WebView to load, because result
                    // stays false.
                    lastUrl = url;
                }

            }

            return result;
        }

        private boolean launchIntent(String action, Uri uri, int toastMessageResId)
        {
            boolean result = false;
            // lastUrl is recorded before the attempt, so a later about:blank can replay this
            // hand-off even if starting the activity fails.
            lastUrl = uri.toString();
            try
            {
                Intent sendIntent = new Intent(action, uri);
                startActivity(sendIntent);
                result = true;
            }
            catch (Exception e)
            {
                // A resource id of 0 suppresses the toast; any exception from building or starting
                // the intent leaves the result false.
                if (toastMessageResId != 0)
                {
                    Context context = getApplicationContext();
                    Toast toast = Toast.makeText(context, toastMessageResId, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
            return result;
        }

        private boolean launchAppIntent(Uri uri, String scheme)
        {
            boolean result = false;

            // Same pattern as launchIntent, but the intent comes from IntentLauncher.buildIntent
            // and any failure shows the generic "no app found" toast.
            lastUrl = uri.toString();
            try
            {
                Intent intent = IntentLauncher.buildIntent(uri, scheme);

                startActivity(intent);
                result = true;
            }
            catch (Exception e)
            {
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
                toast.show();
            }
            return result;
        }
    }
}
