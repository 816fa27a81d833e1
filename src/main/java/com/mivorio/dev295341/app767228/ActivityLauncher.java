package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen; ActivityNotFoundException reaches the caller.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
