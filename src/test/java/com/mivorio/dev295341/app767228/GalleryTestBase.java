package com.mivorio.dev295341.app767228;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Shared steps of the gallery tests. The screens' set-as path (copy to Pictures, look the copy up
 * in MediaStore by _data, else insert it with _data) is written for a file-path media store:
 * Robolectric's FakeMediaProvider refuses _data and never indexes a written file, so the screen
 * tests run without it, as Robolectric's switch robolectric.installFakeMediaProvider allows.
 */
abstract class GalleryTestBase {
	static final String PHOTOS = "Gallery136123/gallery_767228_295341_136123/";
	static final String SHARE_AUTHORITY = "com.mivorio.dev295341.app767228.provider.FileAssetProvider";

	@BeforeClass
	public static void useFilePathMediaStore() {
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	@AfterClass
	public static void restoreMediaStore() {
		System.clearProperty("robolectric.installFakeMediaProvider");
	}

	/** Lets the loader threads work and the main looper deliver until done() holds. */
	static void waitUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.call()) throw new AssertionError("timed out");
	}

	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** The intent a chooser wraps, after checking it is one. */
	static Intent chosen(Intent chooser) {
		if (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) throw new AssertionError(chooser.toString());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
