package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stand-in for the ads configuration: where a screen puts its banner, and whether a slid-in banner
 * leaves again by itself (default preference "ad_auto_dismiss", on unless set to false).
 */
public final class AdConfig {
    public enum AdPlacement {
        NONE, UP, DOWN
    }

    public static final class DismissPolicy {
        public static boolean isAutoDismissEnabled(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ad_auto_dismiss", true);
        }
    }
}
