/*
 * Shows one web page in a toolbar activity through a configured WebView and routes the links it
 * follows. onCreate sets up the view and picks the first page: an asset path from an intent extra,
 * then saved state, then a string resource. UrlWebViewClient decides per navigation whether the
 * WebView loads a URL or an external intent takes it, and records the last target in lastUrl. Page
 * start and finish set the shared loading flag and expand or collapse the refresh action view.
 * GeoChromeClient answers location prompts, sometimes later through a runtime permission request
 * whose answer arrives in onRequestPermissionsResult.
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
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website481892 extends MivorioActivity {
	
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Holds -1 and is neither read nor changed anywhere in this class.
	 */
	int stateCode = -1;
	
	private int lastIndex = -1;
	private boolean openExternally = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it because a
	 * load can start before the menu exists.
	 */
	private boolean loading = false;
	/**
	 * Private and only read here, so it stays false and every location prompt takes the deny
	 * branch.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private static String[] locationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	/**
	 * Set together with pendingGeoOrigin while a location prompt waits for the user, and cleared
	 * once onRequestPermissionsResult answers it; a second prompt before then overwrites both.
	 */
	private GeolocationPermissions.Callback 	pendingGeoCallback = null;
	private String 								pendingGeoOrigin = null;

	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static MivorioActivity.ActivityHelper	navChecker = new MivorioActivity.ActivityHelper();
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website481892_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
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
	protected boolean isParentReachable() {
		return navChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}
	
	/**
	 * Does nothing until onCreateOptionsMenu has assigned refreshItem; onCreateOptionsMenu calls
	 * it again in that case.
	 */
	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Website481892_activity_title);

	    // Creates the sync manager that onPause, onResume and onPageFinished later fetch with
	    // getInstance, so this step must run before those callbacks.
	    CookieSyncManager.createInstance(this);
        
        webView = findViewById(R.id.webView1);        
        webView.setWebChromeClient(new GeoChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new UrlWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);		
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// The path is built from the package name, so a package "a.b" gives
		// "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookies need API 21, so older devices keep the
        // WebView defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);	
	        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
        	webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // One flag sets zoom, overview mode and wide viewport together; the on-screen zoom buttons
        // stay hidden, so zooming is pinch only.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
		
        // A download is offered to any app that can view its URL with the reported MIME type; if
        // none exists, IntentLauncher.openUrl gets the plain URL instead.
        webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,	long contentLength) {					
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentLauncher.openUrl(webView.getContext(), url);
				}					
			}
		});
		
        String page = "";
        Intent intent = getIntent();
        if (intent != null) {
        	page = intent.getStringExtra("com.mivorio.dev295341.app767228.NAVIGATION_PAGE");
        }        
        
        if (page != null && page.equals("") == false) {
			String filePage = "file:///android_asset/Website481892";
	        filePage += page;
	        webView.loadUrl(filePage);
        } else {
			if (savedInstanceState != null) {
				// Restores the history that onSaveInstanceState wrote with saveState into the same
				// bundle.
				webView.restoreState(savedInstanceState);  
			} else {
				webView.loadUrl(getString(R.string.Website481892_webview_content));
			}
        }

		LinearLayout bottomLayout = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, bottomLayout, AdConfig.AdPlacement.NONE, false);        
	}
        
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// Stored so the WebViewClient callbacks can animate the refresh action view later.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			startRefreshAnimation();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history, and only leaves the activity when there is
		// no earlier page.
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
				if (webView != null) {
					// Reloads the current page, which fires onPageStarted and restarts the refresh
					// animation.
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
		// Looks up WebView.onPause by name at run time, so a missing method is ignored instead of
		// breaking the pause.
		callWebViewMethod("onPause");
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager.getInstance().stopSync();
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
	
	// Invokes a no-argument WebView method by reflection, ignoring any failure.
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods with no parameters, so methodName must name
				// one of those.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	private final class GeoChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String aUrl,String aDatabaseIdentifier,long aCurrentQuota,long aEstimatedSize,long aTotalUsedQuota,WebStorage.QuotaUpdater aQuotaUpdater) {
			// Grants twice the size the page estimates, so a 5 MB estimate gets a 10 MB quota.
			aQuotaUpdater.updateQuota(aEstimatedSize * 2);
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		  if (geolocationEnabled) {
			  // Both fine and coarse location must already be granted to allow at once; the final
			  // false means the grant is not remembered.
			  if ((android.support.v4.content.ContextCompat.checkSelfPermission(Website481892.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
				  (android.support.v4.content.ContextCompat.checkSelfPermission(Website481892.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {	  		
				  callback.invoke(origin, true, false);
			  } else {
				  pendingGeoCallback = callback;
				  pendingGeoOrigin = origin;
				  // With no rationale due for either permission it asks straight away; request
				  // code 1 matches the case handled in onRequestPermissionsResult.
				  if (!ActivityCompat.shouldShowRequestPermissionRationale(Website481892.this, Manifest.permission.ACCESS_FINE_LOCATION) && 
						  !ActivityCompat.shouldShowRequestPermissionRationale(Website481892.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {	
					  ActivityCompat.requestPermissions(Website481892.this, locationPermissions, 1);
				  } else {
					  String message = getString(R.string.location_permission_request);
					  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					    	@Override
					    	public void onClick(DialogInterface dialog, int which) {
					    		switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
					            	ActivityCompat.requestPermissions(Website481892.this, locationPermissions, 1);
					                break;
					            case DialogInterface.BUTTON_NEGATIVE:
					            	// Declining the explanation denies the stored prompt, so the
					            	// page still gets an answer.
					            	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
					                break;
					    		}
					    	}
					    };		  
					    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
				            	// Dismissing the dialog without a button also denies, for the same
				            	// reason.
				            	pendingGeoCallback.invoke(pendingGeoOrigin, false, false);								
							}
					    };
					    AlertDialog alert = new AlertDialog.Builder(Website481892.this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create();
						alert.show();
				  }
			  }
		  } else {
			  callback.invoke(origin, false, false);
		  }
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 1:
				if ((pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
                    // Allowed only if the result array is non-empty and every entry is granted;
                    // {GRANTED, DENIED} gives false, and an empty array from a cancelled request
                    // also gives false.
                    boolean granted = (grantResults.length > 0);
                    for (int result : grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
					pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
					// Clearing the pair lets a later code-1 result with nothing pending fall
					// through to the superclass.
					pendingGeoCallback = null;
					pendingGeoOrigin = null;
					break;
				}
				// No pending geolocation request: fall through to the default handling.
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private final class UrlWebViewClient extends WebViewClient {

		/**
		 * The last URL that was loaded or handed to another app; an about:blank navigation replays
		 * it.
		 */
		String lastUrl = "";
		
		/**
		 * Records the URI before trying, so lastUrl changes even when no app can take it; any
		 * launch failure shows the toast unless errorId is 0, and callers ignore the returned
		 * flag.
		 */
		private boolean startIntentForUrl(String action, Uri data, int errorId) {
			boolean handled = false;
			lastUrl = data.toString();
			try {
			    Intent intent = new Intent(action, data);
			    startActivity(intent);
			    handled = true;
		   	} catch (Exception e) {
			    if (errorId != 0) {
			    	Toast.makeText(getApplicationContext(), errorId, Toast.LENGTH_SHORT).show();
			    }						    
		   	}
		   	return handled;
		}
		
		/**
		 * Returns true when the WebView must not load the URI itself because this method dealt
		 * with it.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
		    String scheme = uri.getScheme();
		    String uriStr = uri.toString();
			boolean handled = false;
			if (UriChecks.isAppLink(uri)) {
				if (!IntentLauncher.openAppLink(Website481892.this, uri)) {
					// Failure to open the app link is reported, yet the URL still counts as
					// handled and is stored in lastUrl.
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				handled = true;
		    } else if ("tel".equals(scheme)) {
		    	// Each special scheme counts as handled even when no app can take it, so the
		    	// WebView never tries to load tel, mailto, geo, market or vnd.youtube URLs.
		    	startIntentForUrl(Intent.ACTION_DIAL, IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 0x38), R.string.dialer_not_available);	
		    	handled = true;
		    } else if ("mailto".equals(scheme)) {
		    	startIntentForUrl(Intent.ACTION_VIEW, IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20), R.string.no_email_clients_configured);
		    	handled = true;
		    } else if ("geo".equals(scheme)) {
		    	startIntentForUrl(Intent.ACTION_VIEW, IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20), R.string.no_app_found_to_open_map_location);
		    	handled = true;
		    } else if ("market".equals(scheme)) {
		    	startIntentForUrl(Intent.ACTION_VIEW, IntentFactory.normalize(uri, IntentFactory.MARKET_FLAGS | 0x38), R.string.no_app_found_to_open_market_link);
		    	handled = true;
		    } else if ("vnd.youtube".equals(scheme)) {
		    	startIntentForUrl(Intent.ACTION_VIEW, IntentFactory.normalize(uri), R.string.no_app_found_to_open_url);
		    	handled = true;
		    } else {
			    // Here any URL that UriChecks says should not stay in the WebView goes out to
			    // another app; the rest load in place.
			    if (openExternally) {
			    	handled = true;
			    	Uri dataUri = null;
					try {
						if (!UriChecks.shouldLoadInWebView(uri)) {
							dataUri = IntentFactory.normalize(uri);
							String url = dataUri.toString();
							try {
								IntentLauncher.openUrl(view.getContext(), url);
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
							}
							lastUrl = url;
						} else {
				        	handled = false;
				        	lastUrl = uriStr;
				        }
					} catch (Exception e) {
						if (UriChecks.shouldLoadInWebView(uri)) {
				        	lastUrl = uriStr;
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
						} else if (dataUri != null) {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(dataUri)), Toast.LENGTH_SHORT).show();
							lastUrl = dataUri.toString();								
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
				        	lastUrl = uriStr;
						}
					}			    		    	
			    } else {
				    // This exact asset URL loads in the WebView without updating lastUrl.
				    if ("file:///android_asset/webkit/".equals(uriStr)) {
			        	handled = false;
				    } else if ("about:blank".equalsIgnoreCase(uriStr)) {
				    	Uri lastUri = Uri.parse(lastUrl);
				    	boolean handleLast = false;
				    	if (lastUri != null) {
						    String lastUrlScheme = lastUri.getScheme();
					    	if ("mivorio".equals(lastUrlScheme) || 
						    	"tel".equals(lastUrlScheme) || 
						    	"mailto".equals(lastUrlScheme) || 
						    	"geo".equals(lastUrlScheme) || 
						    	"market".equals(lastUrlScheme) ||
						    	"vnd.youtube".equals(lastUrlScheme)) {
						    	handleLast = true;
						    }						    	
				    	}				    	
					    if (handleLast) {
					    	handleUrl(view, lastUri);
					    	handled = true;
					    } else {
						    view.loadUrl(lastUrl);
					        handled = true;
					    }
				    } else {
			        	// Ordinary URLs load in the WebView and become the new lastUrl.
			        	handled = false;
				        lastUrl = uriStr;
				    }
			    }
		    }
		    return handled;
		}
		
        @Override
        public void onLoadResource(WebView view, String url) {
        }
        
        @SuppressLint("NewApi")
		@Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	return super.shouldInterceptRequest(view, url);
        }
        
		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// Newer platforms call this overload; it shares handleUrl with the string version
			// below.
			return handleUrl(view, request.getUrl());
		}		
		
	    @SuppressWarnings("deprecation")
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
			boolean handled = false;
	    	// A null or empty URL is swallowed, so nothing loads, and lastUrl takes that value.
	    	if ((strUrl == null) || (strUrl.equals("") == true)) {
	    		lastUrl = strUrl;
	    		handled = true;
	    	} else {
	    		Uri uri = Uri.parse(strUrl);
	    		handled = handleUrl(view, uri);
	    	}
			return handled;
	    }	    

	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	// Ends the refresh animation and flushes cookies once each page finishes.
	    	loading = false;
	    	if (refreshItem != null) {
	    		android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
	    	}
	    	CookieSyncManager.getInstance().sync();
	    }
	    
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	// Starts the animation at once if the menu exists; otherwise onCreateOptionsMenu
	    	// starts it using this flag.
	    	loading = true;
	    	startRefreshAnimation();
	    }
	    
	    @SuppressWarnings("deprecation")
		@Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    }	    
	}
}
