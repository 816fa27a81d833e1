/*
 * A Glide module that sets bitmap decoding to prefer ARGB_8888, four bytes per pixel including
 * alpha, and registers no extra components.
 */
package com.mivorio.dev295341.app767228;

import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements GlideModule {
    @Override
    public void applyOptions(android.content.Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(android.content.Context context, com.bumptech.glide.Glide glide) {
    }
}
