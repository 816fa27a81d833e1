/*
 * A Glide target that displays nothing and ignores every load and lifecycle callback. It only
 * keeps the request, and it keeps it in the RequestHolder given to its constructor rather than in
 * itself, so any code holding the same RequestHolder reaches the request through it.
 */
package com.mivorio.dev295341.app767228;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

public final class ClearingTarget<Z> implements com.bumptech.glide.request.target.Target<Z> {

    private RequestHolder requestHolder;

    public ClearingTarget(RequestHolder requestHolder) {
        this.requestHolder = requestHolder;
    }

    @Override
    public final void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        // Answers the callback with SIZE_ORIGINAL for both values, then always throws.
        cb.onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public final void setRequest(Request request) {
        // Storing and reading go through the shared holder, so a second ClearingTarget built on
        // the same holder sees this request too.
        requestHolder.setRequest(request);
    }

    @Override
    public final Request getRequest() {
        return requestHolder.getRequest();
    }

    /**
     * This callback and the ones below are empty, so a load through this target never changes any
     * view.
     */
    @Override
    public final void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public final void onResourceReady(Z resource, com.bumptech.glide.request.animation.GlideAnimation<? super Z> transition) {

    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {

    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onDestroy() {

    }
}
