package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens links in other apps and in-app links in this app's screens.
 */
public final class IntentLauncher {
    private IntentLauncher() {
    }

    /** Views the URL in the app that handles it; ActivityNotFoundException reaches the caller. */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the screen an in-app link names: mivorio://Website482121 starts that activity of this
     * package, and a path (mivorio://Website482121/page.html) becomes its NAVIGATION_PAGE.
     * False when the link names no screen of this app.
     */
    public static boolean openAppLink(Activity activity, Uri uri) {
        if (uri.getHost() == null) {
            return false;
        }
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + uri.getHost());
        if (intent.resolveActivityInfo(activity.getPackageManager(), 0) == null) {
            return false;
        }
        if (uri.getPath() != null && uri.getPath().length() > 1) {
            intent.putExtra("com.mivorio.dev295341.app767228.NAVIGATION_PAGE", uri.getPath());
        }
        activity.startActivity(intent);
        return true;
    }

    /** True when the system does not let this app set the wallpaper. */
    public static boolean isWallpaperBlocked() {
        return !WallpaperManager.getInstance(MivorioApplication.getInstance()).isSetWallpaperAllowed();
    }
}
