/*
 * Shows a web page in a WebView as a top-level tab activity, sends links with certain schemes to
 * other apps, and passes page geolocation prompts through Android runtime permissions. onCreate
 * sets up the WebView and picks the first page: an asset page named by an intent extra, else the
 * saved WebView state, else a string resource URL. NavigationWebViewClient decides for each URL
 * whether the WebView loads it or an intent is launched. It keeps lastUrl so that a later
 * about:blank navigation can replay or reload that URL. GeolocationChromeClient parks the
 * WebView's callback and origin in fields while a permission request is open, and
 * onRequestPermissionsResult answers and clears them for request code 1. Page start and finish
 * events set the loading flag and expand or collapse the refresh action view, and
 * onCreateOptionsMenu restores the indicator if the menu is built during a load.
 */
package com.mivorio.dev295341.app767228;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each instance owns one WebView, one refresh menu item and the pending geolocation request
 * fields, which the two inner client classes read and write directly.
 */
public class Website482123 extends MivorioActivity {
	/* APP PROPERTIES */
    int windowColor = -1;
    private int pendingRequestCode = -1;
	/* WIDGETS */
	WebView webView;
	/**
	 * Stays null until onCreateOptionsMenu runs, so startRefreshIndicator and onPageFinished check
	 * it before touching the action view.
	 */
	MenuItem refreshMenuItem;
	/* ACTIVITY LIFECYCLE */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    @Override
	protected boolean getHandleCustomWindowColor() {
		/* Return true to have activity's status bar and action bar handle custom
		 * window colors.  Return false to use theme's window colors.
		 */
		return false;
	}

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website482123_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
	protected boolean isDetailActivity() {
		/* If the current activity is a top-level tab, return 'false'.
		 * If it is a detail activity, return 'true'.
		 */
		return false;
	}

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Going back through WebView history is handled in onKeyDown, so this method only
        // delegates.
        super.onBackPressed();
    }

	@SuppressLint("SetJavaScriptEnabled")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// -1 marks the window color as not yet read.
		if (windowColor == -1) windowColor = WindowColorHelper.getWindowColor(this);
        setToolbarTitle(R.string.Website482123_activity_title);

        // CookieSyncManager.createInstance must come before the getInstance calls in onPause,
        // onResume and onPageFinished, or those calls fail.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        // The chrome client is always installed, but geolocationEnabled is initialised false here,
        // so the WebView geolocation setting stays at its default and every prompt is refused.
        webView.setWebChromeClient(new GeolocationChromeClient());
        if (this.geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new NavigationWebViewClient());
        // The @SuppressLint on this method covers the lint warning that enabling JavaScript
        // raises.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name, so for a package p it becomes
        // /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // setMixedContentMode and setAcceptThirdPartyCookies only exist from API 21, so the
        // version check keeps older devices from calling them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // ECLAIR_MR1 is API 7, so plugins are switched on from API 8 upward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoomEnabled true, pinch zoom, overview mode and the wide viewport are all on, while
        // setDisplayZoomControls(false) hides the on-screen zoom buttons.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView. An ACTION_VIEW intent carrying the URL and MIME
        // type is started, and IntentLauncher.openUrl is the fallback when no activity can take
        // that intent.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Start-page order: the intent extra wins, then any saved WebView state, then the default
        // URL resource.
        String navigationPage = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            navigationPage = intent.getStringExtra("com.mivorio.dev295341.app767228.NAVIGATION_PAGE");
        }

        if (navigationPage != null && !navigationPage.equals("")) {
            String pageName = "file:///android_asset/Website482123" + navigationPage;
            webView.loadUrl(pageName);
        }
        else {
            if (savedInstanceState != null) {
                // The back/forward list saved in onSaveInstanceState is restored only when no
                // navigation extra was given.
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Website482123_webview_content));
            }
        }

        // Load the ad into the content ad layout
        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.NONE, false);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // The menu can be built after onPageStarted has already fired, so the loading flag is
        // checked to start the refresh indicator late.
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (loading) startRefreshIndicator();
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key first steps back through WebView history. Only when there is none left does
    	// the activity get the key.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
    		webView.goBack();
    		return true;
    	}
	    return super.onKeyDown(keyCode, event);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.refresh:
            // If the WebView is missing, the refresh item is still reported as handled.
            if (webView != null) {
                webView.reload();
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
        // callWebViewMethod pauses the WebView by reflection, and cookie syncing stops while the
        // activity is in the background.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
	}

    /**
     * Both permissions are always requested together with request code 1, and
     * onRequestPermissionsResult matches on that code.
     */
    private static String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Set when a page asks for geolocation and a permission request or rationale dialog is
     * started, and cleared after onRequestPermissionsResult answers the page.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String permissions[],
            @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1: {
                if (this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
                    boolean allowed = false;
                    // Access is allowed only if the result array is non-empty and every entry is
                    // granted. An empty array counts as a denial, and fine granted with coarse
                    // denied also gives false.
                    if (grantResults.length > 0) {
                        allowed = true;
                        for (int v : grantResults) {
                            if (v != PackageManager.PERMISSION_GRANTED) {
                                allowed = false;
                                break;
                            }
                        }
                    }

                    // The last argument false tells the WebView not to remember the decision, so
                    // the origin is asked again next time.
                    this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allowed, false);
                    this.pendingGeoCallback = null;
                    this.pendingGeoOrigin = null;
                    break;
                }
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
	protected void onResume() {
		super.onResume();

        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the WebView's back/forward list so that onCreate can restore it after the activity
		// is recreated.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		// The webview_main layout must contain the webView1 and contentAdLayout views that
		// onCreate looks up.
		setContentView(R.layout.webview_main);
	}

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from an array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

	/* NAVIGATION EVENT HANDLERS */

    private boolean loading = false;
	/**
	 * Expanding the refresh item's action view shows it as busy, and onPageFinished collapses it
	 * again.
	 */
	protected final void startRefreshIndicator() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
	}

    /* HELPER METHODS */

    /** Call a WebView method by name without using a static reference to it.
     *
     * @param name Name of the method to call
     */
    private void callWebViewMethod(String name){
        // getMethod only finds public methods with no parameters. Any lookup or invocation failure
        // is ignored, so the WebView is left as it was.
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    /**
     * These flags are fixed in this class and control external-link routing, geolocation and zoom.
     */
    private boolean externalLinksEnabled = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;

    /**
     * Returning true from the URL hooks keeps the WebView from loading the URL, and returning
     * false lets it load the URL itself.
     */
    private final class NavigationWebViewClient extends WebViewClient {
        /**
         * Holds the URL handled most recently, so that an about:blank navigation can act on it
         * again.
         */
        String lastUrl = "";

        /**
         * lastUrl is set before the attempt, so a launch that fails is still remembered. The
         * method returns true only when startActivity does not throw, and an errorMessageId of 0
         * suppresses the toast.
         */
        private boolean launchIntent(String action, Uri uri, int errorMessageId) {
            boolean result = false;
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                result = true;
            } catch (Exception e) {
                if (errorMessageId != 0) {
                    Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }

        /**
         * Checks run in a fixed order: app links, then the tel, mailto, geo, market and
         * vnd.youtube schemes, then external-link mode, then the webkit asset URL, then the
         * default. The first match decides, and the result starts as true, meaning the app handled
         * the URL.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            boolean result = true;
            String scheme = uri.getScheme();
            String url = uri.toString();

            // App links open outside the WebView. A failure only shows a toast, and the URL is
            // still recorded.
            if (UriChecks.isAppLink(uri)) {
                if (!IntentLauncher.openAppLink(Website482123.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }

                this.lastUrl = uri.toString();
            }
            else if ("tel".equals(scheme)) {
                // Each scheme branch joins a base flag set from IntentFactory with extra bits and
                // passes them to IntentFactory.normalize before the intent is launched.
                int flags = IntentFactory.DEFAULT_FLAGS | 0x38;
                this.launchIntent(
                        Intent.ACTION_DIAL,
                        IntentFactory.normalize(uri, flags),
                        R.string.dialer_not_available);
            }
            else if ("mailto".equals(scheme)) {
                int flags = IntentFactory.DEFAULT_FLAGS | 8 | 0x20;
                this.launchIntent(
                        Intent.ACTION_VIEW,
                        IntentFactory.normalize(uri, flags),
                        R.string.no_email_clients_configured);
            }
            else if ("geo".equals(scheme)) {
                int flags = IntentFactory.DEFAULT_FLAGS | 8 | 0x20;
                this.launchIntent(
                        Intent.ACTION_VIEW,
                        IntentFactory.normalize(uri, flags),
                        R.string.no_app_found_to_open_map_location);
            }
            else if ("market".equals(scheme)) {
                int flags = IntentFactory.MARKET_FLAGS | 0x38;
                this.launchIntent(
                        Intent.ACTION_VIEW,
                        IntentFactory.normalize(uri, flags),
                        R.string.no_app_found_to_open_market_link);
            }
            else if ("vnd.youtube".equals(scheme)) {
                this.launchIntent(
                        Intent.ACTION_VIEW,
                        IntentFactory.normalize(uri),
                        R.string.no_app_found_to_open_url);
            }
            else if (Website482123.this.externalLinksEnabled) {
                Uri primaryUri = null;
                try {
                    if (UriChecks.shouldLoadInWebView(uri)) {
                        this.lastUrl = url;
                        result = false;
                    }
                    else {
                        primaryUri = IntentFactory.normalize(uri);
                        url = primaryUri.toString();

                        try {
                            IntentLauncher.openUrl(view.getContext(), url);
                        }
                        catch(ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = url;
                    }
                }
                catch (Exception e) {
                    if (UriChecks.shouldLoadInWebView(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    }
                    else if (primaryUri != null) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(primaryUri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    }
                }
            }
            else if ("file:///android_asset/webkit/".equals(url)){
                result = false;
            }
            else {
                // At about:blank, handle the last URL again if it has one of
                // the app-handled schemes, otherwise reload it.
                if ("about:blank".equalsIgnoreCase(url)) {
                    uri = Uri.parse(this.lastUrl);
                    boolean replayLastUrl = false;
                    if (uri != null) {
                        scheme = uri.getScheme();
                        replayLastUrl = (
                                "mivorio".equals(scheme) ||
                                "tel".equals(scheme) ||
                                "mailto".equals(scheme) ||
                                "geo".equals(scheme) ||
                                "market".equals(scheme) ||
                                "vnd.youtube".equals(scheme)
                        );
                    }

                    if (replayLastUrl) {
                        this.handleUrl(view, uri);
                    }
                    else {
                        // result stays true, so the about:blank navigation itself is cancelled and
                        // replaced by the reload.
                        view.loadUrl(this.lastUrl);
                    }
                }
                else {
                    // Any other URL is recorded and loaded by the WebView.
                    this.lastUrl = url;
                    result = false;
                }
            }

            return result;
        }

        /**
         * On API 24 and above the WebView calls this overload, which passes the request's Uri
         * straight to handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return this.handleUrl(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = true;

            // A null or empty URL skips handleUrl. It is only recorded, and the load is cancelled.
            if (url == null || url.equals("")) {
                this.lastUrl = url;
            }
            else {
                result = this.handleUrl(view, Uri.parse(url));
            }

            return result;
        }

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Clears the loading flag so that a menu built later will not restart the indicator,
			// then writes cookies to storage with sync.
			loading = false;
            if (refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Marks loading so that onCreateOptionsMenu can start the indicator if the menu does
			// not exist yet.
			loading = true;
			startRefreshIndicator();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(
				WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
    }

    /**
     * Answers the WebView's storage-quota and geolocation prompts for pages shown in this
     * activity.
     */
    private final class GeolocationChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(
                String url, String databaseIdentifier, long currentQuota,
                long estimatedSize, long totalUsedQuota,
                WebStorage.QuotaUpdater quotaUpdater) {

            // The new quota is twice the page's estimate, so an estimatedSize of 5 MB gives a 10
            // MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Both fine and coarse location must already be granted for the page to be allowed
                // at once.
                boolean alreadyHasPermission = (
                        ContextCompat.checkSelfPermission(Website482123.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(Website482123.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

                if (alreadyHasPermission) {
                    callback.invoke(origin, true, false);
                }
                else {
                    // The callback and origin are stored before either the dialog or the system
                    // request starts, because both answer the page later through these fields.
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;
                    // When Android says a rationale should be shown, a dialog explains the request
                    // first. OK starts the system request, and Cancel or dismissing the dialog
                    // denies the page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website482123.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website482123.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener listener =  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Website482123.this, locationPermissions, 1);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        android.support.v7.app.AlertDialog dlg = new android.support.v7.app.AlertDialog.Builder(Website482123.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create();

                        dlg.show();
                    }
                    else {
                        // Without a rationale the system request starts directly, and its result
                        // comes back through onRequestPermissionsResult with code 1.
                        ActivityCompat.requestPermissions(Website482123.this, locationPermissions, 1);
                    }
                }
            }
            else {
                // With geolocation turned off, every origin is refused and the refusal is not
                // remembered.
                callback.invoke(origin, false, false);
            }
        }
    }
}
