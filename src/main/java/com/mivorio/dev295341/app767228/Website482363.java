/*
 * Shows a web page in an embedded WebView inside a toolbar activity. The page is an asset page
 * named by an intent extra, the saved WebView state, or a default URL from resources. onCreate
 * sets up the WebView and attaches two inner clients. The chrome client answers storage-quota and
 * geolocation prompts, and the view client sends each navigation through handleUrl, which hands
 * phone, mail, map, store, YouTube and app links to other apps and keeps the rest in the WebView.
 * A geolocation prompt that needs runtime permission parks its callback and origin in fields until
 * onRequestPermissionsResult answers it under request code 1. The refresh menu item doubles as the
 * loading indicator between onPageStarted and onPageFinished.
 */
package com.mivorio.dev295341.app767228;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website482363 extends MivorioActivity {
	/**
	 * Both location permissions are always requested together under request code 1. The prompt is
	 * granted only when every returned result is granted.
	 */
	private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
	
	private static ActivityHelper parentChecker = new ActivityHelper();
	
	WebView webView;
	MenuItem refreshItem;
	int windowColor = -1;
	
	private int pendingRequestCode = -1;
	/**
	 * When true, handleUrl sends addresses that UriChecks says should not load in the WebView to
	 * an outside app. When false, ordinary addresses stay in the WebView.
	 */
	private boolean openExternally = false;
	/**
	 * True from onPageStarted to onPageFinished. This lets onCreateOptionsMenu, which may run
	 * after a load has begun, still show the indicator.
	 */
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	/**
	 * One switch drives built-in zoom, zoom support, overview mode and wide viewport in onCreate.
	 * The on-screen zoom buttons stay hidden either way.
	 */
	private boolean zoomEnabled = true;
	/**
	 * This field and pendingGeoOrigin are set together while a permission request is pending.
	 * onRequestPermissionsResult answers the callback and clears both.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	/**
	 * Appends page to the asset folder prefix, then rejects it if any path segment, with tabs and
	 * line breaks removed and split on backslashes, has a ".." part. For example,
	 * "/docs/page.html" passes, while "/docs/..\\x.html" splits into "docs", "..", "x.html" and
	 * fails.
	 */
	private static boolean isWithinAssetFolder(String page) {
		Uri uri = Uri.parse("file:///android_asset/Website482363" + page);
		for (String segment : uri.getPathSegments()) {
			for (String part : segment.replaceAll("[\\t\\n\\r]", "").split("\\\\")) {
				if ("..".equals(part)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Looks up a public no-argument WebView method by name and calls it. A null webView, or a
	 * missing, inaccessible or throwing method, results in nothing being done.
	 */
	private void invokeWebViewMethod(String methodName) {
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website482363_activity_title);
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 means the window color has not been read yet.
		if (windowColor == -1) {
			windowColor = WindowColorHelper.getWindowColor(this);
		}
		
		setToolbarTitle(R.string.Website482363_activity_title);
				
		// CookieSyncManager.getInstance, used in onPause, onResume and onPageFinished, requires
		// this instance to exist first.
		CookieSyncManager.createInstance(this);

		webView = findViewById(R.id.webView1);
		
		webView.setWebChromeClient(new WebChromeClientImpl());
		// Geolocation is enabled in the WebView only when the flag is set. The chrome client still
		// checks the same flag when a page asks for location.
		if (this.geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new WebViewClientImpl());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// From Lollipop on, mixed content runs in compatibility mode and third-party cookies are
		// accepted for this view.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(this.zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);

		webView.getSettings().setUseWideViewPort(this.zoomEnabled);

		// A download opens as a VIEW intent with its URL and MIME type. If no app handles that
		// intent, the plain URL is opened instead.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}
			}
		});

		// getStringExtra returns null when the extra is absent, which is why null is checked
		// below.
		String navigationPage = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPage = intent.getStringExtra("com.mivorio.dev295341.app767228.NAVIGATION_PAGE");
		}
		if (navigationPage != null && !navigationPage.equals("") && isWithinAssetFolder(navigationPage)) {
			webView.loadUrl("file:///android_asset/Website482363" + navigationPage);
		} else {

			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Website482363_webview_content));
			}
		}
		LinearLayout contentLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, contentLayout, AdConfig.AdPlacement.NONE, false);
	}

	private final class WebChromeClientImpl extends WebChromeClient {

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, so an estimate of 5 MB gives a quota of 10 MB.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {

			// With the flag off, the origin is refused at once. If both permissions are held, it
			// is granted without being remembered. Otherwise the callback and origin are parked,
			// and the user is either asked directly or first shown an explanation dialog.
			if (geolocationEnabled) {
				if (android.support.v4.content.ContextCompat.checkSelfPermission(Website482363.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					  && android.support.v4.content.ContextCompat.checkSelfPermission(Website482363.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;

					if (ActivityCompat.shouldShowRequestPermissionRationale(Website482363.this, android.Manifest.permission.ACCESS_FINE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(Website482363.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK requests the permissions, and the answer arrives in
								// onRequestPermissionsResult. Cancel refuses the parked origin
								// straight away.
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Website482363.this, locationPermissions, 1);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
									break;
								}
							}
						};

						// Dismissing the dialog without a button counts as a refusal.
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						new android.support.v7.app.AlertDialog.Builder(Website482363.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();

					} else {
						ActivityCompat.requestPermissions(Website482363.this, locationPermissions, 1);
					}
				}
			} else {
				callback.invoke(origin, false, false);
			}
		}

	}

	private final class WebViewClientImpl extends WebViewClient {

		/**
		 * Holds the last address routed, including URIs handed to other apps. An about:blank
		 * navigation replays this address.
		 */
		String lastUrl = "";

		/**
		 * Returns true when the WebView must not load the URI itself, because it was handed off or
		 * handled here. Returns false to let the WebView load it. App links are checked first,
		 * then the fixed schemes, then the openExternally rule, then the placeholder URLs.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			boolean result = false;

			String scheme = uri.getScheme();
			String urlString = uri.toString();
			String externalUrl = null;
			
			if (UriChecks.isAppLink(uri)) {
				boolean launched = IntentLauncher.openAppLink(Website482363.this, uri);
				if (!launched) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = urlString;
				result = true;
			} else if ("tel".equals(scheme)) {
				// ACTION_DIAL only opens the dialer with the number and does not place a call.
				// Each scheme passes its own flag set to IntentFactory.normalize.
				int options = IntentFactory.DEFAULT_FLAGS | 0x38;
				launchIntent(Intent.ACTION_DIAL, IntentFactory.normalize(uri, options), R.string.dialer_not_available);
				result = true;
			} else if ("mailto".equals(scheme)) {
				int options = IntentFactory.DEFAULT_FLAGS | 8 | 0x20;
				launchIntent(Intent.ACTION_VIEW, IntentFactory.normalize(uri, options), R.string.no_email_clients_configured);
				result = true;
			} else if ("geo".equals(scheme)) {
				int options = IntentFactory.DEFAULT_FLAGS | 8 | 0x20;
				launchIntent(Intent.ACTION_VIEW, IntentFactory.normalize(uri, options), R.string.no_app_found_to_open_map_location);
				result = true;
			} else if ("market".equals(scheme)) {
				int options = IntentFactory.MARKET_FLAGS | 0x38;
				launchIntent(Intent.ACTION_VIEW, IntentFactory.normalize(uri, options), R.string.no_app_found_to_open_market_link);
				result = true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntent(Intent.ACTION_VIEW, IntentFactory.normalize(uri), R.string.no_app_found_to_open_url);
				result = true;
			} else if (openExternally) {
				Uri newUri = null;
				try {
					if (!UriChecks.shouldLoadInWebView(uri)) {
						newUri = IntentFactory.normalize(uri);
						externalUrl = newUri.toString();
						
						try {
							IntentLauncher.openUrl(view.getContext(), externalUrl);
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
						}
						lastUrl = externalUrl;
						result = true;
					} else {
						lastUrl = urlString;
						result = false;
					}
				} catch (Exception ex) {
					result = true;
					if (UriChecks.shouldLoadInWebView(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					} else if (newUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(newUri)), Toast.LENGTH_SHORT).show();
						lastUrl = externalUrl;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
						lastUrl = urlString;
					}
				}
			} else {
				// Placeholder URLs loaded by the WebView itself
				if ("file:///android_asset/webkit/".equals(urlString)) {
					result = false;
				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					Uri lastUri = Uri.parse(lastUrl);
					boolean lastWasSpecial = false;
					if (lastUri != null) {
						String lastScheme = lastUri.getScheme();
						if ("mivorio".equals(lastScheme)
								|| "tel".equals(lastScheme)
								|| "mailto".equals(lastScheme)
								|| "geo".equals(lastScheme)
								|| "market".equals(lastScheme)
								|| "vnd.youtube".equals(lastScheme)) {
							lastWasSpecial = true;
						}
					}
					if (lastWasSpecial) {
						handleUrl(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					result = true;
				} else {
					// An ordinary address is recorded and left for the WebView to load.
					lastUrl = urlString;
					result = false;
				}
			}
			return result;
		}

		/**
		 * Records the URI before trying, so an about:blank replay finds it even when the launch
		 * fails. An errorId of 0 suppresses the toast. The return value tells whether an activity
		 * started.
		 */
		private boolean launchIntent(String action, Uri uri, int errorId) {
			boolean result = false;
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				result = true;
			} catch (Exception exception) {
				if (errorId != 0) {
					Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
				}
			}
			return result;
		}

		@Override
		public void onLoadResource(WebView view, String url) {}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
			boolean result = false;
			if (urlString != null && !urlString.equals("")) {
				Uri uri = Uri.parse(urlString);
				result = handleUrl(view, uri);
			} else {
				lastUrl = urlString;
				result = true;
			}
			return result;
		}

		/**
		 * Callback used from API 24 on. It routes the request URI through the same handleUrl
		 * logic.
		 */
		@TargetApi(android.os.Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Clears the loading flag, collapses the indicator and flushes cookies to storage.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			loading = true;
			startLoadingIndicator();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startLoadingIndicator();
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The indicator is the refresh item's expanded action view. Before the menu exists this does
	 * nothing.
	 */
	protected final void startLoadingIndicator() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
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
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null) {
				webView.reload();
			}
			processed = true;
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 1:
			if (pendingGeoCallback != null && pendingGeoOrigin != null) {
				boolean hasPermission = false;
				if (grantResults.length > 0) {
					hasPermission = true;
					for (int g : grantResults) {
						if (g != PackageManager.PERMISSION_GRANTED) {
							hasPermission = false;
							break;
						}
					}
				}
				pendingGeoCallback.invoke(pendingGeoOrigin, hasPermission, false);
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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

}
