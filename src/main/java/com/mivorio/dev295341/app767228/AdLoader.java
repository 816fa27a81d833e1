package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad loader: no ad network is present, so nothing is loaded from one. For placement
 * UP or DOWN (unless suppressed) it slides the house banner (HouseBanner) into the screen's ad layout;
 * otherwise the layout stays empty.
 */
public final class AdLoader {
    private AdLoader() {
    }

    public static void load(Activity activity, LinearLayout layout) {
        load(activity, layout, AdConfig.AdPlacement.NONE);
    }

    public static void load(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement) {
        load(activity, layout, placement, false);
    }

    public static void load(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement, boolean suppress) {
        if (!suppress && (placement == AdConfig.AdPlacement.UP || placement == AdConfig.AdPlacement.DOWN)) {
            new HouseBanner().show(activity, layout, placement);
        }
    }
}
