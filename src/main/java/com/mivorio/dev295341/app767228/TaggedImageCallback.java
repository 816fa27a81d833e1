/*
 * Delivers an asynchronously loaded bitmap to an image view only if the view still carries the
 * expected tag, so a view since rebound to another image is left unchanged.
 */
package com.mivorio.dev295341.app767228;

import android.graphics.drawable.BitmapDrawable;

import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TaggedImageCallback implements ViewerSettings.ImageCallback {
	private final String expectedTag;
	private final SoftReference<ImageView> viewRef;

	public TaggedImageCallback(ImageView imageView, String expectedTag) {
		// A soft reference lets the view be collected while a load is still pending.
		this.viewRef = new SoftReference<>(imageView);
		this.expectedTag = expectedTag;
	}

	@Override
	public final void onImageLoaded(BitmapDrawable resource) {
		ImageView view = this.viewRef.get();
		if (view != null) {
			Object tag = view.getTag();
			if (tag instanceof String) {
				String value = (String) tag;
				// The tag match ignores case, and clearing the tag afterwards makes any later
				// delivery for the same tag do nothing.
				if (value.equalsIgnoreCase(this.expectedTag)) {
					view.setImageDrawable(resource);
					view.setTag(null);
				}
			}
		}
	}
}
