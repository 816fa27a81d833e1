/*
 * Drives the gallery grid activity under Robolectric: it builds the activity, reaches its
 * RecyclerView cells, and checks thumbnails, tap navigation to the viewer and the long-press menu,
 * whose entries set a photo as wallpaper or share it. The wallpaper entry needs
 * WRITE_EXTERNAL_STORAGE, so tests either grant it up front or walk through the runtime request,
 * the rationale dialog and the result callback. Started intents are popped from the application
 * shadow, chooser wrappers are unwrapped with chosen(), and files are compared byte for byte with
 * read(). Clicks can post work, so the main looper is idled before results are read.
 */
package com.mivorio.dev295341.app767228;

import static com.mivorio.dev295341.app767228.GalleryTestBase.PHOTOS;
import static com.mivorio.dev295341.app767228.GalleryTestBase.SHARE_AUTHORITY;
import static com.mivorio.dev295341.app767228.GalleryTestBase.chosen;
import static com.mivorio.dev295341.app767228.GalleryTestBase.read;
import static com.mivorio.dev295341.app767228.GalleryTestBase.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Gallery index and the storage permission flow of its wallpaper action. */
@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest extends GalleryTestBase {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	private Application app;
	private Gallery136123 activity;
	private RecyclerView recycler;

	@Before
	public void open() {
		app = RuntimeEnvironment.getApplication();
		// setup() runs the activity through create, start, resume and visible, so the view holders
		// for the first positions can be found when tests look them up by adapter position.
		activity = Robolectric.buildActivity(Gallery136123.class).setup().get();
		recycler = (RecyclerView) activity.findViewById(R.id.recycler);
	}

	private ImageView thumbnail(int position) {
		// findViewHolderForAdapterPosition returns null for a position that is not bound, so this
		// works only for cells already laid out; positions 0 to 2 are the three photos.
		return (ImageView) recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
	}

	/** Long-presses the photo's cell and picks entry 0 (set as wallpaper) or 1 (share). */
	private void chooseFromMenu(int position, int entry) {
		recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick();
		// The latest AlertDialog is the menu that the long press just opened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		// Idling runs whatever the click posted on the main thread before the caller reads started
		// activities or permission requests.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void showsAThumbnailPerPhoto() throws Exception {
		// The grid has one item per photo asset, three in all.
		assertEquals(3, recycler.getAdapter().getItemCount());
		// Thumbnails load off the main thread, so waitUntil polls and idles the looper until all
		// three drawables are set.
		waitUntil(() -> thumbnail(0).getDrawable() != null && thumbnail(1).getDrawable() != null && thumbnail(2).getDrawable() != null);
		// A width of 96 shows that the thumbnail is decoded at a reduced size rather than at the
		// photo's full width (the viewer test sees 320).
		assertEquals(96, ((BitmapDrawable) thumbnail(2).getDrawable()).getBitmap().getWidth());
		assertNull(thumbnail(2).getTag());
	}

	@Test
	public void tapOpensTheViewerAtThatPhoto() {
		recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
		// getNextStartedActivity pops the intent, so each later call sees only newer starts.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Gallery136123_Content.class.getName(), started.getComponent().getClassName());
		// index_position carries the tapped adapter position, here 1, and the viewer uses it as
		// its starting page.
		assertEquals(1, started.getIntExtra("index_position", -1));
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void longPressSetsAsWallpaperAndSharesThroughTheProvider() throws Exception {
		// Granting the permission first skips the request flow, so the wallpaper entry acts at
		// once.
		shadowOf(app).grantPermissions(STORAGE);
		chooseFromMenu(0, 0);
		// chosen() fails unless the started intent is a chooser, and it returns the wrapped
		// ATTACH_DATA intent.
		Intent attach = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals("image/*", attach.getType());
		// The attached URI points into MediaStore, not into the share provider that the share
		// entry uses.
		assertEquals(android.provider.MediaStore.AUTHORITY, attach.getData().getAuthority());
		// The copy goes to a fixed file name in a folder under public Pictures, and its bytes must
		// match photo_01, the photo at position 0.
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Railway History Photos & Video/wallpaper.jpg");
		assertArrayEquals(read(app.getAssets().open(PHOTOS + "photo_01.jpg")), read(new java.io.FileInputStream(copy)));

		// Position 2 with entry 1 shares the third photo.
		chooseFromMenu(2, 1);
		Intent send = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(SHARE_AUTHORITY, shared.getAuthority());
		// The shared URI's path is the asset path, so FileAssetProvider can serve exactly that
		// asset back.
		assertEquals("/" + PHOTOS + "photo_03.jpg", shared.getPath());
		assertArrayEquals(read(app.getAssets().open(PHOTOS + "photo_03.jpg")), read(app.getContentResolver().openInputStream(shared)));
	}

	@Test
	public void wallpaperAsksForStorageFirstAndActsOnlyWhenGranted() {
		// Without the permission, the wallpaper entry only requests it and starts no chooser.
		chooseFromMenu(1, 0);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
		// Robolectric also records the request as a started activity with this action, and popping
		// it here leaves the later null check about the result alone.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());

		// A denied result must start nothing.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(app).getNextStartedActivity());

		// A granted result for the same request code runs the wallpaper action that was held back,
		// and that action launches the chooser.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(app).getNextStartedActivity()).getAction());
	}

	@Test
	public void rationaleDialogAsksOnlyAfterOk() {
		// With the rationale flag set, the activity explains the need first instead of requesting
		// at once.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		chooseFromMenu(0, 0);
		android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The negative button closes the explanation without any permission request.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getLastRequestedPermission());

		chooseFromMenu(0, 0);
		dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Only the positive button goes on to the request, which carries request code 2.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNotNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}
}
