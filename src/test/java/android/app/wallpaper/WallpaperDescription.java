package android.app.wallpaper;

/**
 * Stand-in for an Android 16 class that android-all 15 lacks: Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its fields and methods, so without it WallpaperManager cannot
 * load under sdk 35 (NoClassDefFoundError). Nothing calls it below sdk 36.
 */
public final class WallpaperDescription {
}
