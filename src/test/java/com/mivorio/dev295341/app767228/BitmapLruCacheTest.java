/*
 * Tests of BitmapLruCache's shared instance and its downscaling. A bitmap with a side of 2048 or
 * more comes back 1024 x 1024; smaller ones pass through as the same object.
 */
package com.mivorio.dev295341.app767228;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BitmapLruCacheTest {

    @Test
    public void sharedCacheKeepsLargeBitmapsAt1024() {
        BitmapLruCache cache = BitmapLruCache.getInstance();
        assertSame(cache, BitmapLruCache.getInstance());
        cache.putBitmap("wide", Bitmap.createBitmap(3000, 100, Bitmap.Config.ARGB_8888));
        Bitmap kept = BitmapLruCache.getInstance().getBitmap("wide");
        // 3000 x 100 comes back 1024 x 1024, so the stored bitmap was scaled to a square and did
        // not keep its aspect ratio.
        assertEquals(1024, kept.getWidth());
        assertEquals(1024, kept.getHeight());
    }

    @Test
    public void scalesFromASideOf2048() {
        Bitmap below = Bitmap.createBitmap(2047, 2047, Bitmap.Config.ARGB_8888);
        // 2047 is under the limit, so the very same object is returned.
        assertSame(below, BitmapLruCache.scaleBitmapIfNecessary(below));
        Bitmap tall = BitmapLruCache.scaleBitmapIfNecessary(Bitmap.createBitmap(10, 2048, Bitmap.Config.ARGB_8888));
        assertEquals(1024, tall.getWidth());
        assertEquals(1024, tall.getHeight());
    }
}
