package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.view.View;

/** Stand-in house banner (layout/house_banner, a plain text) that the ads stand-in slides in. */
class HouseBanner extends SlideInPanel {
    @Override
    protected int getLayoutResId() {
        return R.layout.house_banner;
    }

    @Override
    protected boolean canShow() {
        return true;
    }

    @Override
    protected boolean onViewInflated(Activity activity, View view) {
        return true;
    }
}
