package com.mivorio.dev295341.app767228;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;

/**
 * What a screen hands its item bindings: loads an item's image with Glide.
 */
public class ItemBindingUtils {

    public void loadImage(ImageView view, String url, Key signature, int placeholder) {
        Glide.with(view.getContext()).load(url).signature(signature).placeholder(placeholder)
                .into(new ColorMatrixImageViewTarget(view, null));
    }
}
