/*
 * Base for a panel that inflates a subclass layout into a root view and, depending on placement
 * and the dismiss policy, schedules its own slide-out. show asks canShow first, inflates
 * getLayoutResId, and passes the view to onViewInflated. It then adds the view to rootView. For
 * DOWN or UP placement with auto-dismiss enabled, it posts a DismissRunnable 20 seconds later,
 * carrying the view and a 500 ms slide animation.
 */
package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class SlideInPanel {
    boolean isShown = false;
    private boolean isDismissed = false;
    AdBanner banner;

    // Implemented by subclasses
    protected abstract int getLayoutResId();
    protected abstract boolean canShow();
    protected abstract boolean onViewInflated(Activity activity, View view);

    // Optionally Overridden by subclasses
    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void onBeforeShow(Activity activity) {
        // Subclass handler
    }
    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void onAfterShow(Activity activity) {
        // Subclass handler
    }
    @SuppressWarnings({"EmptyMethod", "UnusedParameters"})
    protected void onDismiss(Activity activity) {
        // Subclass handler
    }

    /**
     * Returns true only when a view was inflated and added; a null activity or rootView, canShow()
     * returning false, or a failed inflation all return false with nothing added.
     */
    public boolean show(Activity activity, ViewGroup rootView, AdConfig.AdPlacement placement) {

        if (activity == null || rootView == null) {
            return false;
        }

        boolean createdBanner = false;

        // Inflate banner view
        LayoutInflater inflater = activity.getLayoutInflater();
        int layoutResId = getLayoutResId();
        View view = null;

        // canShow is checked before inflating, so a subclass that refuses gets no view built.
        if (canShow() && inflater != null) {
            view = inflater.inflate(layoutResId, null);

            if (view != null) {
                onViewInflated(activity, view);
            }
        }

        if (view != null) {
            // The view is added before any animation is built, so it is already on screen while
            // the dismiss waits.
            rootView.addView(view);

            // placement must not be null, because a switch on a null enum throws
            // NullPointerException.
            switch (placement) {
                case DOWN:
                    // Schedule the auto-dismiss if it is enabled
                    boolean autoDismiss = AdConfig.DismissPolicy.isAutoDismissEnabled(activity);
                    if (autoDismiss) {
                        // Create a handler for (auto-dismiss)
                        Handler handler = new Handler();

                        // Create slide-out-down animation
                        TranslateAnimation slideOutDown = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 1);
                        // The slide runs from 0 to 1 times the view's own height on Y, moving it
                        // down by its full height in 500 ms, speeding up as it goes.
                        slideOutDown.setDuration(500L);
                        slideOutDown.setInterpolator(new AccelerateInterpolator(1f));
                        ViewHidingListener listener = new ViewHidingListener(view);
                        slideOutDown.setAnimationListener(listener);

                        // Create the self-dismiss runnable
                        Runnable dismissSelf = new DismissRunnable(view, slideOutDown);

                        // Schedule the dismiss to occur in a while
                        handler.postDelayed(dismissSelf, 20000L);

                        // This early return gives the same true that the code after the switch
                        // would give.
                        return true;
                    }
                    break;
                case UP:
                    autoDismiss = AdConfig.DismissPolicy.isAutoDismissEnabled(activity);
                    if (autoDismiss) {
                        // Create a handler for (auto-dismiss)
                        Handler handler = new Handler();

                        // Create slide-out-up animation
                        TranslateAnimation slideOutUp = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, -1);
                        // Same as the DOWN case, except that Y ends at -1, so the view slides up
                        // by its full height.
                        slideOutUp.setDuration(500L);
                        slideOutUp.setInterpolator(new AccelerateInterpolator(1f));
                        ViewHidingListener listener = new ViewHidingListener(view);
                        slideOutUp.setAnimationListener(listener);

                        // Create the self-dismiss runnable
                        Runnable dismissSelf = new DismissRunnable(view, slideOutUp);

                        // Schedule the dismiss to occur in a while
                        handler.postDelayed(dismissSelf, 20000L);
                    }
                    break;
                default:
                    break;
            }
            createdBanner = true;
        }

        return createdBanner;
    }
}
