/*
 * Shows an HTML page in a WebView inside a toolbar activity with a banner ad, and decides for
 * every link whether the WebView loads it or another app should handle it. onCreate configures the
 * WebView and installs two inner clients: the chrome client handles storage quota and geolocation
 * prompts, and the view client tracks the current and last URLs, routes special schemes to intents
 * and turns failed page loads into a blank page with a retry dialog. A geolocation prompt that
 * needs runtime permission is held in two fields until onRequestPermissionsResult answers it.
 * Lifecycle callbacks pause and resume the WebView, start and stop cookie syncing and keep the
 * resumed flag that gates dialogs, while the refresh menu item shows a spinner whenever
 * pageLoading is true.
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
import android.view.MenuInflater;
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

public class Html109631 extends AndromoActivity {

  /**
   * Assigned in onCreate and set to null by onRenderProcessGone after it is destroyed, so every
   * use outside onCreate checks for null first.
   */
  WebView webView;
  /**
   * -1 means the theme has not been loaded yet; onCreate loads it only in that case.
   */
  int themeId = -1;
  private int pendingId = -1;

    /**
     * When false, sms and smsto links go through startIntentForUri and the external-app branch of
     * handleUriLoad is skipped, so ordinary links load inside the WebView.
     */
    private boolean externalHandlingEnabled = false;

    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu created in the middle of a
     * load can still show the spinner.
     */
    private boolean pageLoading = false;
    /**
     * Stays null until onCreateOptionsMenu runs, which can happen after the first page has
     * started, so each use checks it.
     */
    MenuItem refreshMenuItem;

    /**
     * When false, onCreate leaves WebView geolocation off and the prompt handler denies every
     * origin at once.
     */
    private boolean geolocationEnabled = false;

    /**
     * Drives five zoom and viewport settings in onCreate.
     */
    private boolean zoomEnabled = true;

    /**
     * Both permissions are requested together with request code 1, the only code
     * onRequestPermissionsResult handles itself.
     */
    private static String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Both fields are non-null only while a geolocation prompt waits for a permission result.
     * onRequestPermissionsResult uses them to answer the page and then clears them.
     */
    private GeolocationPermissions.Callback pendingGeolocationCallback = null;
    private String pendingGeolocationOrigin = null;
    /**
     * The last page URL that started loading other than about:blank. handleLoadError compares
     * failures against it, and both Retry and refresh load it again.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; the load-error dialog is shown only while it is true.
     */
    private boolean resumed;

    /**
     * Static, so one checker is shared by every instance of this activity.
     */
    private static ParentChecker parentChecker = new ParentChecker();
  protected boolean isParentReachable() {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html109631_activity_title);
  }

  protected boolean isDetailActivity() {
    return false;
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  protected void setContentView() {
    // The layout must contain webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
    // look up by id.
    setContentView(R.layout.webview_main);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

      // Load the configuration for this application
      if (themeId == -1) {
          themeId = ConfigLoader.loadThemeId(this);
      }


    setToolbarTitle(R.string.Html109631_activity_title);

      // Must run before any CookieSyncManager.getInstance call, which onPageFinished, onPause and
      // onResume make; getInstance throws IllegalStateException without it.
      CookieSyncManager.createInstance(this);

      webView = findViewById(R.id.webView1);

      // Set up javascript/chrome events
      webView.setWebChromeClient(new LyricsChromeClient());
      // Stays off while geolocationEnabled is false, which matches the prompt handler denying
      // every request.
      if (geolocationEnabled) {
          webView.getSettings().setGeolocationEnabled(true);
      }

      // Setup WebViewClient to properly intercept links
      webView.setWebViewClient(new LyricsWebViewClient());

      // Set up general webview settings
      webView.getSettings().setJavaScriptEnabled(true);
      // Lets script open windows without a user gesture.
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      webView.getSettings().setLightTouchEnabled(true);

      // HTML5 caching/history info
      webView.getSettings().setDatabaseEnabled(true);
      // Built from the package name, e.g. package a.b gives /data/data/a.b/databases/.
      webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
      webView.getSettings().setDomStorageEnabled(true);

      // Cookies
      CookieManager.getInstance().setAcceptCookie(true);
      CookieManager.setAcceptFileSchemeCookies(true);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          // API 21 and later only: mixed http and https content loads in compatibility mode, and
          // third-party cookies are accepted for this WebView.
          webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
          CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
      }

      // Plugins, zoom, desktop sites, etc.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          // Guarded so the call is made only on API 8 and later.
          webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }
      // With zoomEnabled true, pinch zoom works but the on-screen zoom buttons stay hidden, and
      // the wide viewport plus overview mode make pages lay out at full width, zoomed out to fit.
      webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      webView.getSettings().setDisplayZoomControls(false);
      webView.getSettings().setSupportZoom(zoomEnabled);
      webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      webView.getSettings().setUseWideViewPort(zoomEnabled);

      // Handle downloads
      webView.setDownloadListener(new DownloadListener() {
          @Override
          public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

              // Downloads are not saved here: the URL and MIME type go to any app that can view
              // them, and if none exists the URL opens in a browser.
              Intent i = new Intent(Intent.ACTION_VIEW);
              i.setDataAndType(Uri.parse(url), mimetype);
              try {
                  startActivity(i);
              } catch (ActivityNotFoundException e) {
                  // Failed to open downloaded item
                  IntentLauncher.openInBrowser(webView.getContext(), url);
              }
          }
      });

      // Load initial page (if not already loaded)
      String initialPage = "";
      Intent currentIntent = getIntent();
      if (currentIntent != null) {
          initialPage = currentIntent.getStringExtra("com.taltatec.gidlelyrics.NAVIGATION_PAGE");
      }
      // The intent extra wins over saved state, so a recreated activity started with an extra
      // loads that page again instead of restoring its history.
      if (initialPage != null && !initialPage.equals("")) {
          // Using intent to specify nav page
          initialPage = "file:///android_asset/Html109631" + initialPage;
          webView.loadUrl(initialPage);

      } else if (savedInstanceState != null) {
          // Restore instance if available
          webView.restoreState(savedInstanceState);

      } else {
          // Load from string resource
          webView.loadUrl(getString(R.string.Html109631_webview_content));
      }

        //Load and configure the banner ad
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);

  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Pairs with restoreState in onCreate so back history survives recreation; skipped once the
    // renderer has died and webView is null.
    super.onSaveInstanceState(outState);
    if (webView != null) {
      webView.saveState(outState);
    }
  }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with an outstanding geolocation prompt is handled here. Every other
        // result goes to the superclass unchanged.
        if (requestCode != 1 || pendingGeolocationCallback == null || pendingGeolocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Granted only when every entry is PERMISSION_GRANTED. An empty array, which is what
        // an interrupted request returns, counts as a denial.
        boolean granted = false;
        // For example, fine granted and coarse denied gives false, so the page is refused
        // location.
        if (grantResults.length > 0) {
            granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }

        // The third argument false means the WebView does not remember the decision, so the
        // origin's next request prompts again.
        pendingGeolocationCallback.invoke(pendingGeolocationOrigin, granted, false);
        // Clearing both fields makes a later code-1 result fall through to the superclass instead
        // of answering a stale callback.
        pendingGeolocationCallback = null;
        pendingGeolocationOrigin = null;
    }

    /**
     * Handles two page requests, storage quota and location access, and answers each through the
     * callback the WebView passes in.
     */
    final class LyricsChromeClient extends WebChromeClient {
        /**
         * Always grants, e.g. an estimate of 5 MB raises the quota to 10 MB.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater)
        {
            // set quota to double the estimated size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Grant right away if both location permissions are held
                if (ContextCompat.checkSelfPermission(Html109631.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html109631.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Answered at once without retaining, so the same check runs on the next
                    // prompt.
                    callback.invoke(origin, true, false);
                } else {
                    // Remember the request until the permission result arrives
                    pendingGeolocationCallback = callback;
                    pendingGeolocationOrigin = origin;
                    // The explanation dialog is shown only when the system says either permission
                    // needs a rationale. OK goes on to the permission request, while Cancel, back
                    // or tapping outside denies the page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html109631.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Html109631.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String msg = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html109631.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denies the page at once without a permission request.
                                        pendingGeolocationCallback.invoke(pendingGeolocationOrigin, false, false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the dialog also denies, so the page is never left
                                // without an answer.
                                pendingGeolocationCallback.invoke(pendingGeolocationOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html109631.this)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, handler)
                                .setNegativeButton(android.R.string.cancel, handler)
                                .setOnCancelListener(cancelHandler)
                                .create().show();
                    } else {
                        // No rationale needed; request directly
                        ActivityCompat.requestPermissions(Html109631.this, locationPermissions, 1);
                    }
                }
            } else {
                // Location is turned off for this activity, so every origin is refused.
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Tracks page state for the refresh item and the error dialog, and chooses for each link
     * whether the WebView loads it or an app handles it.
     */
    final class LyricsWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * The most recent URL this client let load or passed to another app; an about:blank
         * navigation loads it again.
         */
        String lastUrl = "";
        /**
         * Returning true keeps the app process alive after the renderer dies. From then on webView
         * is null, which the null checks in onSaveInstanceState, onKeyDown, refresh and
         * invokeWebViewMethod account for.
         */
        @Override
        public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
            // Release the WebView whose renderer has gone
            if (webView != null) {
                // destroy must come before dropping the reference so the WebView's resources are
                // released.
                webView.destroy();
                webView = null;
            }
            return true;
        }

        /**
         * Acts only when the failing URL equals currentUrl, so failed subresources such as images
         * on other URLs are ignored. The failed page is replaced by about:blank, and the dialog
         * appears only while the activity is resumed and not finishing.
         */
        private void handleLoadError(final WebView view, String url) {
            if (currentUrl != null) {
                if (currentUrl.equals(url)) {
                    // Prevent load
                    view.loadUrl("about:blank");
                    // Alert user that a problem exists
                    if (resumed && !isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Html109631.this);
                        builder.setTitle("No Internet connection");
                        builder.setMessage("Please check your connection and try again.");
                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (currentUrl != null) {
                                    // currentUrl still holds the failed page, because
                                    // onPageStarted never stores about:blank.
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
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps pointing at the real page after an error
            // blanks the view.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            showLoadingState();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Removing the action view puts the normal refresh icon back in place of the spinner.
            pageLoading = false;
            if (refreshMenuItem != null) {
                refreshMenuItem.setActionView(null);
            }
            // Cookies are synced after every page so they reach storage without waiting for the
            // periodic sync.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                // After an error the blank page's back history is cleared, so the back key has
                // nothing to return to and leaves the activity.
                view.clearHistory();
            }
        }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    // Both error overloads feed handleLoadError, whose currentUrl check filters out
		    // failures other than the main page.
		    handleLoadError(view, failingUrl);
	    }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            handleLoadError(view, request.getUrl().toString());
         }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed, so nothing loads.
            if (url == null || url.equals("")){
                lastUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);

            return handleUriLoad(view, uri);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();

            return handleUriLoad(view, uri);
        }

        /**
         * Returns true if an activity started. On any exception it shows the errorId toast, unless
         * errorId is 0, and returns false. lastUrl is recorded before the attempt, so it holds the
         * URI even when no app handles it.
         */
        private boolean startActivityForUri(String action, Uri uri, int errorId) {
            boolean retVal;
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                retVal = true;
            } catch (Exception e) {
                if (errorId != 0) {
                    Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
                }
                retVal = false;
            }
            return retVal;
        }

        /**
         * Like startActivityForUri, but the intent comes from IntentLauncher.buildIntent with the
         * scheme name, and a failure always shows the no-app toast.
         */
        private boolean startIntentForUri(Uri uri, String actionSchemeName) {
            boolean retVal;
            lastUrl = uri.toString();
            try {
                Intent intent = IntentLauncher.buildIntent(uri, actionSchemeName);
                startActivity(intent);
                retVal = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                retVal = false;
            }
            return retVal;
        }

        /**
         * Returns true when the WebView must not load the URI itself and false to let it load. The
         * checks run in order, so a URI matching an earlier branch never reaches a later one. Each
         * special-scheme branch returns true even when no app could open it.
         */
        private boolean handleUriLoad(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriUtils.isAndromoUri(uri)) {
                if (!IntentLauncher.tryLaunch(Html109631.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if("tel".equals(scheme)) {
                // The number is normalised first, and ACTION_DIAL opens the dialer with it filled
                // in without placing the call.
                startActivityForUri(Intent.ACTION_DIAL, IntentFactory.create(UriUtils.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalHandlingEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                startIntentForUri(IntentFactory.create(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, IntentFactory.create(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, IntentFactory.create(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, IntentFactory.create(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                startActivityForUri(Intent.ACTION_VIEW, IntentFactory.create(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (externalHandlingEnabled) {
                // Try to launch a suitable application for this uri
                boolean opened = false;
                // Kept outside the try so the failure messages below can tell how far the
                // conversion got.
                String resolvedUrl = null;
                Uri resolvedUri = null;
                try {
                    // http and https links return false before any external launch, so they still
                    // load in the WebView.
                    if (UriUtils.isWebUri(uri)) {
                        // Force load when loading http/https in default view
                        lastUrl = url;
                        return false;
                    }
                    resolvedUri = IntentFactory.toExternalUri(uri);
                    resolvedUrl = resolvedUri.toString();
                    try {
                        IntentLauncher.openInBrowser(view.getContext(), resolvedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    // opened becomes true when openInBrowser returns or throws
                    // ActivityNotFoundException, since that case already shows its own toast. Only
                    // other exceptions reach the failure messages below.
                    opened = true;
                } catch (Exception e) {
                    // Fall through to the failure message below
                }
                if (opened) {
                    // Override WebView URL with last valid URL
                    lastUrl = resolvedUrl;
                    return true;
                }
                // Failed to open URL specified
                if (UriUtils.isWebUri(uri)) {
                    // The message names the converted URI when conversion succeeded and the
                    // original otherwise, and lastUrl follows the same choice.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.shortenForDisplay(UriUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                } else if (resolvedUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(resolvedUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = resolvedUrl;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                return true;
            }

            // Ignore cancel-page from android
            if ("file:///android_asset/webkit/".equals(url)) {
                // Returning false lets the WebView load this URL itself.
                return false;
            }

            // Check for indications of about:blank
            if ("about:blank".equalsIgnoreCase(url)) {
                // Load last URL instead
                Uri lastUri = Uri.parse(lastUrl);
                boolean lastUriExternal = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    // If the last URL used one of these schemes, it is sent through handleUriLoad
                    // again so an app opens it rather than the WebView, e.g. a lastUrl of tel:123
                    // opens the dialer again. Any other lastUrl loads into the WebView in place of
                    // the blank page.
                    if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
                        lastUriExternal = true;
                    }
                }
                if (lastUriExternal) {
                    handleUriLoad(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }

            // Any other URL is recorded as the last one and loaded by the WebView.
            lastUrl = url;
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and leaves the activity only when none is left
        // or the WebView is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {

          // Back arrow goes back in webview history
          webView.goBack();
          return true;
        } else {

          // Back pressed, no web history left.  Exit the Activity and return to the previous activity
          return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
      super.onStop();
    }

    /**
     * Swaps the refresh icon for a ProgressBar; called from onPageStarted and from
     * onCreateOptionsMenu.
     */
    protected final void showLoadingState() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(new ProgressBar(this));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);
        // Covers a page that started before the menu existed, when onPageStarted found
        // refreshMenuItem null.
        if (pageLoading) {
            showLoadingState();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        } else {
            if (webView != null) {
                // Loading currentUrl rather than calling reload means refresh after an error
                // retries the real page instead of the blank one. reload is used only before any
                // page has started.
                if (currentUrl != null) {
                    webView.loadUrl(currentUrl);
                } else {
                    webView.reload();
                }
            }
            return true;
        }
    }

    @Override
    public void onPause() {
      super.onPause();
      // Pauses the WebView, stops cookie syncing and clears resumed so no error dialog opens while
      // the activity is hidden.
      invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    // Default no handling
    @Override
    public void onDestroy() {
      super.onDestroy();
    }

    @Override
    public void onResume() {
      super.onResume();
      // Mirrors onPause: the WebView resumes, cookie syncing restarts and error dialogs are
      // allowed again.
      invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Loads the banner again into the same container and position that onCreate used.
        AdBanner.load(this, findViewById(R.id.contentAdLayout), AdPosition.NONE);
    }

    // Calls a no-argument WebView method by name, ignoring failures
    private void invokeWebViewMethod(String methodName) {
        // Looks up a public no-argument WebView method by name and calls it. A missing method or a
        // failed call is ignored, and nothing runs when webView is null.
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(methodName);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label that this activity reports for analytics.
        return "HTML Archive";
    }
}
