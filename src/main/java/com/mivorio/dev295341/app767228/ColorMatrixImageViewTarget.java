package com.mivorio.dev295341.app767228;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ColorMatrixImageViewTarget extends com.bumptech.glide.f.b.c {

    /**
     * Passed unchanged to the resource each time it is set or re-filtered.
     */
    private int loopCount = -1;
    private ColorMatrix colorMatrix;
    private com.bumptech.glide.load.resource.a.b resource;

    public ColorMatrixImageViewTarget(ImageView imageView, ColorMatrix colorMatrix) {
        super(imageView);

        this.colorMatrix = colorMatrix;
    }

    private void setResource(com.bumptech.glide.load.resource.a.b resource) {
        ((ImageView) h).setImageDrawable(resource);
    }

    /**
     * Re-filters only a resource already delivered. mutate() comes first so the filter does not
     * reach other drawables that share its state.
     */
    public final void setColorMatrix(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
        if (this.resource != null && colorMatrix != null) {
            // Create filter
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            this.resource.mutate();
            this.resource.setColorFilter(filter);

            this.resource.a(this.loopCount);
            setResource(this.resource);
        }
    }

    @Override
    public void a(Drawable placeholder) {
        super.a(placeholder);
    }

    public void a(com.bumptech.glide.load.resource.a.b resource, com.bumptech.glide.f.a.c<? super com.bumptech.glide.load.resource.a.b> transition) {

        boolean isImageAnimated = resource.a();
        if (isImageAnimated == false) {
            // This is a static image, square it when both the view and the drawable are square
            float imageViewRatio = (float) ((ImageView)h).getWidth() / (float) ((ImageView)h).getHeight();
            float drawableRatio = (float) resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
            boolean isRatioASquare = Math.abs(imageViewRatio - 1) <= 0.05f;
            boolean isDrawableASquare = Math.abs(drawableRatio - 1) <= 0.05f;
            if (isRatioASquare && isDrawableASquare) {
                // Scale drawable to imageview width (both width & height)
                resource = new com.bumptech.glide.f.b.h(resource, ((ImageView)h).getWidth());
            }
        }

        if (resource != null && colorMatrix != null) {
            // Create filter
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            resource.mutate();
            resource.setColorFilter(filter);
        }

        // The filter is set before super.a receives the drawable.
        super.a(resource, transition);
        // Kept so that b(), c() and setColorMatrix can act on it later.
        this.resource = resource;

        // Set the loop count
        this.resource.a(loopCount);

        this.resource.start();
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        super.a(e, errorDrawable);
    }

    @Override
    protected final void a(Object resource) {
        setResource((com.bumptech.glide.load.resource.a.b) resource);
    }

    @Override
    public void a(Object resource, com.bumptech.glide.f.a.c transition) {
        a((com.bumptech.glide.load.resource.a.b) resource, transition);
    }


    @Override
    public final void b() {
        if(this.resource != null)
            this.resource.start();
    }

    @Override
    public final void b(Drawable placeholder) {
        super.b(placeholder);
    }

    @Override
    public final void c() {
        if(this.resource != null)
            this.resource.stop();
    }

    @Override
    public final void c(Drawable drawable) {
        // A null drawable skips the filter and clears the image.
        if (drawable != null && colorMatrix != null) {
            // Create filter
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
            drawable.mutate();
            drawable.setColorFilter(filter);
        }
        ((ImageView)h).setImageDrawable(drawable);
    }
}
