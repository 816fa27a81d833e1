/*
 * Shows the gallery's photos in a swipeable pager, with one PhotoViewerFragment per entry of the
 * Gallery136123_photo_files array, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. onCreate builds the PhotoPagerAdapter, attaches this activity as the page
 * listener and jumps to the intent's index_position extra. Caption state lives in captionsShown,
 * is saved across recreation under CaptionState, and reaches the fragments through
 * updatePhotoFragment and the adapter's weak fragment map. The wallpaper flow runs through
 * setWallpaperWithPermission, then setPhotoAsWallpaper, and wallpaperPending links a direct
 * wallpaper write to the WALLPAPER_CHANGED receiver's success toast.
 */
package com.mivorio.dev295341.app767228;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery136123_Content extends MivorioActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Whether captions are visible; getItem passes it to each new fragment, and the captions menu
	 * item flips it.
	 */
	private boolean captionsShown;
	/**
	 * Gates the jump to the intent's index_position in onCreate.
	 */
	private boolean restoreIndexFromIntent = true;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
	 * the activity.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Static, so one helper is shared by every instance of this activity; here it only answers
	 * isParentReachable.
	 */
	private static ActivityHelper activityHelper = new ActivityHelper();
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int currentPosition = -1;
	/**
	 * Set to 2 before each storage permission request; onRequestPermissionsResult matches the same
	 * literal 2 to resume the wallpaper flow.
	 */
	private int permissionRequestCode;
	/**
	 * Read once at construction; when false, the wallpaper menu and context items are removed and
	 * setPhotoAsWallpaper does nothing.
	 */
	private boolean canSetWallpaper = !IntentLauncher.isWallpaperBlocked();
	private boolean canShare = true;
	private boolean captionsAvailable = true;
	
	/**
	 * Set just before a direct WallpaperManager write, so the receiver toasts only for changes
	 * started here; cleared on failure or after the toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Filled in onCreate before the adapter is attached, so fragments built by getItem receive it.
	 */
	private ViewerSettings viewerSettings = null;
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery136123_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
    @Override
	protected void onPause() {
        super.onPause();
        
    }
	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}
	
	@Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and leaves any other style as
        // it is; for example, UnpinnedNoImage becomes PinnedNoImage.
        int detailOverridesResId = super.getDetailOverridesResId();

        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Gallery136123_activity_title);

		// A saved CaptionState wins, and a bundle without the key reads as true; a fresh start
		// shows captions whenever they are available.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsShown = captionsAvailable;
		}

		viewerSettings = ViewerSettings.getInstance(this);

		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Pairs with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, wallpaperChangeFilter);

		pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

		pager = findViewById(R.id.pager);

		// Converts 16dp to pixels for the gap between pages; at a display density of 2.0 this
		// gives 32 px.
		int pixelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, this.getResources().getDisplayMetrics());
		pager.setPageMargin(pixelMargin);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(Gallery136123_Content.this);
		if (restoreIndexFromIntent) {
			Intent currIntent = getIntent();
			Bundle extras = currIntent.getExtras();
			int index = -1;
			if (extras != null) {
				// A missing extras bundle or key leaves index at -1, and the pager then stays on
				// its first page.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}

		AdLoader.load(this, findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.UP);
	}
	
	/**
	 * Copies the specified photo from assets into the shared Pictures folder and asks the
	 * media scanner to pick it up. Returns a file uri pointing to the new photo copy.
	 *
	 * @param photoIndex
	 *            Index of the photo in the gallery.
	 * @param asWallpaper
	 *            Whether the copy is named as a wallpaper.
	 * @return Uri of photo in shared Pictures folder
	 */
	private Uri copyPhotoToPictures(int photoIndex, boolean asWallpaper)
	{
		Uri uri = null;
		File photoCopy = null;

		String assetPath = getPhotoPath(photoIndex);

		if (assetPath != "")
		{
			uri = Uri.parse(assetPath);

			if (uri != null)
			{
				String srcAssetName = uri.getLastPathSegment();
				// The extension keeps its leading dot; for example, a12.jpg yields .jpg.
				String assetExtension = srcAssetName.substring(srcAssetName.lastIndexOf("."));
				String fileName;
				String photoTitle = "image";

				if (asWallpaper) {
					photoTitle = "wallpaper";
				}

				// Wallpaper copies get the fixed base name plus the asset's extension; other
				// copies use the asset's own file name as the base.
				if ((srcAssetName == null) || "".equals(srcAssetName))
				{
					fileName = photoTitle;
					assetExtension = ".jpg";
				}
				else
				{

					if (asWallpaper)
					{
						fileName = photoTitle;
						assetExtension = srcAssetName.substring(srcAssetName.lastIndexOf("."));
					}
					else
					{
						fileName = srcAssetName;
					}
				}
                // Newer platforms put the subfolder under the public Pictures directory; older
                // ones build the same Pictures path under the external storage root by hand.
                String photoDirName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    photoDirName = File.separator + "Railway History Photos & Video";
                else
                    photoDirName = File.separator + "Pictures" + File.separator + "Railway History Photos & Video";

                File outDir;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoDirName);
                else
                    outDir = new File(Environment.getExternalStorageDirectory() + photoDirName);

                // If the folder cannot be created, opening the output in copyAsset throws an
                // IOException, which the catch below logs.
                if (!outDir.exists())
					outDir.mkdirs();

				String outPath = Gallery136123_Content.uniqueFileUri(outDir.getAbsolutePath(), fileName, assetExtension);
				uri = Uri.parse(outPath);

                if (uri != null)
                    photoCopy = new File(uri.getPath());

				if (photoCopy != null)
				{
					try
					{
						AssetFileDescriptor assetDesc = this.getResources().getAssets().openFd(assetPath);
						copyAsset(assetDesc, photoCopy);

						// Asks the media scanner to index the copy; the broadcast is handled
						// asynchronously, so a MediaStore query made right after may not yet find
						// the row.
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						mediaScanIntent.setData(uri);
						this.sendBroadcast(mediaScanIntent);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			} 
		}
		// Returns null when there is no photo for the index; otherwise returns the file uri of the
		// target, even if the copy failed.
		return uri;
	}
	
	private static String uniqueFileUri(String directory, String fileName, String extWithDot)
	{
		File f = new File(directory, fileName + extWithDot);

		if (!f.exists()) return "file://" + directory + File.separator + fileName + extWithDot;

		int suffix = 0;

		do
		{
			f = new File(directory, fileName + String.valueOf(++suffix) + extWithDot);
		}
		while (f.exists());
		return "file://" + directory + File.separator + fileName + String.valueOf(suffix) + extWithDot;
	}
	
	/**
	 * Sets the current photo as wallpaper, asking for the storage permission first when it
	 * has not been granted yet.
	 */
	private void setWallpaperWithPermission()
	{
		// Must match the case label in onRequestPermissionsResult, which retries
		// setPhotoAsWallpaper after a grant.
		permissionRequestCode = 2;

		if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED)
		{

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.

				String explanation = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						switch (whichButton)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// user can press the positive button (BUTTON1) to grant the
								// permission (after reading the app's explanation)
								ActivityCompat.requestPermissions(Gallery136123_Content.this,
										new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// they will be allowed to press the negative button (BUTTON2) but
								// it won't do anything.
								break;
						}
					}
				};

				// Cancel sends no request, so nothing happens until the user picks the wallpaper
				// action again.
				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(explanation)
						.setPositiveButton(android.R.string.ok, dialogClickListener)
						.setNegativeButton(android.R.string.cancel, dialogClickListener);

				android.support.v7.app.AlertDialog dialog = builder.create();
				dialog.show();

			}
			else
			{
				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
			}
		}
		else
		{
			// The permission is already held, so set the page that is shown now.
			setPhotoAsWallpaper(pager.getCurrentItem());
		}
	}
	
	/**
	 * Updates the PhotoViewerFragment at the specified position to add/remove caption.
	 *
	 * @param position
	 *            Position of the viewer fragment
	 * @param captionsShown
	 *            Whether captions are enabled
	 * @param isFinal
	 *            Whether this is the final change (true) or an intermediate adjacent update
	 *            (false)
	 */
	private void updatePhotoFragment(int position, final boolean captionsShown,
			final boolean isFinal)
	{
		// Out-of-range positions are ignored, which lets onPageScrolled pass position + 1 while on
		// the last page.
		if ((position >= 0) && (position < pagerAdapter.getCount()))
		{
			// The support adapter's instantiateItem returns the existing fragment for the position
			// or builds one through getItem; the override also refreshes its fragmentRefs entry.
			PhotoViewerFragment current = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (current != null)
			{
				current.updateCaption(captionsShown, isFinal);
			}
		}
	}
	
	/**
	 * Streams the asset into targetFile through an 8 KB buffer until read returns -1, truncating
	 * any existing file; I/O errors are logged and rethrown to the caller, and the streams are
	 * closed in finally.
	 */
	private static void copyAsset(AssetFileDescriptor asset, File targetFile) throws IOException
	{
		InputStream inStream = null;
		OutputStream outStream = null;

		try
		{
			byte[] buffer = new byte[8192];
			inStream = new BufferedInputStream(asset.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(targetFile));

			while (true)
			{
				int read = inStream.read(buffer);

				if (read == -1) break;
				// Only the bytes actually read are written, so the last partial block is exact; a
				// 20000-byte asset is written as 8192, 8192 and 3616.
				outStream.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{

			try
			{
				if (inStream != null) inStream.close();
				if (outStream != null) outStream.close();
			}

			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (canSetWallpaper)
		{
			// Group ids carry the action, 1 for wallpaper and 3 for share, and
			// onContextItemSelected switches on these same group ids.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (canShare)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean handled = false;

		int currentPhotoIndex = pager.getCurrentItem();

		if (currentPhotoIndex != -1)
		{
			Intent intent;
			// Group 2 is consumed with no action; unknown groups go to the superclass below.
			switch (item.getGroupId())
			{
				case 1:
					if (canSetWallpaper)
						setWallpaperWithPermission();
					handled = true;
					break;
				case 2:
					handled = true;
					break;
				case 3:
					if (canShare)
					{
						intent = createShareIntent(currentPhotoIndex);

						if (intent != null) startActivity(intent);
					}
					handled = true;
				default:
					break;
			}
		}

		if (!handled)
			handled = super.onContextItemSelected(item);

		return handled;
	}
	
	/**
	 * Wraps an image/jpeg ACTION_SEND in a chooser; the stream is a content uri formed from the
	 * app's provider authority plus the asset path from getPhotoPath. Returns null when sharing is
	 * off or the index has no photo.
	 */
	private Intent createShareIntent(int photoIndex)
	{
		Intent intent = null;
		Intent shareIntent = null;
		Uri shareImageUri = null;

		if (canShare)
		{
				shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");

				String photoPath = getPhotoPath(photoIndex);

				if (photoPath != "")
				{
					String scheme = "content://";
					String authority = "com.mivorio.dev295341.app767228.provider.FileAssetProvider";

					shareImageUri = Uri.parse(scheme + authority + "/" + photoPath);
					shareIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);

				}
				else
				{
					shareIntent = null;
				}
		}

		if (shareIntent != null)
		{
			intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return intent;
	}	
		
	/**
	 * Maps a page index to its asset path; for example, index 0 with the entry a.jpg gives
	 * Gallery136123/gallery_767228_295341_136123/a.jpg. An index outside the array gives the empty
	 * result that callers test for.
	 */
	private String getPhotoPath(int photoIndex)
	{
		String photoPath = "";
		Resources resources = this.getResources();
		String[] photoFiles = resources.getStringArray(R.array.Gallery136123_photo_files);

		if (photoIndex >= 0 && photoIndex < photoFiles.length && photoFiles[photoIndex] != "")
		{
			photoPath = "Gallery136123/gallery_767228_295341_136123/" + photoFiles[photoIndex];
		}

		return photoPath;
	}		
		
	/**
	 * Before Gingerbread, unless WallpaperSupport asks for a chooser, the asset stream goes
	 * straight into WallpaperManager; otherwise the asset is copied to Pictures, resolved to a
	 * MediaStore uri and offered through an ATTACH_DATA chooser.
	 */
	private void setPhotoAsWallpaper(int photoIndex)
	{
		if (canSetWallpaper)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser())
			{
				String photo = getPhotoPath(photoIndex);
				if (photo != "")
				{
					try
					{
						// Set before setStream so that the WALLPAPER_CHANGED broadcast that
						// follows shows the success toast.
						wallpaperPending = true;
						InputStream wallpaperStream = this.getResources().getAssets().open(photo);
						WallpaperManager.getInstance(this).setStream(wallpaperStream);
						wallpaperStream.close();

						getActivityTitleForAnalytics();
						Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photo);
						Analytics.trackAction(getActivityTypeForAnalytics(), "Set as wallpaper");

					}

					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				if (canSetWallpaper)
				{
					String photo = getPhotoPath(photoIndex);
					if (photo != "")
					{

						Uri photoSelectionUri = null;
						Uri mediaUri = null;

						//use Pictures folder
						photoSelectionUri = copyPhotoToPictures(photoIndex, canSetWallpaper);

						File img = new File(photoSelectionUri.getPath());

						String imgPath = img.getAbsolutePath();
						ContentResolver resolver = this.getContentResolver();

						String[] mediaProjection = new String[1];
						mediaProjection[0] = MediaStore.Images.ImageColumns._ID;

						// Looks up the MediaStore row whose DATA column equals the copy's absolute
						// path, to get its _ID.
						Cursor foundImage = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								mediaProjection, MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {imgPath}, null);

						int uniqueId = 0;

						if ((foundImage != null) && foundImage.moveToFirst())
						{
							int column_index = foundImage.getColumnIndex(MediaStore.Images.ImageColumns._ID);
							uniqueId = foundImage.getInt(column_index);

							// Builds the item's content uri by appending the id; an id of 42 gives
							// EXTERNAL_CONTENT_URI/42.
							photoSelectionUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(uniqueId));
							mediaUri = photoSelectionUri;

						}
						else if (img.exists())
						{
							// No row yet, for example while the scan is still pending: insert one
							// for the file so there is a content uri to hand out.
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imgPath);
							mediaUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}

						if (foundImage != null)
						{
							foundImage.close();
						}

						if (mediaUri != null)
						{
							Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
							i.setDataAndType(mediaUri, "image/*");
							i.putExtra("mimeType", "image/*");
							// The grant flags let the app the user picks open the MediaStore uri.
							i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

							Intent chooser = Intent.createChooser(i, getString(R.string.set_as_chooser_title));
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							getActivityTitleForAnalytics();
							Analytics.trackEvent(getActivityTypeForAnalytics(), "Set picture as", photo);
							Analytics.trackAction(getActivityTypeForAnalytics(), "Set picture as");

							try
							{

								startActivity(chooser);
							}

							catch (ActivityNotFoundException e)
							{
									// When no app accepts ATTACH_DATA, use WallpaperSupport's
									// alternative if it offers one; otherwise write the asset
									// directly, as on the old-platform path.
									if (WallpaperSupport.hasAlternative())
									{
										WallpaperSupport.showAlternative(this);
									}
									else
									{
										try
										{
											
											if (photo != "")
											{
												wallpaperPending = true;
												InputStream wallpaperStream = this.getResources().getAssets().open(photo);
												WallpaperManager.getInstance(Gallery136123_Content.this).setStream(wallpaperStream);
												wallpaperStream.close();

												getActivityTitleForAnalytics();
												Analytics.trackEvent(getActivityTypeForAnalytics(), "Set as wallpaper", photo);
												Analytics.trackAction(getActivityTypeForAnalytics(), "Set as wallpaper");

											}

										}
										catch (NullPointerException ignored)
										{}
										catch (IOException ioException)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
							}
						}

					}
				}
			}
		}
	}	

	/**
	 * Gets every WALLPAPER_CHANGED broadcast while registered, but toasts only when
	 * wallpaperPending marks a change started here; it then clears the flag, so later changes stay
	 * silent.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only display toast message if we originated the wallpaper setting
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults)
	{
		// Code 2 is the wallpaper request: a grant retries with the page shown now, and a denial
		// or an empty result does nothing. Other codes go to the superclass.
		switch (requestCode)
		{
			case 2:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					setPhotoAsWallpaper(pager.getCurrentItem());
				}

			}
			break;
			default:
			{
				super.onRequestPermissionsResult(requestCode,
						permissions, grantResults);
			}
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Without this, the receiver registered in onCreate would leak past the activity.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// Uses the same key and default as onCreate, and sets captionsShown before the superclass
		// restores the view state.
		if (savedInstanceState != null)
		{
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState)
	{
		super.onSaveInstanceState(savedState);
		// Lets onCreate and onRestoreInstanceState bring back the caption toggle after recreation.
		if (savedState != null) savedState.putBoolean("CaptionState", captionsShown);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			// Items from the menu resource are removed when their feature is off, so the wallpaper
			// and captions entries appear only when usable.
			if (!captionsAvailable)
			{
				menu.removeItem(R.id.captions);
			}

			if (!canSetWallpaper)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		// Share is added in code rather than in the menu resource, and is always shown as a
		// toolbar action with an icon.
		if (canShare)
		{
			// Item, show it as an action.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.captions:
			{
				// Toggle, then push the new value: the current page gets a final update and every
				// other live fragment an intermediate one, while pages built later read
				// captionsShown in getItem.
				captionsShown = !captionsShown;

				int currentItem = pager.getCurrentItem();

				updatePhotoFragment(currentItem, captionsShown, true);

				for (int i = 0; i < pagerAdapter.getCount(); i++)
				{
					WeakReference<android.support.v4.app.Fragment> photoFragmentRef = pagerAdapter.fragmentRefs.get(i);
					// Missing or cleared references are skipped; those fragments are gone and are
					// rebuilt later with the current flag.
					PhotoViewerFragment photoFragment = (PhotoViewerFragment) ((photoFragmentRef != null) ? photoFragmentRef.get() : null);
					if ((i != currentItem) && (photoFragment != null))
					{
						photoFragment.updateCaption(captionsShown, false);
					}
				}

				handled = true;
			}
			break;
			case R.id.set_as_wallpaper:
			{
				setWallpaperWithPermission();
				handled = true;
			}
			break;
			case R.id.share:
			{
				Intent intent1 = createShareIntent(pager.getCurrentItem());
				startActivity(intent1);
				handled = true;
			}
			break;
			default:
				break;
		}

		if (!handled) handled = super.onOptionsItemSelected(item);

		return handled;
	}
	
	@Override
	public void onPageScrollStateChanged(int state)
	{
	}
	
	/**
	 * While dragging, the page at position and the one to its right both track captionsShown;
	 * dragging from page 3 toward page 4 updates 3 and 4.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		updatePhotoFragment(position, captionsShown, false);

		updatePhotoFragment(position + 1, captionsShown, false);
	}
	
	@Override
	public void onPageSelected(final int position)
	{
		pager.pageState = null;
		updatePhotoFragment(position, captionsShown, false);
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Builds one PhotoViewerFragment per photo file and keeps weak references to live fragments by
	 * position, so the activity can reach them for caption changes without holding destroyed
	 * pages.
	 */
	public final class PhotoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter
	{
		/**
		 * Keyed by page position; instantiateItem replaces an entry, and destroyItem clears the
		 * reference but leaves the key in the map.
		 */
		Map<Integer, WeakReference<android.support.v4.app.Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<android.support.v4.app.Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			Resources resources = getResources();
			// The page count is the length of the photo_files array, which is read again on each
			// call.
			return resources.getStringArray(R.array.Gallery136123_photo_files).length;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int pos)
		{
			android.support.v4.app.Fragment result = null;

			Resources resources = getResources();
			if (resources != null)
			{
				String[] photoFiles = resources.getStringArray(R.array.Gallery136123_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery136123_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery136123_photo_captions);

				// The three arrays are indexed by the same position, so the titles and captions
				// arrays need at least as many entries as the files array.
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
				{
					String photoFile = "Gallery136123/gallery_767228_295341_136123/" + photoFiles[pos];

					String photoTitle = photoTitles[pos];
					String photoCaption = photoCaptions[pos];

					// The fragment takes the caption flag as it is at creation time; later changes
					// arrive through updateCaption.
					result = PhotoViewerFragment.newInstance(photoFile, photoTitle, photoCaption, captionsShown, viewerSettings);
				}
			}

			return result;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<android.support.v4.app.Fragment> photoFragmentRef = fragmentRefs.get(position);

			if (photoFragmentRef != null)
			{
				photoFragmentRef.clear();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			Object result = super.instantiateItem(container, position);
			if (result != null)
			{
				PhotoViewerFragment photoFragment = (PhotoViewerFragment) result;
				WeakReference<android.support.v4.app.Fragment> photoFragmentRef = fragmentRefs.get(position);

				if (photoFragmentRef != null)
				{
					photoFragmentRef.clear();
				}

				// Any earlier reference for this position is cleared first, so the map holds only
				// the fragment most recently returned.
				fragmentRefs.put(position, new WeakReference<android.support.v4.app.Fragment>(photoFragment));
			}
			return result;
		}
	}
}
