package com.mivorio.dev295341.app767228;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;

/**
 * Only the request is kept, stored in and read from the RequestHolder; every other callback does
 * nothing.
 */
public final class ClearingTarget<Z> implements com.bumptech.glide.f.b.i<Z> {

    private RequestHolder request;

    public ClearingTarget(RequestHolder request) {
        this.request = request;
    }

    @Override
    public final void a(com.bumptech.glide.f.b.g cb) {
        // Answers the callback with Integer.MIN_VALUE for both values, then always throws.
        cb.a(Integer.MIN_VALUE, Integer.MIN_VALUE);
        throw new IllegalArgumentException("May need to properly implement getSize() in ClearingTarget. (Didn't expect this to get called!)");
    }

    @Override
    public final void a(Request request) {
        this.request.setRequest(request);
    }

    @Override
    public final Request a() {
        return request.getRequest();
    }

    @Override
    public final void a(Drawable placeholder) {

    }

    @Override
    public final void a(Exception e, Drawable errorDrawable) {

    }

    @Override
    public final void a(Z resource, com.bumptech.glide.f.a.c<? super Z> transition) {

    }

    @Override
    public final void b(Drawable placeholder) {

    }

    @Override
    public final void b() {

    }

    @Override
    public final void c() {

    }

    @Override
    public final void e_() {

    }
}
