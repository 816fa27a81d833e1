package com.mivorio.dev295341.app767228;

import android.app.Activity;

public final class WindowColorHelper {
    /**
     * The window colour a screen reads once: its theme's primary colour.
     */
    public static int getWindowColor(Activity activity) {
        return DeviceUtils.resolveThemeColor(activity, R.attr.colorPrimary);
    }
}
