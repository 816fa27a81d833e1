/*
 * Hosts a WebView screen that onCreate configures for JavaScript, storage, zoom, cookies and
 * downloads, then fills from an asset path named in the launching intent, from saved state, or
 * from a default URL string resource. PageWebViewClient routes each navigation through
 * handleUrlLoading. That method sends app links and tel, mailto, geo, market and vnd.youtube URIs
 * to other activities, and it keeps lastUrl so that an about:blank navigation can repeat or reload
 * the previous target. PageChromeClient answers geolocation prompts; when runtime permission is
 * still needed it parks the callback and origin in fields that onRequestPermissionsResult later
 * resolves and clears. Page start and finish toggle the loading flag and the refresh item's action
 * view, while onResume and onPause pair WebView and cookie-sync resume and pause.
 */
package com.mivorio.dev295341.app767228;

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
import android.view.KeyEvent;
import android.view.Menu;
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

public class Custompage604433 extends MivorioActivity {

	/**
	 * Request code passed to requestPermissions for the location pair; onRequestPermissionsResult
	 * matches it to resolve the parked WebView callback.
	 */
	private static final int PERMISSION_GEOLOCATION = 1;
	
	private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	
	/**
	 * One helper shared by every instance of this activity; isParentReachable delegates to it with
	 * the "material" argument.
	 */
	private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
	
	WebView webView;
	MenuItem refreshItem;
	/**
	 * -1 marks the color as not yet fetched, and onCreate looks it up only while the field still
	 * holds -1.
	 */
	int windowColor;
	private int unusedState;
	private boolean openExternally = false;
	/**
	 * Set by onPageStarted and cleared by onPageFinished, so onCreateOptionsMenu can show the
	 * indicator for a load that began before the menu existed.
	 */
	private boolean loading = false;
	/**
	 * Read in onCreate to turn on WebView geolocation and in onGeolocationPermissionsShowPrompt,
	 * where false denies the asking origin at once.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * One switch that drives built-in zoom, zoom support, overview mode and wide viewport together
	 * in onCreate.
	 */
	private boolean zoomEnabled = true;
	
