/*
 * Wraps one animation start in a Runnable so it can be queued and run later; running it only
 * starts the animation on the view.
 */
package com.mivorio.dev295341.app767228;

import android.view.View;
import android.view.animation.Animation;

/** Starts the slide-out animation of a SlideInPanel's view. */
class DismissRunnable implements Runnable {
    private final View view;
    private final Animation animation;

    DismissRunnable(View view, Animation animation) {
        this.view = view;
        this.animation = animation;
    }

    @Override
    public void run() {
        view.startAnimation(animation);
    }
}
