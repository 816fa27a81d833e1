/*
 * Resolves a theme attribute to its data, following references; an attribute missing from the
 * theme yields 0.
 */
package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.util.TypedValue;

public final class DeviceUtils {
    public static int resolveThemeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
