/*
 * An LRU image cache for Volley's ImageLoader, measured in KiB. getInstance lazily builds one
 * shared cache capped at a quarter of the heap limit. putBitmap shrinks large bitmaps before
 * storing them, and sizeOf charges each entry its pixel memory in KiB, so the cap and the entry
 * sizes use the same unit.
 */
package com.mivorio.dev295341.app767228;

import android.graphics.Bitmap;

public class BitmapLruCache extends android.support.v4.util.LruCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
    private static BitmapLruCache instance = null;

    private BitmapLruCache() {
        // maxMemory is in bytes, so dividing by 1024 gives KiB; with a 256 MiB heap the cap is
        // 262144 / 4 = 65536 KiB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024) / 4);
    }

    private BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    public static Bitmap scaleBitmapIfNecessary(Bitmap originalBitmap)  {
        if (originalBitmap != null) {
            // Bitmaps with a side of 2048 pixels or more are scaled down to 1024x1024
            int maxDim = 2048;
            if (originalBitmap.getHeight() >= maxDim || originalBitmap.getWidth() >= maxDim) {

                // Both sides become 1024 whatever the aspect ratio, so a 4000x3000 bitmap ends up
                // 1024x1024.
                Bitmap sizedBitmap = Bitmap.createScaledBitmap(originalBitmap, maxDim / 2, maxDim / 2, true);

                if (sizedBitmap == null) {
                    new StringBuilder("sizedBitmap == null: ").append(sizedBitmap);
                } else {
                    originalBitmap = sizedBitmap;
                }
            }
        }

        return originalBitmap;
    }

    public static BitmapLruCache getInstance() {
        if (instance == null) {
            synchronized (BitmapLruCache.class) {
                if (instance == null) {
                    instance = new BitmapLruCache();
                }
            }
        }
        return instance;
    }

    @Override
    public final Bitmap getBitmap(String key) {
        return (Bitmap) this.get(key);
    }

    @Override
    public final void putBitmap(String key, Bitmap data) {
        Bitmap scaled = scaleBitmapIfNecessary(data);
        if (scaled != null) {
            // The second scaling call returns the bitmap unchanged, because after the first call
            // neither side is 2048 or more.
            this.put(key, scaleBitmapIfNecessary(scaled));
        }
    }

    @Override
    protected int sizeOf(Object key, Object value)
    {
        Bitmap bitmap = (Bitmap) value;
        // For a 1024x1024 bitmap at 4 bytes per pixel this gives 4096 * 1024 / 1024 = 4096 KiB; a
        // bitmap under 1 KiB counts as 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }
}