	/**
	 * Set together with pendingGeoOrigin when a page asks for location before both permissions are
	 * granted; onRequestPermissionsResult invokes the callback and then clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	public Custompage604433() {
		this.windowColor = -1;
		this.unusedState = -1;
	}
	
	// Calls a no-argument WebView method by name, ignoring it if unavailable
	private void invokeWebViewMethod(String methodName) {
		if(webView != null) {
			try {
				// getMethod finds only public methods, and an exception thrown inside the invoked
				// method arrives wrapped in InvocationTargetException and is dropped just like a
				// missing method.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch(NoSuchMethodException e) {
			} catch(IllegalAccessException e) {
			} catch(InvocationTargetException e) {
			}
		}
	}
	
    protected final void startLoadingIndicator() {
    	if(this.refreshItem != null) {
    		// Loading is shown by expanding the refresh item's action view, and onPageFinished
    		// collapses it again; before the menu is inflated refreshItem is null and nothing
    		// happens.
    		android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
    	}
    }
    
	
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Custompage604433_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Custom Page";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return helper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.windowColor == -1) {
            this.windowColor = WindowColorHelper.getWindowColor(this);
        }
        setToolbarTitle(R.string.Custompage604433_activity_title);
        // The sync manager is created here, before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PageChromeClient());
        if(this.geolocationEnabled) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        String dbPath = "/data/data/" + getPackageName() + "/databases/";
        webView.getSettings().setDatabasePath(dbPath);
        webView.getSettings().setDomStorageEnabled(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	// Both calls exist only from Lollipop (API 21) on, hence the guard; compatibility mode
        	// lets some insecure subresources load inside secure pages, and this WebView accepts
        	// third-party cookies.
        	webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoomEnabled true, pinch zoom works, the on-screen zoom buttons stay hidden, and
        // pages open zoomed out to fit a wide viewport.
        webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(this.zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // A download is handed to any activity that views this URL with this MIME type; if
                // none is installed, IntentLauncher.openUrl opens the plain URL instead.
                Intent i = new Intent("android.intent.action.VIEW");
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                	Custompage604433.this.startActivity(i);
                } catch (ActivityNotFoundException exception) {
                    IntentLauncher.openUrl(webView.getContext(), url);
                }
            }
        });
        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            // Yields null when the extra is absent, which the next check treats the same as an
            // empty string.
            url = intent.getStringExtra("com.mivorio.dev295341.app767228.NAVIGATION_PAGE");
        }
        if (url == null || url.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.loadUrl(getString(R.string.Custompage604433_webview_content));
            }
        } else {
            webView.loadUrl("file:///android_asset/Custompage604433" + url);
        }
        AdLoader.load(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.NONE, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A page that started loading before the menu was created found refreshItem null in
        // onPageStarted, so the indicator is started here instead.
        if (loading) {
            startLoadingIndicator();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK steps back through WebView history first and only leaves the
        // activity when there is no history left.
        if (keyCode != KeyEvent.KEYCODE_BACK || !webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        webView.goBack();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                if (webView != null) {
                    webView.reload();
                    break;
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Refresh returns true even when webView is null, so the event counts as handled either
        // way.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the onResume call: the WebView's extra processing is paused and cookie
        // syncing stops while the activity is not in the foreground.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Only a result for the geolocation request with a stored WebView callback is handled
		// here. Otherwise the case falls through to the default branch and the superclass gets it.
		switch(requestCode) {
		case PERMISSION_GEOLOCATION:
			if(pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean allowed = false;
				// Access is granted only if the array is non-empty and every entry is
				// PERMISSION_GRANTED. An empty array, as delivered when the request is
				// interrupted, counts as denied.
				if (grantResults.length > 0) {
		            // Example: [GRANTED, GRANTED] runs index up to 2, equal to count, and sets
		            // allowed true; [GRANTED, DENIED] stops at index 1 with allowed false.
		            int count = grantResults.length;
		            int index = 0;
		            while (true) {
		                if (index >= count) {
		                	allowed = true;
		                    break;
		                } else if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
		                	allowed = false;
		                    break;
		                } else {
		                    index++;
		                }
		            }
				}
				// The false retain argument means the decision is not remembered, so the page's
				// next request prompts again; clearing both fields afterwards lets a later prompt
				// park a fresh pair.
				pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
				pendingGeoCallback = null;
				pendingGeoOrigin = null;
				break;
			}
		
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved history is read back by onCreate's restoreState, but only when the relaunching
        // intent carries no navigation page.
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
        setContentView(R.layout.webview_main);
    }

    private final class PageChromeClient extends WebChromeClient {
    	
    	private PageChromeClient() {
    	}
        
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the page's estimate; for example, an estimate of 5 MB yields
            // a quota of 10 MB.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }
        
		@Override
		public final void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			
			if(Custompage604433.this.geolocationEnabled) {
				// Both location permissions must already be granted to allow the page without
				// asking.
				if(android.support.v4.content.ContextCompat.checkSelfPermission(Custompage604433.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Custompage604433.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// The WebView gets its answer immediately and nothing is parked, since no
					// permission request is outstanding.
					callback.invoke(origin, true, false);
				} else {
					// Stored before any dialog or request so that the dialog listeners and
					// onRequestPermissionsResult can reach this page's callback later.
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// A rationale is due when the user has already declined one of the
					// permissions, so the explanation dialog comes before the system request.
					if(ActivityCompat.shouldShowRequestPermissionRationale(Custompage604433.this, Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Custompage604433.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch(which) {
								// The negative (cancel) button denies the page; the positive (OK)
								// button goes on to the system permission request.
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Custompage604433.this, locationPermissions, PERMISSION_GEOLOCATION);
									break;
								}
							}
						};
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public final void onCancel(DialogInterface dialog) {
								// Dismissing the dialog with back or an outside tap denies the
								// page, the same as the cancel button.
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(Custompage604433.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
					} else { 
						// No explanation is due, so the system request goes out at once and its
						// result arrives in onRequestPermissionsResult under
						// PERMISSION_GEOLOCATION.
						ActivityCompat.requestPermissions(Custompage604433.this, locationPermissions, PERMISSION_GEOLOCATION);
					}
				}
			} else {
				// With geolocation off, the origin is refused without retaining the decision.
				callback.invoke(origin, false, false);
			}
		}
    }

    private final class PageWebViewClient extends WebViewClient {
    	
    	
    	
        /**
         * The last URL loaded, launched or opened elsewhere; it starts empty and the about:blank
         * branch uses it to repeat the previous navigation.
         */
        String lastUrl;

        private PageWebViewClient() {
            this.lastUrl = "";
        }

