package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.content.Context;

/**
 * A screen's title is the string resource named after its class, "<Screen>_activity_title".
 */
public final class TitleUtils {

    public static int getTitleId(Activity activity) {
        return activity.getResources().getIdentifier(activity.getClass().getSimpleName() + "_activity_title", "string", activity.getPackageName());
    }

    public static String getTitle(Context context, int id) {
        return id > 0 ? context.getString(id) : "";
    }
}
