/*
 * Hosts a web page screen whose content is one of three things: a page under a bundled asset
 * folder named by an intent extra, a WebView state restored from a bundle, or a default URL from
 * resources. A WebViewClient subclass routes each navigation. It sends app links and tel, mailto,
 * geo, market and vnd.youtube links to other apps through intents. Other links stay in the WebView
 * or, when external opening is on, may go to an outside handler, and the last URL is kept so an
 * about:blank navigation can replay it. A WebChromeClient subclass answers page geolocation
 * prompts, parking the WebView callback and origin in activity fields until the runtime permission
 * result arrives. The loading flag and the refresh menu item are shared between page callbacks and
 * menu creation, so the loading indicator appears whichever happens first.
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

public class Website482121 extends MivorioActivity {
   /**
    * Shared by every instance of this screen. In this class it is used only by isParentReachable.
    */
   private static MivorioActivity.ActivityHelper helper = new MivorioActivity.ActivityHelper();
   WebView webView;
   int windowColor = -1;
   private int pendingIndex = -1;
   /**
    * When false, handleUrl skips its external-link branch and ordinary http pages fall through to
    * load inside the WebView.
    */
   private boolean openExternalLinks = false;
   /**
    * Set true by onPageStarted and false by onPageFinished. onCreateOptionsMenu reads it so a page
    * that started loading before the menu existed still shows the indicator.
    */
   private boolean loading = false;
   /**
    * When false, onCreate leaves the WebView geolocation setting untouched and ChromeClient denies
    * every prompt.
    */
   private boolean geolocationEnabled = false;
   /**
    * One switch drives built-in zoom, zoom support, overview mode and wide viewport together in
    * onCreate.
    */
   private boolean zoomControlsEnabled = true;
   /**
    * Both permissions are requested together under request code 1, which
    * onRequestPermissionsResult matches.
    */
   private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
   /**
    * Pending geolocation answer, set only while a runtime permission request or rationale dialog
    * is outstanding. onRequestPermissionsResult clears it after answering.
    */
   private GeolocationPermissions.Callback geoCallback = null;
   private String geoOrigin = null;
   /**
    * Null until onCreateOptionsMenu runs. Its action view is expanded as the loading indicator and
    * collapsed when a page finishes.
    */
   MenuItem refreshItem;

   public Website482121() {
   }

   protected String getActivityTypeForAnalytics() {
      return "Website";
   }

   /**
    * Does nothing before the menu exists. In that case onCreateOptionsMenu calls this again if a
    * load is already running.
    */
   protected final void showLoadingIndicator() {
      if(this.refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
      }

   }

   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   protected boolean isToolbarEnabled() {
      return true;
   }

   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Website482121_activity_title);
   }

   protected boolean isDetailActivity() {
      return false;
   }

   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   protected void setContentView() {
      this.setContentView(R.layout.webview_main);
   }

   protected boolean isParentReachable() {
      return helper.isParentReachable(this, "material");
   }

   // Calls a no-argument WebView method by name, ignoring it if unavailable.
   private void invokeWebViewMethod(String methodName) {
      if(this.webView != null) {
         try {
            // getMethod finds only public methods. Any lookup or call failure is swallowed so
            // pause and resume carry on without the WebView call.
            WebView.class.getMethod(methodName).invoke(this.webView);
         } catch (NoSuchMethodException e) {
            ;
         } catch (InvocationTargetException e) {
            ;
         } catch (IllegalAccessException e) {
            ;
         }
      }

   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // -1 means the window color has not been read yet.
      if(this.windowColor == -1) {
         this.windowColor = WindowColorHelper.getWindowColor(this);
      }

      this.setToolbarTitle(R.string.Website482121_activity_title);
      // Must run before onResume and onPause call CookieSyncManager.getInstance, which requires a
      // prior createInstance.
      CookieSyncManager.createInstance(this);
      this.webView = this.findViewById(R.id.webView1);
      // The chrome client handles geolocation prompts and database quota requests.
      this.webView.setWebChromeClient(new Website482121.ChromeClient());
      if(this.geolocationEnabled) {
         this.webView.getSettings().setGeolocationEnabled(true);
      }

      this.webView.setWebViewClient(new Website482121.UrlLoadingClient());
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setDatabaseEnabled(true);
      this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
      this.webView.getSettings().setDomStorageEnabled(true);
      // Mixed content mode and third-party cookie acceptance exist only from Lollipop on, so older
      // devices skip both.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
      }

      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }

      // Display zoom controls are always hidden by the next line, so pinch zoom is the only zoom
      // gesture even when the flag is on.
      this.webView.getSettings().setBuiltInZoomControls(this.zoomControlsEnabled);
      this.webView.getSettings().setDisplayZoomControls(false);
      this.webView.getSettings().setSupportZoom(this.zoomControlsEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(this.zoomControlsEnabled);
      this.webView.getSettings().setUseWideViewPort(this.zoomControlsEnabled);
      // Downloads are handed to another app as a VIEW intent carrying the URL and MIME type. If no
      // activity accepts it, the URL is opened through IntentLauncher instead.
      this.webView.setDownloadListener(new DownloadListener() {
         public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent downloadIntent = new Intent("android.intent.action.VIEW");
            Uri downloadUri = Uri.parse(url);
            downloadIntent.setDataAndType(downloadUri, mimetype);

            try {
               Website482121.this.startActivity(downloadIntent);
            } catch (ActivityNotFoundException e) {
               IntentLauncher.openUrl(Website482121.this.webView.getContext(), url);
            }

         }
      });
      String navigationPage = "";
      Intent callingIntent = this.getIntent();
      if(callingIntent != null) {
         // getStringExtra returns null when the extra is absent, which is why the check below
         // tests null as well as empty.
         navigationPage = callingIntent.getStringExtra("com.mivorio.dev295341.app767228.NAVIGATION_PAGE");
      }

      if(navigationPage != null && !navigationPage.equals("") && isWithinAssetFolder("file:///android_asset/Website482121" + navigationPage)) {
         String url = "file:///android_asset/Website482121" + navigationPage;
         this.webView.loadUrl(url);
      } else if(savedInstanceState != null) {
         this.webView.restoreState(savedInstanceState);
      } else {
         this.webView.loadUrl(this.getString(R.string.Website482121_webview_content));
      }

      AdLoader.load(this, this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.NONE, false);
   }

   // Returns whether the given file URL refers to a location below the activity's asset folder.
   private static boolean isWithinAssetFolder(String url) {
      Uri uri = Uri.parse(url);
      // Only file URLs can pass. Any other scheme is rejected before the path is examined.
      if(!"file".equals(uri.getScheme())) {
         return false;
      }

      String path = uri.getPath();
      // The prefix ends in a slash, so a sibling folder whose name merely begins with the folder
      // name is not accepted. A backslash anywhere in the path is also refused.
      if(path == null || !path.startsWith("/android_asset/Website482121/") || path.indexOf('\\') >= 0) {
         return false;
      }

      // Any parent-directory segment rejects the URL, even when the prefix check above has passed.
      for(String segment : uri.getPathSegments()) {
         if("..".equals(segment)) {
            return false;
         }
      }

      return true;
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.webview_options_menu, menu);
      // Kept so page callbacks can expand or collapse it later.
      this.refreshItem = menu.findItem(R.id.refresh);
      if(this.loading) {
         this.showLoadingIndicator();
      }

      return super.onCreateOptionsMenu(menu);
   }

   protected void onDestroy() {
      super.onDestroy();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back steps through the WebView history first and leaves the activity
      // only when there is nothing left to go back to.
      if(keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      switch(item.getItemId()) {
         // Reloads the current page and reports the item as handled even when there is no WebView.
         case R.id.refresh:
            if(this.webView != null) {
               this.webView.reload();
            }

            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   protected void onPause() {
      super.onPause();
      // The WebView is paused by reflection, and cookie syncing stops until onResume restarts it.
      this.invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
   }

   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch(requestCode) {
         // Code 1 matches the requests made in ChromeClient. If no callback is pending, control
         // falls through to default and the superclass handles the result.
         case 1:
            if(this.geoCallback != null && this.geoOrigin != null) {
               boolean granted = false;
               boolean allGranted;
               if(grantResults.length > 0) {
                  allGranted = true;
                  int count = grantResults.length;

                  // The flag stays true only if every result is granted. An empty array, as
                  // when the request is interrupted, leaves granted false.
                  for(int index = 0; index < count; ++index) {
                     int result = grantResults[index];
                     if(result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                     }
                  }

                  granted = allGranted;
               }

               // The answer is passed with retain false, so the WebView does not remember it.
               // Clearing the fields afterwards stops a later result from answering the same
               // prompt twice.
               this.geoCallback.invoke(this.geoOrigin, granted, false);
               this.geoCallback = null;
               this.geoOrigin = null;
               break;
            }
         default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   protected void onResume() {
      super.onResume();
      this.invokeWebViewMethod("onResume");
      CookieSyncManager.getInstance().startSync();
   }

   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
      // Stores the WebView history in the bundle. onCreate restores it only when no navigation
      // extra selects an asset page.
      this.webView.saveState(savedInstanceState);
   }

   protected void onStart() {
      super.onStart();
   }

   protected void onStop() {
      super.onStop();
   }

   /**
    * Answers page geolocation requests against the activity's runtime permissions, and grants
    * database quota increases.
    */
   private final class ChromeClient extends WebChromeClient {
      private ChromeClient() {
      }

      public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
         if(Website482121.this.geolocationEnabled) {
            // The page is allowed at once only when both fine and coarse location are already
            // granted.
            if(android.support.v4.content.ContextCompat.checkSelfPermission(Website482121.this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && android.support.v4.content.ContextCompat.checkSelfPermission(Website482121.this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
               callback.invoke(origin, true, false);
            } else {
               // Parked so onRequestPermissionsResult or the dialog listeners can answer the page
               // later.
               Website482121.this.geoCallback = callback;
               Website482121.this.geoOrigin = origin;
               // The permissions are requested directly when neither needs a rationale. Otherwise
               // a dialog explains the request first and only its OK button triggers the request.
               if(!ActivityCompat.shouldShowRequestPermissionRationale(Website482121.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Website482121.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                  ActivityCompat.requestPermissions(Website482121.this, Website482121.locationPermissions, 1);
               } else {
                  String requestDescription = Website482121.this.getString(R.string.location_permission_request);
                  DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                     public final void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                        // The positive (OK) and negative (Cancel) buttons are handled here. Any
                        // other value leaves the prompt unanswered.
                        case DialogInterface.BUTTON_POSITIVE:
                           ActivityCompat.requestPermissions(Website482121.this, Website482121.locationPermissions, 1);
                           return;
                        case DialogInterface.BUTTON_NEGATIVE:
                           Website482121.this.geoCallback.invoke(Website482121.this.geoOrigin, false, false);
                           return;
                        default:
                        }
                     }
                  };
                  // Dismissing the dialog without a button, for example with back, denies the page
                  // just as Cancel does.
                  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                     public final void onCancel(DialogInterface dialog) {
                        Website482121.this.geoCallback.invoke(Website482121.this.geoOrigin, false, false);
                     }
                  };
                  (new android.support.v7.app.AlertDialog.Builder(Website482121.this)).setMessage(requestDescription).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
               }
            }
         } else {
            callback.invoke(origin, false, false);
         }

      }

      public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
         // Grants twice the estimated size. An estimate of 5,000,000 bytes becomes a quota of
         // 10,000,000 bytes.
         quotaUpdater.updateQuota(2L * estimatedSize);
      }
   }

   /**
    * Decides for each navigation whether the WebView loads it, another app receives it, or it is
    * replayed. The choice is remembered in lastUrl.
    */
   private final class UrlLoadingClient extends WebViewClient {
      /**
       * Starts empty. Every branch that hands off or loads a URL records it here for the
       * about:blank replay.
       */
      String lastUrl = "";

      /**
       * Returns true when the navigation is consumed and the WebView must not load it, and false
       * to let the WebView load it. Checks run in order: app links, the fixed schemes,
       * external-link mode, the webkit asset URL, about:blank, then anything else.
       */
      private boolean handleUrl(WebView view, Uri uri) {
         String safeUrl = null;
         boolean consumed = true;
         String scheme = uri.getScheme();
         String urlString = uri.toString();
         // A failed app link open shows a toast with the link's display form, but the URL is still
         // recorded.
         if(UriChecks.isAppLink(uri)) {
            if(!IntentLauncher.openAppLink(Website482121.this, uri)) {
               Toast.makeText(Website482121.this.getApplicationContext(), Website482121.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.getDisplayUrl(uri)}), Toast.LENGTH_SHORT).show();
            }

            this.lastUrl = uri.toString();
         } else if("tel".equals(scheme)) {
            // Each fixed scheme is normalized with its own flag combination before launchIntent
            // starts it. Each has its own error message when no app accepts it.
            Uri telUri = IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 0x38);
            this.launchIntent("android.intent.action.DIAL", telUri, R.string.dialer_not_available);
         } else if("mailto".equals(scheme)) {
            Uri mailUri = IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20);
            this.launchIntent("android.intent.action.VIEW", mailUri, R.string.no_email_clients_configured);
         } else if("geo".equals(scheme)) {
            Uri mapUri = IntentFactory.normalize(uri, IntentFactory.DEFAULT_FLAGS | 8 | 0x20);
            this.launchIntent("android.intent.action.VIEW", mapUri, R.string.no_app_found_to_open_map_location);
         } else if("market".equals(scheme)) {
            Uri marketUri = IntentFactory.normalize(uri, IntentFactory.MARKET_FLAGS | 0x38);
            this.launchIntent("android.intent.action.VIEW", marketUri, R.string.no_app_found_to_open_market_link);
         } else if("vnd.youtube".equals(scheme)) {
            Uri youtubeUri = IntentFactory.normalize(uri);
            this.launchIntent("android.intent.action.VIEW", youtubeUri, R.string.no_app_found_to_open_url);
         } else if(Website482121.this.openExternalLinks) {
            Uri normalizedUri = null;

            try {
               // URLs that UriChecks says belong in the WebView are left for it to load.
               // Everything else is normalized and opened outside.
               if(UriChecks.shouldLoadInWebView(uri)) {
                  this.lastUrl = urlString;
                  consumed = false;
               } else {
                  normalizedUri = IntentFactory.normalize(uri);
                  safeUrl = normalizedUri.toString();

                  try {
                     IntentLauncher.openUrl(view.getContext(), safeUrl);
                  } catch (ActivityNotFoundException notFound) {
                     Toast.makeText(Website482121.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                  }

                  this.lastUrl = safeUrl;
               }
            } catch (Exception e) {
               if(UriChecks.shouldLoadInWebView(uri)) {
                  String displayUrl = UriChecks.getDisplayUrl(uri);
                  displayUrl = UriChecks.formatForDisplay(displayUrl);
                  Toast.makeText(Website482121.this.getApplicationContext(), Website482121.this.getString(R.string.failed_to_open_url, new Object[]{displayUrl}), Toast.LENGTH_SHORT).show();
                  this.lastUrl = urlString;
               } else if(normalizedUri != null) {
                  String displayUrl = UriChecks.getDisplayUrl(normalizedUri);
                  Toast.makeText(Website482121.this.getApplicationContext(), Website482121.this.getString(R.string.failed_to_open_url, new Object[]{displayUrl}), Toast.LENGTH_SHORT).show();
                  this.lastUrl = safeUrl;
               } else {
                  String displayUrl = UriChecks.getDisplayUrl(uri);
                  Toast.makeText(Website482121.this.getApplicationContext(), Website482121.this.getString(R.string.failed_to_open_url, new Object[]{displayUrl}), Toast.LENGTH_SHORT).show();
                  this.lastUrl = urlString;
               }
            }
         } else if("file:///android_asset/webkit/".equals(urlString)) {
            consumed = false;
         } else if("about:blank".equalsIgnoreCase(urlString)) {
            // about:blank replays the previous URL. A scheme this client dispatches is handed to
            // handleUrl again, and anything else is reloaded in the WebView. consumed stays
            // true, so the blank page itself is never loaded.
            Uri lastUri = Uri.parse(this.lastUrl);
            boolean handledScheme = false;
            if(lastUri != null) {
               String lastScheme = lastUri.getScheme();
               handledScheme = "mivorio".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme);
            }

            if(handledScheme) {
               this.handleUrl(view, lastUri);
            } else {
               view.loadUrl(this.lastUrl);
            }
         } else {
            // Any other URL loads inside the WebView and becomes the replay target.
            this.lastUrl = urlString;
            consumed = false;
         }

         return consumed;
      }

      /**
       * Records the URL before trying, so a later about:blank replays it even if the launch fails.
       * Returns whether an activity started. An errorResID of 0 suppresses the toast.
       */
      private boolean launchIntent(String action, Uri uriNav, int errorResID) {
         this.lastUrl = uriNav.toString();

         boolean launched;
         try {
            Intent intent = new Intent(action, uriNav);
            Website482121.this.startActivity(intent);
            launched = true;
         } catch (Exception e) {
            if(errorResID != 0) {
               Toast.makeText(Website482121.this.getApplicationContext(), errorResID, Toast.LENGTH_SHORT).show();
            }

            launched = false;
         }

         return launched;
      }

      public final void onLoadResource(WebView view, String url) {
      }

      /**
       * Clears the loading state, hides the indicator and flushes cookies to storage.
       */
      public final void onPageFinished(WebView view, String url) {
         Website482121.this.loading = false;
         if(Website482121.this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(Website482121.this.refreshItem);
         }

         CookieSyncManager.getInstance().sync();
      }

      /**
       * Marks a load in progress so a menu created later still shows the indicator.
       */
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
         Website482121.this.loading = true;
         Website482121.this.showLoadingIndicator();
      }

      public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      }

      public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      /**
       * Used from API 24 on, where the request object carries the URL as a Uri.
       */
      @TargetApi(Build.VERSION_CODES.N)
      public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         return this.handleUrl(view, request.getUrl());
      }

      /**
       * Older platforms pass a string. A null or empty URL is reported as handled, so nothing
       * loads, and it is stored as lastUrl unchanged.
       */
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
         boolean handled = true;
         if(url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            handled = this.handleUrl(view, uri);
         } else {
            this.lastUrl = url;
         }

         return handled;
      }
   }
}