        /**
         * Returns true when the URL is handled here and the WebView must not load it, false to let
         * the WebView load it. Branch order matters: UriChecks.isAppLink and the fixed schemes are
         * checked before openExternally, so tel, mailto, geo, market and vnd.youtube links never
         * reach the external-browser path.
         */
        private boolean handleUrlLoading(WebView view, Uri uri) {
            String url;
            String scheme = uri.getScheme();
            url = uri.toString();
            boolean consumeUrl = true;
            String targetUrl = null;
            if (UriChecks.isAppLink(uri)) {
                if (!IntentLauncher.openAppLink(Custompage604433.this, uri)) {
                    Toast.makeText(Custompage604433.this.getApplicationContext(), Custompage604433.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
                }
                // The app link is recorded even when opening it failed and a toast was shown.
                this.lastUrl = uri.toString();
            } else if ("tel".equals(scheme)) {
                // Each fixed-scheme branch leaves consumeUrl true, so the WebView never loads the
                // link; launchIntent records the normalized URI and shows the given toast when no
                // activity accepts it.
                launchIntent("android.intent.action.DIAL", IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 0x38), R.string.dialer_not_available);
            } else if ("mailto".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20), R.string.no_email_clients_configured);
            } else if ("geo".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20), R.string.no_app_found_to_open_map_location);
            } else if ("market".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.normalize(uri, IntentFactory.MARKET_FLAGS | 0x38), R.string.no_app_found_to_open_market_link);
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntent("android.intent.action.VIEW", IntentFactory.normalize(uri), R.string.no_app_found_to_open_url);
            } else if (Custompage604433.this.openExternally) {
                Uri target = null;
                try {
                    // Under openExternally, URLs meant for the WebView return false and load in
                    // place; all others are normalized and opened outside, with lastUrl holding
                    // the normalized form.
                    if (UriChecks.shouldLoadInWebView(uri)) {
                        consumeUrl = false;
                        this.lastUrl = url;
                    } else {
                        target = IntentFactory.normalize(uri);
                        targetUrl = target.toString();
                        try {
                            IntentLauncher.openUrl(view.getContext(), targetUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Custompage604433.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        this.lastUrl = targetUrl;
                    }
                } catch (Exception e) {
                    // Any exception leaves consumeUrl true, so the WebView does not load the URL.
                    // The toast names the URL as far as processing got: the formatted original,
                    // the normalized target if one was built, or else the raw URI.
                    if (UriChecks.shouldLoadInWebView(uri)) {
                        Toast.makeText(Custompage604433.this.getApplicationContext(), Custompage604433.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    } else if (target != null) {
                        Toast.makeText(Custompage604433.this.getApplicationContext(), Custompage604433.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.getDisplayUrl(target)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = targetUrl;
                    } else {
                        Toast.makeText(Custompage604433.this.getApplicationContext(), Custompage604433.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
                        this.lastUrl = url;
                    }
                }
            } else if ("file:///android_asset/webkit/".equals(url)) {
                // The WebView's own asset base loads in place, and lastUrl is left as it was.
                consumeUrl = false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // about:blank is consumed and replaced. For example, after a mailto link lastUrl
                // holds the normalized mailto URI, so this branch launches the mail intent again
                // instead of loading that URI in the page; any other last URL is simply reloaded.
                Uri lastUri = Uri.parse(this.lastUrl);
                boolean handled = false;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    if ("mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)) {
                        handled = true;
                    }
                }
                if (handled) {
                    handleUrlLoading(view, lastUri);
                } else {
                    view.loadUrl(this.lastUrl);
                }
            } else {
                // Every other URL loads in the WebView and becomes the new lastUrl.
                consumeUrl = false;
                this.lastUrl = url;
            }
            return consumeUrl;
        }

        private boolean launchIntent(String action, Uri data, int errorStringResId) {
            boolean handled = false;
            // Recorded before the attempt, so lastUrl holds the target even when no activity can
            // handle it.
            this.lastUrl = data.toString();
            try {
                Custompage604433.this.startActivity(new Intent(action, data));
                handled = true;
            } catch (Exception e) {
                // A resource id of 0 suppresses the failure toast.
                if (errorStringResId != 0) {
                    Toast.makeText(Custompage604433.this.getApplicationContext(), errorStringResId, Toast.LENGTH_SHORT).show();
                }
            }
            return handled;
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            Custompage604433.this.loading = false;
            if (Custompage604433.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Custompage604433.this.refreshItem);
            }
            // Pushes cookies set during the finished load into storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The flag lets onCreateOptionsMenu restart the indicator if the menu is created while
            // this load is still running.
            Custompage604433.this.loading = true;
            Custompage604433.this.startLoadingIndicator();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        	// The WebView calls this request-based overload from API 24 (N) on; both overloads end
        	// in handleUrlLoading, so old and new platforms route URLs the same way.
        	return handleUrlLoading(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked by returning true, and lastUrl takes that same value.
            if (url == null || "".equals(url)) {
                this.lastUrl = url;
                return true;
            }
            return handleUrlLoading(view, Uri.parse(url));
        }
    }
}
