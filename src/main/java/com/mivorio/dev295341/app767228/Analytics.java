package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The app's analytics: no analytics service is present, so events are written to the log. The
 * user's opt-out is kept in the preferences, and nothing is recorded while it is set.
 */
public final class Analytics {
    private static final String TAG = "Analytics";
    private static String activityType = "";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.mivorio.dev295341.app767228.Analytics", Context.MODE_PRIVATE);
    }

    public static void setOptOut(Context context, boolean optOut) {
        preferences(context).edit().putBoolean("opt_out", optOut).apply();
    }

    private static boolean isOptedOut() {
        Context context = MivorioApplication.getInstance();
        return context != null && preferences(context).getBoolean("opt_out", false);
    }

    public static void trackActivityType(String type) {
        activityType = type;
    }

    public static void trackEvent() {
        trackEvent(activityType, "Open link", "");
    }

    public static void trackAction(String category, String action) {
        trackEvent(category, action, "");
    }

    public static void trackEvent(String category, String action, String label) {
        if (!isOptedOut()) {
            Log.i(TAG, category + " | " + action + " | " + label);
        }
    }
}
