/*
 * Shows one web page inside a WebView, set up in onCreate with JavaScript, storage, cookies, zoom
 * and downloads, and starts from an intent extra page, saved state or a string resource, in that
 * order. The inner WebClient decides each navigation. App links and tel, mailto, geo, market and
 * vnd.youtube URIs go to other activities. Other URLs load in place, or, while openExternally is
 * set, go to a browser unless UriChecks keeps them in the WebView. lastUrl remembers the last
 * target so an about:blank navigation can replay it. ChromeClient parks geolocation prompts in two
 * fields until onRequestPermissionsResult answers them, and page start and finish drive the
 * refresh item's action view.
 */
package com.mivorio.dev295341.app767228;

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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Activity showing a fixed web page; analytics, toolbar and parent-navigation hooks are answered
 * with constants, resources or the shared helper.
 */
public class Website482400 extends MivorioActivity  {
    /**
     * -1 is the sentinel for a window color that has not been read yet.
     */
    int windowColor = -1;
    /**
     * Assigned in onCreate; onKeyDown and onSaveInstanceState use it without a null check, so they
     * rely on onCreate having run first.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu inflates the menu, which is why startRefreshAnimation
     * and onPageFinished test it before use.
     */
    MenuItem refreshItem;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website482400_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    /**
     * Fine and coarse location are requested together, and a geolocation prompt counts as allowed
     * only when both are granted.
     */
    private static String[] locationPermissions = new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION };
    /**
     * Lets onRequestPermissionsResult tell the WebView's location request apart from requests that
     * are passed on to the superclass.
     */
    private static final int REQUEST_LOCATION_FOR_WEBVIEW = 1;
    /**
     * Static, so it is shared by every instance; in this class it is used only by
     * isParentReachable.
     */
    private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
    private int pendingState = -1;
    /**
     * While false, handleUrl never takes the external-browser branch, and ordinary URLs load in
     * the WebView.
     */
    private boolean openExternally = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu built during a load can start
     * the refresh animation late.
     */
    private boolean loading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeClient denies each prompt
     * straight away.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives built-in zoom, zoom support, overview mode and wide viewport together; the on-screen
     * zoom buttons stay hidden whatever its value.
     */
    private boolean zoomEnabled = true;
    /**
     * Holds the WebView's geolocation callback between the permission request and its result; it
     * is cleared once answered.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // -1 means not fetched yet, so the window color is only read once per instance.
        if(windowColor == -1) {
            windowColor = WindowColorHelper.getWindowColor(this);
        }

        setToolbarTitle(R.string.Website482400_activity_title);

        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new WebClient());

        //Turn on JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        //Turn on browser features
        webView.getSettings().setDatabaseEnabled(true);
        // Builds a path under the app's own data directory from the package name, so each package
        // keeps its own web databases.
        String databasePath = "/data/data/" + this.getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(databasePath);
        webView.getSettings().setDomStorageEnabled(true);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Allow mixed content and third-party cookies
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Turn on plugins.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Turn on zoom if enabled in the project settings
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Add a download listener
        // Downloads are not inherently supported in WebView, so we need
        // to create a listener and handle it ourselves. Otherwise, it
        // does nothing.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Let the Intent open the URL
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Passing the MIME type lets the system choose an app for that type; if none
                // accepts it, the URL is handed to IntentLauncher.openUrl instead.
                i.setDataAndType(Uri.parse(url), mimetype);

                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // If there is an error, simply try launching from
                    // a browser instead.
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });

        // Start up the appropriate page
        String pageName = "";

        // An extra page takes precedence over saved state. Because a recreated activity gets the
        // same intent back, rotating after a launch with an extra reloads that page instead of
        // restoring WebView history.
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent; the check below treats null and
            // empty alike.
            pageName = intent.getStringExtra("com.mivorio.dev295341.app767228.NAVIGATION_PAGE");
        }
        // If an intent extra is specified, and it starts the correct page
        if ((pageName != null) && !pageName.equals("")) {
            String pageToLoad = "file:///android_asset/Website482400" + pageName;
            webView.loadUrl(pageToLoad);
        }
        // Else, if a bundle state was passed to this activity
        else if (savedInstanceState != null) {
            // Restore the state if available, load start page otherwise
            webView.restoreState(savedInstanceState);
        } else {
            // Load regular page
            webView.loadUrl(getString(R.string.Website482400_webview_content));
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adLayout, AdConfig.AdPlacement.NONE, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    protected void onResume() {
        super.onResume();
        // Resumes the WebView through reflection, then restarts cookie syncing; onPause undoes
        // both in reverse order.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Calls a no-argument WebView method by name through reflection, ignoring failures.
     */
    private void invokeWebViewMethod(String methodName) {
        // Does nothing before onCreate has set webView. A missing method, or an exception thrown
        // inside the call, is swallowed, so the lifecycle callback carries on.
        if (webView != null) {
            try {
                // getMethod finds only public methods, inherited ones included, that take no
                // arguments; any other name ends in a silent NoSuchMethodException.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView first, then stops cookie syncing, the reverse of onResume.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
                // Reloads the current page and reports the item as handled; every other item goes
                // to the superclass.
                case R.id.refresh:
                    if (webView != null) {
                        webView.reload();
                    }
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the WebView's back/forward history so onCreate can restore it when no extra page
        // is given.
        super.onSaveInstanceState(outState);
        // Save the state of the webview
        webView.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept for the refresh animation. If a page started loading before the menu existed,
        // onPageStarted found no item, so the animation is started here.
        refreshItem = menu.findItem(R.id.refresh);

        if (loading) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //For the hardware back key
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back first steps through WebView history; the superclass sees the key only when
            // there is no page to go back to.
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes every navigation the WebView asks about, and remembers the last target in lastUrl.
     */
    private final class WebClient extends WebViewClient {
        /**
         * Override page so it's loaded on a native WebView if internal, and browser if external.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is only recorded in lastUrl; returning true means nothing is
            // loaded.
            if ((url != null) && !url.equals("")) {
                return handleUrl(view, Uri.parse(url));
            } else {
                lastUrl = url;
                return true;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On newer platforms the request carries an already parsed Uri, which goes to
            // handleUrl without the empty-string test.
            return handleUrl(view, request.getUrl());
        }

        /**
         * Starts empty, is updated by most branches of handleUrl and launchIntent, and is read
         * only when an about:blank navigation arrives.
         */
        String lastUrl = "";

        private boolean handleUrl(WebView view, Uri navUri) {
            // Starts as the raw URL. The external branch replaces it with the normalized form
            // before storing it in lastUrl.
            String newUrl = navUri.toString();
            String scheme = navUri.getScheme();

            // The in-app link check runs before every scheme check, so any URI it accepts never
            // reaches the tel, mailto, geo, market or vnd.youtube branches. Returning true keeps
            // the WebView from loading it.
            if (UriChecks.isAppLink(navUri)) {
                if (!IntentLauncher.openAppLink(Website482400.this, navUri)) {
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(navUri)), Toast.LENGTH_SHORT);
                    toast.show();
                }
                lastUrl = navUri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Each scheme branch hands IntentFactory.normalize a flag mask and passes the
                // result to launchIntent, which records it and shows the given message if no
                // activity accepts it. The branch returns true whether or not the launch worked,
                // so the WebView never tries to load the scheme itself.
                Uri phoneUrl = IntentFactory.normalize(navUri, IntentFactory.DEFAULT_FLAGS | 0x38);
                launchIntent(Intent.ACTION_DIAL, phoneUrl, R.string.dialer_not_available);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri mailUri = IntentFactory.normalize(navUri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20);
                launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri mapUri = IntentFactory.normalize(navUri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20);
                launchIntent(Intent.ACTION_VIEW, mapUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri marketUri = IntentFactory.normalize(navUri, IntentFactory.MARKET_FLAGS | 0x38);
                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri vndYT = IntentFactory.normalize(navUri);
                launchIntent(Intent.ACTION_VIEW, vndYT, R.string.no_app_found_to_open_url);
                return true;
            } else if (openExternally) {
                Uri normalizedUri = null;
                try {
                    // URLs that UriChecks keeps in the WebView return false and load normally; all
                    // others are normalized and opened outside the app.
                    if (UriChecks.shouldLoadInWebView(navUri)) {
                        // By not adding this to the history, it has the same effect as an HTTP redirect for back button processing
                        lastUrl = navUri.toString();
                        return false;
                    } else {
                        normalizedUri = IntentFactory.normalize(navUri);
                        try {
                            newUrl = normalizedUri.toString();
                            // If no app can open the URL, a toast is shown, but the navigation is
                            // still consumed so the WebView stays on its page.
                            IntentLauncher.openUrl(view.getContext(), newUrl);
                            lastUrl = newUrl;
                            return true;
                        } catch (android.content.ActivityNotFoundException e) {
                            Toast toast = Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT);
                            toast.show();
                            lastUrl = newUrl;
                            return true;
                        }
                    }
                } catch (Exception e) {
                    // Any other exception from the checks, from normalizing or from opening gets a
                    // toast naming the URL. It shows the formatted original if the URL belongs in
                    // the WebView, the normalized URI if normalizing succeeded, and the raw URI
                    // otherwise. Each path returns true.
                    if (UriChecks.shouldLoadInWebView(navUri)) {
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(navUri))), Toast.LENGTH_SHORT);
                        toast.show();
                        lastUrl = newUrl;
                        return true;
                    } else if (normalizedUri != null) {
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(normalizedUri)), Toast.LENGTH_SHORT);
                        toast.show();
                        lastUrl = newUrl;
                        return true;
                    } else {
                        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(navUri)), Toast.LENGTH_SHORT);
                        toast.show();
                        lastUrl = newUrl;
                        return true;
                    }
                }
            } else {
                // Returns false without touching lastUrl, so a later about:blank still replays the
                // real page before it.
                if ("file:///android_asset/webkit/".equals(newUrl)) {
                    // Do not add this to history, it has no valid content here. User can use regular back to get back to real pages
                    return false;
                } else if ("about:blank".equalsIgnoreCase(newUrl)) {
                    // Do not add this to history. Relaunch the last URL if it was handled externally, otherwise reload it.
                    Uri lastUri = Uri.parse(lastUrl);
                    // Example: after "tel:123" is handled, lastUrl is the normalized tel URI, so a
                    // following about:blank calls handleUrl again and reopens the dialer. If
                    // lastUrl was an https page, it is reloaded instead. about:blank itself is
                    // never loaded.
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        // Only the first listed scheme is not tested by handleUrl's own branches;
                        // URIs with the other schemes were sent out by those branches, so
                        // replaying them relaunches the external activity.
                        boolean hasScheme = "mivorio".equals(lastScheme) ||
                                            "tel".equals(lastScheme) ||
                                            "mailto".equals(lastScheme) ||
                                            "geo".equals(lastScheme) ||
                                            "market".equals(lastScheme) ||
                                            "vnd.youtube".equals(lastScheme);

                        if (hasScheme) {
                            handleUrl(view, lastUri);
                        } else {
                            view.loadUrl(lastUrl);
                        }
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    // The default (and fallthrough) case is to let the WebView process the URL normally.
                    lastUrl = newUrl;
                    // Recording the URL here means a later about:blank reloads this page.
                    return false;
                }
            }
        }

        /**
         * Records the URI before trying the launch, so an about:blank replay works even after a
         * failed launch. Any exception counts as failure, and a failureMessage of 0 suppresses the
         * toast. handleUrl ignores the returned boolean.
         */
        private boolean launchIntent(String intentType, Uri uri, int failureMessage) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(intentType, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failureMessage != 0) {
                    Toast toast = Toast.makeText(getApplicationContext(), failureMessage, Toast.LENGTH_SHORT);
                    toast.show();
                }
                return false;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading flag and collapses the refresh action view, ending the animation,
            // then flushes cookies to storage.
            loading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The animation starts here only if the menu already exists; otherwise
            // onCreateOptionsMenu starts it later using the loading flag.
            loading = true;
            startRefreshAnimation();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }

    /**
     * Handles geolocation prompts and database quota requests from pages.
     */
    private final class ChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation off, the origin is denied, and the last argument of false means the
            // decision is not remembered.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // Both runtime permissions must already be held for the prompt to be allowed at once.
            boolean canAccessLocation = (android.support.v4.content.ContextCompat.checkSelfPermission(Website482400.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                                        (android.support.v4.content.ContextCompat.checkSelfPermission(Website482400.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            if (!canAccessLocation) {
                // No permission, so let's prompt the user.
                pendingGeoCallback = callback;
                // Kept so the dialog listeners or onRequestPermissionsResult can answer later; a
                // newer prompt overwrites one still pending.
                pendingGeoOrigin = origin;
                // The explanation dialog is shown only when the system advises a rationale;
                // otherwise the permission request goes out directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Website482400.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Website482400.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    // Display a custom prompt first, and handle the user's choice in the prompt.
                    String message = getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The results will arrive in onRequestPermissionsResult.
                                    ActivityCompat.requestPermissions(Website482400.this, locationPermissions, REQUEST_LOCATION_FOR_WEBVIEW);
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    // User declined, so deny the location request.
                                    pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                    break;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Dismissing the dialog without pressing a button is treated as a
                            // denial.
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                        }
                    };
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website482400.this);
                    builder.setMessage(message)
                           .setPositiveButton(android.R.string.ok, listener)
                           .setNegativeButton(android.R.string.cancel, listener)
                           .setOnCancelListener(cancelListener)
                           .create()
                           .show();
                } else {
                    // Ask the user whether to allow permissions.
                    // Results will be provided in the callback.
                    ActivityCompat.requestPermissions(Website482400.this, locationPermissions, REQUEST_LOCATION_FOR_WEBVIEW);
                }
            } else {
                // Permission granted already, simply return the callback.
                callback.invoke(origin, true, false);
            }
        }

        /**
         * Example: an estimated size of 5,000,000 bytes gives a quota of 10,000,000. The current
         * quota and total usage are not considered.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grant twice the estimated database size.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_FOR_WEBVIEW:
                // The prompt is answered only while one is pending; a result with no pending
                // prompt falls through to the superclass.
                if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                    boolean granted;
                    // Every entry must be granted. {GRANTED, DENIED} gives false, and an empty
                    // array, as from an interrupted request, also counts as denial.
                    if (grantResults.length > 0) {
                        granted = true;
                        for (int result : grantResults) {
                            if (result != PackageManager.PERMISSION_GRANTED) {
                                granted = false;
                                break;
                            }
                        }
                    } else {
                        granted = false;
                    }

                    pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);

                    // Clearing the fields means a later result with no new prompt goes to the
                    // superclass instead of a spent callback.
                    pendingGeoCallback = null;
                    pendingGeoOrigin = null;
                    break;
                }
                // No pending location request: fall through to the default handling

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Expanding the action view shows the refresh animation; onPageFinished collapses it again.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /**
     * By default do not handle the custom color change
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Reachability is decided by the shared helper, given this activity and the "material"
        // argument.
        return helper.isParentReachable(this, "material");
    }
}
