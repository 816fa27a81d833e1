package com.mivorio.dev295341.app767228;

import android.net.Uri;

/**
 * Tests and display forms of the URIs the web screens route.
 */
public final class UriChecks {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private UriChecks() {
    }

    /** An in-app link: scheme "mivorio", naming a screen of this app. */
    public static boolean isAppLink(Uri uri) {
        return "mivorio".equals(uri.getScheme());
    }

    /** A local page (file scheme) stays in the WebView even when links open externally. */
    public static boolean shouldLoadInWebView(Uri uri) {
        return "file".equals(uri.getScheme());
    }

    /** The URI as a person reads it, with its escapes decoded. */
    public static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** A local asset page is shown by its path below the assets. */
    public static String formatForDisplay(String text) {
        return text.startsWith(ASSET_PREFIX) ? text.substring(ASSET_PREFIX.length()) : text;
    }
}
