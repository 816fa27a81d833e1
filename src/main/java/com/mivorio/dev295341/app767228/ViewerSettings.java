package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * The gallery's image loader: decodes asset images off the main thread and hands each to its
 * ImageCallback on the main thread. Thumbnails are cached; photos for the viewer are sampled down
 * to fit BitmapLimits (when those have been read).
 */
public final class ViewerSettings {

	public interface ImageCallback {
		void onImageLoaded(BitmapDrawable resource);
	}

	private static ViewerSettings instance;

	private final Context context;
	private final LruCache<String, BitmapDrawable> thumbnails = new LruCache<String, BitmapDrawable>(64);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ViewerSettings(Context context) {
		this.context = context;
	}

	/** One loader per application. */
	public static synchronized ViewerSettings getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new ViewerSettings(context.getApplicationContext());
		}
		return instance;
	}

	/** Returns the cached thumbnail, or null after starting a load that ends in callback. */
	public BitmapDrawable loadThumbnail(String path, ImageCallback callback) {
		BitmapDrawable cached = thumbnails.get(path);
		if (cached == null) {
			load(path, 0, 0, true, callback);
		}
		return cached;
	}

	/** Loads a photo for the viewer, at most BitmapLimits.maxWidth x maxHeight, into callback. */
	public void loadPhoto(String path, ImageCallback callback) {
		load(path, BitmapLimits.maxWidth, BitmapLimits.maxHeight, false, callback);
	}

	private void load(final String path, final int maxWidth, final int maxHeight, final boolean cache, final ImageCallback callback) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable drawable = decode(path, maxWidth, maxHeight);
				if (drawable != null) {
					if (cache) thumbnails.put(path, drawable);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onImageLoaded(drawable);
						}
					});
				}
			}
		});
	}

	/** Decodes the asset, halving its size until it fits maxWidth x maxHeight (0: no limit). */
	private BitmapDrawable decode(String path, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			if (maxWidth > 0 && maxHeight > 0) {
				options.inJustDecodeBounds = true;
				decodeAsset(path, options);
				options.inJustDecodeBounds = false;
				while (divideUp(options.outWidth, options.inSampleSize) > maxWidth || divideUp(options.outHeight, options.inSampleSize) > maxHeight) {
					options.inSampleSize *= 2;
				}
			}
			Bitmap bitmap = decodeAsset(path, options);
			return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private static int divideUp(int size, int divisor) {
		return (size + divisor - 1) / divisor;
	}

	private Bitmap decodeAsset(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
