/*
 * Exercises the photo viewer activity that starts from an index_position extra. It covers the
 * ViewPager of photo pages, the captions toggle, the wallpaper and share actions from the menu or
 * from a long press, and the receiver for wallpaper-changed broadcasts. Pages are reached through
 * the pager adapter's fragmentRefs, a map of weak references from position to fragment, so only
 * pages the pager still holds are inspected. The controller field keeps the ActivityController, so
 * a test can recreate the activity and then read the new instance.
 */
package com.mivorio.dev295341.app767228;

import static com.mivorio.dev295341.app767228.GalleryTestBase.PHOTOS;
import static com.mivorio.dev295341.app767228.GalleryTestBase.chosen;
import static com.mivorio.dev295341.app767228.GalleryTestBase.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Gallery viewer, its captions state and the wallpaper-changed toast. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest extends GalleryTestBase {
	private Application app;
	/**
	 * This is set by open() so that a test can call recreate(), after which controller.get()
	 * returns the new activity.
	 */
	private ActivityController<Gallery136123_Content> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	private Gallery136123_Content open(int index) {
		// index_position picks the starting page, the same extra the grid sets on a tap.
		Intent intent = new Intent(app, Gallery136123_Content.class).putExtra("index_position", index);
		controller = Robolectric.buildActivity(Gallery136123_Content.class, intent).setup();
		return controller.get();
	}

	private static View page(Gallery136123_Content viewer, int position) {
		// get(position) yields null when the pager holds no fragment for that position, so this
		// throws for pages that were dropped or never created.
		return viewer.pagerAdapter.fragmentRefs.get(position).get().getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Caption panels of the pages the pager holds now. */
	private static List<View> liveCaptionPanels(Gallery136123_Content viewer) {
		List<View> panels = new ArrayList<>();
		// A weak reference may be cleared and a fragment may have no view yet, so both are checked
		// before the panel is read.
		for (WeakReference<Fragment> ref : viewer.pagerAdapter.fragmentRefs.values()) {
			if (ref.get() != null && ref.get().getView() != null) panels.add(ref.get().getView().findViewById(R.id.photo_caption_panel));
		}
		return panels;
	}

	private static void assertCaptions(Gallery136123_Content viewer, int visibility) {
		List<View> panels = liveCaptionPanels(viewer);
		// Opening at index 1 with the default offscreen limit of one keeps pages 0, 1 and 2 alive,
		// so all three panels must be found.
		assertEquals(3, panels.size());
		for (View panel : panels) assertEquals(visibility, panel.getVisibility());
	}

	@Test
	public void pagesFromIndexPositionWithTitleAndCaption() throws Exception {
		Gallery136123_Content viewer = open(2);
		// The pager starts on the requested index rather than on 0.
		assertEquals(2, viewer.pager.getCurrentItem());
		View page = page(viewer, 2);
		assertEquals("Blue photo", text(page, R.id.photo_title));
		assertEquals("A plain blue placeholder", text(page, R.id.photo_caption));
		ImageView photo = (ImageView) page.findViewById(R.id.photo);
		// The full photo decodes asynchronously, and its width of 320 against the grid's 96 shows
		// that the viewer decodes at a larger size.
		waitUntil(() -> photo.getDrawable() != null);
		assertEquals(320, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());

		// Passing false turns off smooth scrolling, so after one idle page 0 exists even though a
		// pager opened at 2 did not hold it.
		viewer.pager.setCurrentItem(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Red photo", text(page(viewer, 0), R.id.photo_title));
	}

	@Test
	public void captionsItemHidesAndShowsThemOnEveryLivePage() {
		Gallery136123_Content viewer = open(1);
		// Each click on the item flips the captions: the first click hides them on every live page
		// and the second shows them again.
		shadowOf(viewer).clickMenuItem(R.id.captions);
		assertCaptions(viewer, View.GONE);
		shadowOf(viewer).clickMenuItem(R.id.captions);
		assertCaptions(viewer, View.VISIBLE);
	}

	@Test
	public void setsTheShownPhotoAsWallpaperAndSharesIt() {
		// Granting storage up front lets the wallpaper item act without a permission request.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery136123_Content viewer = open(1);
		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		assertEquals(Intent.ACTION_ATTACH_DATA, chosen(shadowOf(app).getNextStartedActivity()).getAction());

		shadowOf(viewer).clickMenuItem(R.id.share);
		Intent send = chosen(shadowOf(app).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Share acts on the page being shown, index 1, which is photo_02.
		assertEquals("/" + PHOTOS + "photo_02.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

		// A long press on the photo offers the same two actions.
		assertTrue(page(viewer, 1).findViewById(R.id.photo).performLongClick());
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The long-press menu lists wallpaper at 0 and share at 1, the same order as the grid's
		// menu.
		assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getListView().getAdapter().getItem(0).toString());
		assertEquals(app.getString(R.string.photo_context_menu_share), menu.getListView().getAdapter().getItem(1).toString());
		shadowOf(menu).clickOnItem(1);
		// Sharing from the long press must produce the same stream URI as the share menu item.
		assertEquals(send.getParcelableExtra(Intent.EXTRA_STREAM), chosen(shadowOf(app).getNextStartedActivity()).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void captionsStateIsKeptAcrossRecreation() {
		Gallery136123_Content viewer = open(1);
		shadowOf(viewer).clickMenuItem(R.id.captions);
		// Recreation destroys the activity and builds a new one, and the hidden-captions state
		// must come back in the new instance.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// The viewer destroyed by the recreation no longer listens for wallpaper changes.
		assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_WALLPAPER_CHANGED)).size());
		// The new activity's pages must start with their captions hidden.
		assertCaptions(controller.get(), View.GONE);
		// The toggle in the new instance continues from the restored state, so one click shows the
		// captions.
		shadowOf(controller.get()).clickMenuItem(R.id.captions);
		assertCaptions(controller.get(), View.VISIBLE);
	}

	@Test
	public void wallpaperChangedToastOnlyForASetStartedHere() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// No app takes the photo, so the viewer sets the wallpaper itself.
		shadowOf(app).checkActivities(true);
		Gallery136123_Content viewer = open(0);
		// A wallpaper change that this viewer did not start must show no toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
		// The shadow WallpaperManager now holds a system bitmap, which shows that the viewer set
		// the wallpaper itself.
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		// The first change broadcast after that set shows the success toast.
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// A further broadcast adds no toast, so one set earns only one toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
