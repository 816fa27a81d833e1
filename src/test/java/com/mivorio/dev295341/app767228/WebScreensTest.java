/*
 * Runs the same suite against each web screen activity, given its start-page string resource and
 * whether it refuses a navigation page that climbs out of its asset folder. Each test builds the
 * screen with start(), which fills activity and webView. It then drives the screen's own
 * WebViewClient, download listener and WebChromeClient through the Robolectric shadow. Results are
 * read back from the intents the activity launches, the shadow's load, reload and back counters,
 * and the latest toast.
 */
package com.mivorio.dev295341.app767228;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each web screen, through its own WebViewClient and WebChromeClient.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The extra through which a screen receives its navigation page. It is also the extra that
     * in-app links put on the intent they start.
     */
    private static final String PAGE_EXTRA = "com.mivorio.dev295341.app767228.NAVIGATION_PAGE";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // The third column is true only for Website482121 and Website482363.
        return Arrays.asList(new Object[][] {
                {Website481892.class, R.string.Website481892_webview_content, false},
                {Website482121.class, R.string.Website482121_webview_content, true},
                {Website482123.class, R.string.Website482123_webview_content, false},
                {Website482363.class, R.string.Website482363_webview_content, true},
                {Website482400.class, R.string.Website482400_webview_content, false},
                {Custompage604433.class, R.string.Custompage604433_webview_content, false},
        });
    }

    private final Class<? extends Activity> screen;
    private final int pageId;
    private final boolean refusesPageOutsideFolder;
    /**
     * Both fields are set by start(), which every test calls before using them.
     */
    private Activity activity;
    private WebView webView;

    public WebScreensTest(Class<? extends Activity> screen, int pageId, boolean refusesPageOutsideFolder) {
        this.screen = screen;
        this.pageId = pageId;
        this.refusesPageOutsideFolder = refusesPageOutsideFolder;
    }

    private ShadowWebView start(String navigationPage) {
        // A null page still goes in as an extra, which stands for "no navigation page".
        Intent intent = new Intent().putExtra(PAGE_EXTRA, navigationPage);
        activity = Robolectric.buildActivity(screen, intent).setup().get();
        webView = activity.findViewById(R.id.webView1);
        return shadowOf(webView);
    }

    /** A tap on a link, as the WebView reports it from API 24 on. */
    private boolean tap(final String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private Intent started() {
        // Robolectric removes the intent it returns, so a second call yields the next started
        // activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void loadsItsPageRoutesLinksRefreshesAndHandsDownloadsToAViewer() throws Exception {
        ShadowWebView web = start(null);
        String page = activity.getString(pageId);
        assertEquals(page, web.getLastLoadedUrl());
        // For asset pages this open throws if the file is missing from the assets, which fails the
        // test.
        if (page.startsWith("file:///android_asset/")) {
            activity.getAssets().open(page.substring("file:///android_asset/".length())).close();
        }

        // An ordinary http link is left to the WebView and starts no other activity, while tel: is
        // turned into a dial intent carrying the same URI.
        assertFalse(tap("http://localhost:8765/next.html"));
        assertNull(started());
        assertTrue(tap("tel:5551234"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        FeedListsTest.tapRefresh(activity);
        // One refresh tap causes exactly one reload; the following onPageFinished must stop the
        // refresh spinner.
        assertEquals(1, web.getReloadInvocations());
        web.getWebViewClient().onPageFinished(webView, page);
        assertFalse(FeedListsTest.spinning(activity));

        // The empty strings are the user agent and content disposition; only the URL and MIME type
        // reach the viewer intent.
        web.getDownloadListener().onDownloadStart("http://localhost:8765/a.pdf", "", "", "application/pdf", 10);
        Intent viewer = started();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://localhost:8765/a.pdf", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void eachSchemeGoesToItsAppOrShowsItsToast() {
        start(null);
        // Columns are the tapped URL, the expected action, the expected data string and the toast
        // shown when no app can take it. Query strings and fragments must survive unchanged.
        Object[][] cases = {
                {"tel:5551234", Intent.ACTION_DIAL, "tel:5551234", R.string.dialer_not_available},
                {"mailto:info@example.com?subject=Hi%20there", Intent.ACTION_VIEW, "mailto:info@example.com?subject=Hi%20there", R.string.no_email_clients_configured},
                {"geo:0,0?q=Berlin", Intent.ACTION_VIEW, "geo:0,0?q=Berlin", R.string.no_app_found_to_open_map_location},
                {"market://details?id=com.example.app", Intent.ACTION_VIEW, "market://details?id=com.example.app", R.string.no_app_found_to_open_market_link},
                {"vnd.youtube:abc123#t=5", Intent.ACTION_VIEW, "vnd.youtube:abc123#t=5", R.string.no_app_found_to_open_url},
        };
        for (Object[] c : cases) {
            // With activity checking off, any intent counts as started. With it on and no matching
            // app installed, the start fails and the screen must show that case's toast instead.
            shadowOf(activity.getApplication()).checkActivities(false);
            assertTrue(tap((String) c[0]));
            Intent intent = started();
            assertEquals(c[1], intent.getAction());
            assertEquals(c[2], intent.getDataString());

            shadowOf(activity.getApplication()).checkActivities(true);
            // The toast record is cleared so that the toast read below comes from this tap.
            ShadowToast.reset();
            assertTrue(tap((String) c[0]));
            assertNull(started());
            assertEquals(activity.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void inAppLinksOpenTheScreenTheyName() {
        start(null);
        // The host names the screen class to open and the path becomes its navigation page: here
        // Website482121 opens with "/help/index.html".
        assertTrue(tap("mivorio://Website482121/help/index.html"));
        Intent intent = started();
        assertEquals(Website482121.class.getName(), intent.getComponent().getClassName());
        assertEquals("/help/index.html", intent.getStringExtra(PAGE_EXTRA));

        assertTrue(tap("mivorio://NoSuchScreen"));
        assertNull(started());
        // An unknown screen name starts nothing and shows failed_to_open_url with the whole URL
        // filled in.
        assertEquals(activity.getString(R.string.failed_to_open_url, "mivorio://NoSuchScreen"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBlankReplaysTheLastExternalLinkOrReloadsTheLastPage() {
        ShadowWebView web = start(null);
        // The geo intent is consumed by started() so that the next check sees only what
        // about:blank starts.
        assertTrue(tap("geo:52.5,13.4"));
        started();
        assertTrue(tap("about:blank"));
        assertEquals("geo:52.5,13.4", started().getDataString());

        // This link is left to the WebView, so it is not loaded through the shadow. second.html
        // only becomes the last loaded URL when about:blank loads it again.
        assertFalse(tap("http://localhost:8765/second.html"));
        assertTrue(tap("about:blank"));
        assertNull(started());
        assertEquals("http://localhost:8765/second.html", web.getLastLoadedUrl());
    }

    @Test
    public void navigationPageLoadsTheAssetPage() {
        String folder = "file:///android_asset/" + screen.getSimpleName();
        assertEquals(folder + "/help/index.html", start("/help/index.html").getLastLoadedUrl());
        assertEquals(activity.getString(pageId), start("").getLastLoadedUrl());

        String outside = start("/../Gallery136123/secret.html").getLastLoadedUrl();
        // Screens flagged true fall back to their start page, while the rest load the joined path
        // with the ".." left in.
        assertEquals(refusesPageOutsideFolder ? activity.getString(pageId) : folder + "/../Gallery136123/secret.html", outside);
    }

    @Test
    public void backWalksTheHistoryBeforeLeaving() {
        ShadowWebView web = start(null);
        // While the WebView can go back, Back calls goBack once and keeps the screen open. Once it
        // can't, no further goBack is made and the activity finishes.
        web.setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void geolocationIsRefusedWhileOffAndAnsweredByThePermissionResult() {
        start(null);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        int granted = PackageManager.PERMISSION_GRANTED;

        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8765", callback);
        assertEquals(Arrays.asList(false), answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The screen's private geolocationEnabled flag starts false; while it is false, the prompt
        // is refused at once and no permission is requested.
        ReflectionHelpers.setField(activity, "geolocationEnabled", true);
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8765", callback);
        // Once enabled, the prompt asks for permission with request code 1 and holds its answer
        // until the result arrives. The result then answers true only when both location
        // permissions are granted and false when either is denied.
        assertEquals(1, answers.size());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(1, location, new int[] {granted, granted});
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8765", callback);
        activity.onRequestPermissionsResult(1, location, new int[] {granted, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(false, true, false), answers);

        shadowOf(activity.getApplication()).grantPermissions(location);
        // With both permissions already granted, the prompt is answered true directly without
        // waiting for a permission result.
        chrome.onGeolocationPermissionsShowPrompt("http://localhost:8765", callback);
        assertEquals(Arrays.asList(false, true, false, true), answers);
    }
}
