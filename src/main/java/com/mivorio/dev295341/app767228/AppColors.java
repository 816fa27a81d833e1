package com.mivorio.dev295341.app767228;

/**
 * The app's custom accent colour; 0 while none is set, so the lists use the theme's primary colour.
 */
public final class AppColors {
    public static int accentColor = 0;
}
