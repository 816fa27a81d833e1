/*
 * Checks the content provider that serves bundled gallery assets, going through the application's
 * ContentResolver the way another app would. Each test builds a content URI from the share
 * authority and an asset path. It then asks for the MIME type, queries the openable columns and
 * opens a stream, comparing each result with the bytes read straight from the packaged assets. A
 * present asset must report its name, exact byte length and identical contents. An absent one
 * still yields a row, but with no SIZE column, and opening it must throw FileNotFoundException
 * with a fixed message.
 */
package com.mivorio.dev295341.app767228;

import static com.mivorio.dev295341.app767228.GalleryTestBase.PHOTOS;
import static com.mivorio.dev295341.app767228.GalleryTestBase.SHARE_AUTHORITY;
import static com.mivorio.dev295341.app767228.GalleryTestBase.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

/** FileAssetProvider: another app reads a gallery photo through its content URI. */
@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {
	/**
	 * JUnit makes a new test instance per test method, so each test gets the resolver of the
	 * application Robolectric set up for it.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private static Uri uri(String asset) {
		return Uri.parse("content://" + SHARE_AUTHORITY + "/" + asset);
	}

	@Test
	public void answersTypeNameAndSizeAndOpensThePhoto() throws Exception {
		Uri photo = uri(PHOTOS + "photo_02.jpg");
		// The reference bytes come from AssetManager directly, so the size and content checks
		// compare the provider's output with the packaged file.
		byte[] asset = read(RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + "photo_02.jpg"));
		assertEquals("image/jpeg", resolver.getType(photo));
		// The photo is what the type says: a JPEG file starts with FF D8.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, java.util.Arrays.copyOf(asset, 2));
		// A null projection asks for the provider's default columns, and moveToFirst must succeed
		// before getColumnIndexOrThrow can read the row.
		Cursor cursor = resolver.query(photo, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("photo_02.jpg", cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
		assertEquals(asset.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
		assertArrayEquals(asset, read(resolver.openInputStream(photo)));
	}

	@Test
	public void missingAssetHasNoSizeAndGivesFileNotFoundWithItsMessage() throws Exception {
		Uri missing = uri(PHOTOS + "photo_09.jpg");
		Cursor cursor = resolver.query(missing, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		// getColumnIndex returns -1 for an absent column, so the provider must leave SIZE out for
		// an asset it cannot find rather than report 0.
		assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
		try {
			resolver.openInputStream(missing);
			// fail() is reached only if no exception was thrown, and the expected message embeds
			// the full URI string.
			fail();
		} catch (FileNotFoundException e) {
			assertEquals("Unable to open file " + missing, e.getMessage());
		}
	}
}
