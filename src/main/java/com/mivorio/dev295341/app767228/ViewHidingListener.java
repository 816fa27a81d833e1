/*
 * Animation listener that only sets its view to GONE when the animation ends. Start and repeat do
 * nothing.
 */
package com.mivorio.dev295341.app767228;

import android.view.View;
import android.view.animation.Animation;

/** Hides its view when the animation ends (a slid-out SlideInPanel). */
class ViewHidingListener implements Animation.AnimationListener {
    private final View view;

    ViewHidingListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE also frees the view's layout space.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
