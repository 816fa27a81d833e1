package com.mivorio.dev295341.app767228;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {
    @Override
    public void a(f_2 builder) {
        // ARGB_8888 uses 4 bytes per pixel: a 1000x1000 image needs 4,000,000 bytes.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
