/*
 * Shows a Glide drawable in an ImageView, with an optional color matrix filter. onResourceReady
 * may wrap a static, square image in a SquaringDrawable, applies the filter, and hands the
 * drawable to the base target. It then keeps the drawable so onStart and onStop can start and stop
 * it and setColorMatrix can filter it again later. setDrawable applies the same filter to any
 * other drawable placed in the view.
 */
package com.mivorio.dev295341.app767228;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ColorMatrixImageViewTarget extends com.bumptech.glide.request.target.GlideDrawableImageViewTarget {

    /**
     * Loop count given to each ready drawable; by default the library's LOOP_FOREVER constant.
     */
    private int loopCount = com.bumptech.glide.load.resource.drawable.GlideDrawable.LOOP_FOREVER;
    /**
     * Null means no filter is applied.
     */
    private ColorMatrix colorMatrix;
    /**
     * The last drawable delivered by onResourceReady; null until the first load finishes.
     */
    private com.bumptech.glide.load.resource.drawable.GlideDrawable resource;

    public ColorMatrixImageViewTarget(ImageView imageView, ColorMatrix colorMatrix) {
        super(imageView);

        this.colorMatrix = colorMatrix;
    }

    /**
     * Puts the drawable straight into the view; setColorMatrix calls this to show the newly
     * filtered drawable.
     */
    protected void setResource(com.bumptech.glide.load.resource.drawable.GlideDrawable resource) {
        view.setImageDrawable(resource);
    }

    /**
     * Before any load finishes, only the matrix is stored and onResourceReady applies it later; a
     * null matrix is stored but leaves the current filter in place.
     */
    public final void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
        if (this.resource != null && colorMatrix != null) {
            // Create filter
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            // mutate() gives the drawable its own state, so the filter does not spread to other
            // drawables that share its constant state.
            this.resource.mutate();
            this.resource.setColorFilter(filter);

            this.resource.setLoopCount(this.loopCount);
            setResource(this.resource);
        }
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
    }

    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {

        if (!resource.isAnimated()) {
            // This is a static image, square it when both the view and the drawable are square
            float imageViewRatio = (float) view.getWidth() / (float) view.getHeight();
            float drawableRatio = (float) resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
            boolean isRatioASquare = Math.abs(imageViewRatio - 1) <= 0.05f;
            boolean isDrawableASquare = Math.abs(drawableRatio - 1) <= 0.05f;
            if (isRatioASquare && isDrawableASquare) {
                // Scale drawable to imageview width (both width & height)
                resource = new com.bumptech.glide.request.target.SquaringDrawable(resource, view.getWidth());
            }
        }

        if (resource != null && colorMatrix != null) {
            // Create filter
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            resource.mutate();
            resource.setColorFilter(filter);
        }

        // The filter is set before super.onResourceReady receives the drawable.
        super.onResourceReady(resource, transition);
        // Kept so that onStart(), onStop() and setColorMatrix can act on it later.
        this.resource = resource;

        // Set the loop count
        this.resource.setLoopCount(loopCount);

        this.resource.start();
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
    }


    @Override
    public final void onStart() {
        if(this.resource != null)
            this.resource.start();
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    @Override
    public final void onStop() {
        if(this.resource != null)
            this.resource.stop();
    }

    @Override
    public final void setDrawable(Drawable drawable) {
        // Placeholder and error drawables also pass through here, so they get the same filter as
        // the loaded image.
        if (drawable != null && colorMatrix != null) {
            // Create filter
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            drawable.mutate();
            drawable.setColorFilter(filter);
        }
        view.setImageDrawable(drawable);
    }
}
