package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.content.Intent;

/**
 * Wallpaper routes besides the "set picture as" chooser of the gallery screens.
 */
public final class WallpaperSupport {

	/**
	 * Whether a device without the chooser (before API 9) still goes through it; such devices
	 * set the wallpaper straight from the asset.
	 */
	public static boolean useChooser() {
		return false;
	}

	/**
	 * True when some app offers the system's wallpaper picker, the way left when no app takes the
	 * photo itself.
	 */
	public static boolean hasAlternative() {
		return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
	}

	public static void showAlternative(Activity activity) {
		activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title)));
	}
}
