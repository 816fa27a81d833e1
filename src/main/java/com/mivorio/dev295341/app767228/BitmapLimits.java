package com.mivorio.dev295341.app767228;

/**
 * The largest bitmap the device's hardware canvas can draw, as MaxTextureSizeLinearLayout reads it;
 * 0 until read.
 */
public final class BitmapLimits {
    public static int maxWidth;
    public static int maxHeight;
}
