package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Inflates a panel into a root view. For DOWN or UP placements with auto-dismiss on, it slides the
 * panel out after 20 seconds.
 */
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

    public boolean show(Activity activity, ViewGroup rootView, AdConfig.AdPlacement placement) {

        // Returns false and adds nothing when either argument is null.
        if (activity == null || rootView == null) {
            return false;
        }

        boolean createdBanner = false;
        final View inflateBanner;

        // Inflate banner view
        LayoutInflater self = activity.getLayoutInflater();
        int layoutResId = getLayoutResId();
        View view = null;

        // Inflation happens only when canShow() allows it. The boolean from onViewInflated is
        // ignored.
        if (canShow() && self != null) {
            // Inflated without a parent, so layout params from the XML root are not applied before
            // addView.
            view = self.inflate(layoutResId, null);

            if (view != null) {
                onViewInflated(activity, view);
            }
        }

        if (view != null) {
            inflateBanner = view;

            rootView.addView(inflateBanner);

            // Placement must not be null: switching on a null enum throws NullPointerException
            // after the view was already added.
            switch (placement) {
                case DOWN:
                    // Schedule the auto-dismiss if it is enabled
                    boolean canShow = AdConfig.DismissPolicy.isAutoDismissEnabled(activity);
                    // new Handler() binds to the calling thread's Looper, so show must run on a
                    // thread that has one.
                    if (canShow) {
                        // Create a handler for (auto-dismiss)
                        Handler handler = new Handler();

                        // Create slide-out-down animation
                        TranslateAnimation slideUpFadeIn = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, 1);
                        // Over 500 ms the view moves down by its own full height (1.0); the UP
                        // case moves by -1.0.
                        slideUpFadeIn.setDuration(500L);
                        slideUpFadeIn.setInterpolator(new AccelerateInterpolator(1f));
                        ViewHidingListener listener = new ViewHidingListener(inflateBanner);
                        slideUpFadeIn.setAnimationListener(listener);

                        // Create the self-dismiss runnable
                        Runnable dismissSelf = new DismissRunnable(inflateBanner, slideUpFadeIn);

                        // Schedule the dismiss to occur in a while
                        handler.postDelayed(dismissSelf, 20000L);

                        // Returns here without reaching createdBanner = true; the result is still
                        // true.
                        return true;
                    }
                    break;
                case UP:
                    canShow = AdConfig.DismissPolicy.isAutoDismissEnabled(activity);
                    if (canShow) {
                        // Create a handler for (auto-dismiss)
                        Handler handler = new Handler();

                        // Create slide-out-up animation
                        TranslateAnimation slideDownFadeOut = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                                Animation.RELATIVE_TO_SELF, -1);
                        slideDownFadeOut.setDuration(500L);
                        slideDownFadeOut.setInterpolator(new AccelerateInterpolator(1f));
                        ViewHidingListener listener = new ViewHidingListener(inflateBanner);
                        slideDownFadeOut.setAnimationListener(listener);

                        // Create the self-dismiss runnable
                        Runnable dismissSelf = new DismissRunnable(inflateBanner, slideDownFadeOut);

                        // Schedule the dismiss to occur in a while
                        handler.postDelayed(dismissSelf, 20000L);
                    }
                    break;
                default:
                    break;
            }
            createdBanner = true;
        }

        // True whenever a view was inflated and added, whatever the placement or dismiss policy.
        return createdBanner;
    }
}
