/*
 * Shows the bundled gallery photos as a grid of square thumbnails and lets the user open, share or
 * set any photo as wallpaper. Tapping a thumbnail opens the detail screen for that position. A
 * long press builds a context menu whose group id picks the action and whose item id carries the
 * position, which onContextItemSelected reads back. The wallpaper action first checks the storage
 * permission, then runs setPhotoAs. setPhotoAs either streams the asset to WallpaperManager or
 * exports it to public storage and opens an ATTACH_DATA chooser. wallpaperSetPending links
 * setPhotoAs to WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery136123 extends MivorioActivity {

	/**
	 * Static, so every instance of this screen shares it; it is only used by isParentReachable.
	 */
	private static MivorioActivity.ActivityHelper helper = new ActivityHelper();
	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;

	GalleryAdapter adapter;

	/**
	 * -1 marks the color as not yet resolved, and onCreate fills it in once.
	 */
	int customColor = -1;

	private int pendingIndex = -1;
	/**
	 * Fixed when the instance is built; it gates both the context menu entry and every branch of
	 * setPhotoAs.
	 */
	private boolean wallpaperEnabled = !IntentLauncher.isWallpaperBlocked();
	private boolean shareEnabled = true;
	/**
	 * Set to true just before a wallpaper is applied and cleared on failure or by
	 * WallpaperReceiver. This way the success toast appears only for a change this screen started.
	 */
	private boolean wallpaperSetPending = false;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver(); 

	/**
	 * thumbnailSize and spanCount stay 0 until onCreate derives them from the display;
	 * ThumbnailHolder reads thumbnailSize when it sizes each cell.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	/**
	 * 1 selects the grid layout with spacing, 0 or any other value a plain vertical list.
	 */
	private int layoutMode = 1;

	private Uri exportPhoto(int photoIndex, boolean asWallpaper)
	{
		Uri result = null;

		String photoPath = getPhotoPath(photoIndex);
		if (photoPath != "") {
			Uri assetUri = Uri.parse(photoPath);
			if (assetUri != null) {
				String photoFileName = assetUri.getLastPathSegment();
				// The extension keeps its leading dot, so photo.jpg gives .jpg.
				String photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
				if (asWallpaper) {
					if (photoFileName != null && !"".equals(photoFileName)) {
						photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
						photoFileName = "wallpaper"; 
					}
					else {
						photoFileName = "wallpaper";
						photoFileExtension = ".jpg";
					}
				}
				else if (photoFileName == null || "".equals(photoFileName)) {
					photoFileName = "image";
					photoFileExtension = ".jpg";
				}

				File photoDirectory = null;

				// getExternalStoragePublicDirectory only exists from API 8, so older releases
				// build the same Pictures path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					photoDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Railway History Photos & Video");
				}
				else {
					photoDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Railway History Photos & Video");
				}

				if (!photoDirectory.exists()) {
					photoDirectory.mkdirs();
				}

				String photoTargetPath = photoDirectory.getAbsolutePath();
				if (photoTargetPath != null) {
					photoTargetPath = buildUniqueUri(photoTargetPath, photoFileName, photoFileExtension);
				}

				File photoTarget = null;
				if (photoTargetPath != null) {
					result = Uri.parse(photoTargetPath);
					if (result != null) {
						photoTarget = new File(result.getPath());
					}
				}

				if (photoTarget != null) {

					try {
						// openFd only works for assets stored uncompressed in the package;
						// otherwise it throws IOException, which skips the scan broadcast.
						copyAsset(getResources().getAssets().openFd(photoPath), photoTarget);

						// Asks the media scanner to index the new file. If the scan has not
						// produced a row yet, setPhotoAs inserts one itself.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} 
					catch (IOException e) {
						e.printStackTrace();
					}



				}
			}
		}

		return result;
	}

	/**
	 * Prefixes the gallery asset folder to the entry at position in the photo files array;
	 * position must lie inside that array. Callers treat an empty result as no photo.
	 */
	private String getPhotoPath(int position) {

		String[] photoFiles = getResources().getStringArray(R.array.Gallery136123_photo_files);
		return photoFiles[position] != ""?("Gallery136123/gallery_767228_295341_136123/" + photoFiles[position]):"";
	}

	/**
	 * Appends 1, 2 and so on until no file exists with that name. For example, if wallpaper.jpg
	 * and wallpaper1.jpg both exist, the result ends in wallpaper2.jpg.
	 */
	private static String buildUniqueUri(String folderPath, String fileName, String extension)
	{
		String result = fileName + extension;

		File check = new File(folderPath, result);
		int counter = 0;
		while (check.exists()) {
			counter++;
			result = fileName + counter + extension;
			check = new File(folderPath, result);
		}

		return "file://" + folderPath + File.separator + result;
	}

	/**
	 * Streams the asset into dst in 8 KB chunks. It closes both streams in finally and rethrows
	 * any IOException after logging it.
	 */
	private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8 * 1024];		// 8k buffer size

			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * On old releases without chooser support, sets the wallpaper straight from the asset stream.
	 * Otherwise it exports the photo, resolves a MediaStore content Uri for it and lets the user
	 * pick a target app through ATTACH_DATA.
	 */
	private void setPhotoAs(int photoIndex)
	{
		Uri fileUri = null;

		if(wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
				// older devices without chooser support set the wallpaper directly
				String photoPath = getPhotoPath(photoIndex);
				if (photoPath != "") {
					try {
						// Set before setStream, so the WALLPAPER_CHANGED broadcast finds the flag
						// raised and shows the success toast.
						wallpaperSetPending = true;
						InputStream ins;
						ins = getResources().getAssets().open(photoPath);
						WallpaperManager manager = WallpaperManager.getInstance(this);
						manager.setStream(ins);
						ins.close();
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
						Analytics.trackAction("Photo", "Set as wallpaper");
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (wallpaperEnabled) {
				String photoPath = getPhotoPath(photoIndex);
				if (photoPath != "") {
					// wallpaperEnabled is true on this branch, so the export is always named
					// wallpaper plus the original extension.
					fileUri = exportPhoto(photoIndex, wallpaperEnabled);
					File file = new File(fileUri.getPath());
					String filePath = file.getAbsolutePath();

					ContentResolver cr = getContentResolver();
					// Looks up the MediaStore row whose DATA column matches the exported path. A
					// content Uri, unlike a file Uri, can be granted to the receiving app.
					Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
					if (c != null && c.moveToFirst()) {

						int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
						Uri baseUri = Uri.parse("content://media/external/images/media");
						fileUri = Uri.withAppendedPath(baseUri, String.valueOf(id));
					}
					else {
						// If the scan has not indexed the file yet but the copy exists, a new row
						// is inserted. If the file is missing, fileUri becomes null and no chooser
						// is shown.
						if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							fileUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						else {
							fileUri = null;
						}
					}
					if (c != null) c.close();

					if (fileUri != null) {
						// ATTACH_DATA with an image type lets the system offer every handler for
						// setting a picture, such as the wallpaper or a contact photo. The extra
						// mimeType repeats the type for handlers that read it.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(fileUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chosen app run in its own task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						Analytics.trackEvent("Photo", "Set picture as", photoPath);
						Analytics.trackAction("Photo", "Set picture as");

						try {
							startActivity(chooserIntent);
						} catch(ActivityNotFoundException exc) {
							if (WallpaperSupport.hasAlternative()) {
								WallpaperSupport.showAlternative(this);
							}
							else {
								try {
									if (photoPath != "") {
										try {
											wallpaperSetPending = true;
											InputStream ins;
											ins = getResources().getAssets().open(photoPath);
											WallpaperManager manager = WallpaperManager.getInstance(this);
											manager.setStream(ins);
											ins.close();
											getActivityTitleForAnalytics();
											Analytics.trackEvent("Photo", "Set as wallpaper", photoPath);
											Analytics.trackAction("Photo", "Set as wallpaper");
										} catch (IOException e) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException exc1) {

								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery136123_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {

		return helper.isParentReachable(this,"material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	int pendingRequestCode;
	private int selectedPosition;

	/**
	 * Group id selects the action: Menu.FIRST for wallpaper, 3 for share, and 2 is accepted but
	 * does nothing. Any other group, or a NO_POSITION item id, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		boolean result = true;

		int position = menuItem.getItemId();

		if (position != RecyclerView.NO_POSITION) {
			switch(menuItem.getGroupId()) {
			case Menu.FIRST:
				if (wallpaperEnabled) {
					// Request code 2 must match case 2 in onRequestPermissionsResult, and
					// selectedPosition keeps the photo for that callback.
					pendingRequestCode = 2;
					selectedPosition = position;
					// The item id carries the adapter position, not a menu constant.
					if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery136123.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When the user has denied the permission before, a dialog explains why.
						// Only its positive button sends the request; cancel drops the action.
						if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery136123.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

								public final void onClick(DialogInterface dialog, int which) 
								{
									switch (which)
									{
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery136123.this,
												new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												pendingRequestCode);
										break;

									default:
										break;
									}
								}
							};

							new android.support.v7.app.AlertDialog.Builder(Gallery136123.this)
							.setMessage(message)
							.setPositiveButton(android.R.string.ok, dialogClickListener)
							.setNegativeButton(android.R.string.cancel, dialogClickListener)
							.create().show();
						} else {
							// No explanation needed, we can request the permission.

							ActivityCompat.requestPermissions(Gallery136123.this,
									new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
									2);
						}
					}
					else {
						// Permission is already held, so the photo is set at once.
						setPhotoAs(selectedPosition);
					}
				}
				break;

			case 2:
				break;

			case 3:
				if (shareEnabled) {
					Intent shareIntent = null;

					if (shareEnabled) {
						// Shares through the app's asset provider by appending the asset path to
						// its authority Uri; the type is always image/jpeg.
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String photoPath = getPhotoPath(position);
						if (photoPath != "") {
							shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev295341.app767228.provider.FileAssetProvider/" + photoPath));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						}
						else {
							shareIntent = null;
						}
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			default:
				result = super.onContextItemSelected(menuItem);
			}
		}
		else {
			result = super.onContextItemSelected(menuItem);
		}

		return result;
	}

	/**
	 * Registers the wallpaper receiver, then sizes the grid so whole square cells fill the display
	 * width exactly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		if (customColor == -1) {
			customColor = WindowColorHelper.getWindowColor(this);
		}

		setToolbarTitle(R.string.Gallery136123_activity_title);

		recyclerView = findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// Example at 1000x1500: min(333, 500) = 333 and 1000 / 333 = 3, but 3.003 exceeds 3,
			// so spanCount becomes 4 and cells are 1000 / 4 = 250. At 1080x1920 the division is
			// exact and gives 3 columns of 360.
			thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
			spanCount = display.getWidth() / thumbnailSize;
			if (spanCount < (double)display.getWidth()/thumbnailSize)
			{
				spanCount++;
			}

			thumbnailSize = display.getWidth() / spanCount;

			// use this setting to improve performance if you know that changes
			// in content do not change the layout size of the RecyclerView
			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
			case 0: {
				// use a linear layout manager
				layoutManager = new LinearLayoutManager(this);
				break;
			}

			case 1: {
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			}

			default: {
				layoutManager = new LinearLayoutManager(this);
			}
			}

			recyclerView.setLayoutManager(layoutManager);

			adapter = new GalleryAdapter(this);

			if (layoutMode == 1) {
				// Spacing is only added to the grid, not to the list layout.
				recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);

		}

		LinearLayout wrapper = findViewById(R.id.contentAdLayout);
		AdLoader.load(this, wrapper);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate; onReceive cannot run after this.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Request code 2 continues the wallpaper action for selectedPosition only when the first
	 * result is granted. A denied or cancelled request returns without feedback.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				setPhotoAs(selectedPosition);

			}
			return;
		}

		default: {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * Item count comes from the thumbnail index array, while actions look up the full photo array
	 * by the same position, so both arrays must list photos in the same order.
	 */
	public final class GalleryAdapter extends RecyclerView.Adapter {
		private Context context;
		private final LayoutInflater inflater;
		private ViewerSettings imageLoader = null;

		/**
		 * These initializers run before the constructor body and read resources through the
		 * enclosing activity.
		 */
		int photoIndexFilesRes = R.array.Gallery136123_photo_index_files;
		Resources resources = Gallery136123.this.getResources();
		String[] photoIndexFiles = resources.getStringArray(photoIndexFilesRes);

		public GalleryAdapter(Context context) {

			this.context = context;
			inflater = LayoutInflater.from(context);

			imageLoader = ViewerSettings.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoIndexFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) viewHolder;

			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				{
					// The view is tagged with the path before loading, and the callback gets both
					// the view and the path. When the loader returns a drawable at once, it is
					// shown directly and the tag is cleared.
					String path = "Gallery136123/gallery_767228_295341_136123/" + photoIndexFiles[position];

					TaggedImageCallback callback = new TaggedImageCallback(thumbnailHolder.thumbnail, path);
					thumbnailHolder.thumbnail.setTag(path);

					BitmapDrawable result = imageLoader.loadThumbnail(path, callback);
					if (result != null) {
						thumbnailHolder.thumbnail.setImageDrawable(result);
						thumbnailHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailHolder(v);
		}

		/**
		 * Provide a reference to the views for each data item
		 */
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			/**
			 * Every cell gets the click listener, but the context menu only when at least one
			 * action is enabled. The thumbnail is forced to a square of thumbnailSize.
			 */
			public ThumbnailHolder(View itemView) {
				super(itemView);

				itemView.setOnClickListener(this);

				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}


				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}

			@Override
			public final void onClick(View view) {
				// Loads the detail screen by class name and passes the position as index_position
				// with CLEAR_TOP. If the class is absent, the click does nothing.
				int position = getAdapterPosition();

				try {
					Class cls = Class.forName("com.mivorio.dev295341.app767228.Gallery136123_Content");
					Intent intent = new Intent(Gallery136123.this, cls);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					ActivityLauncher.start(Gallery136123.this, intent);
				} catch (ClassNotFoundException ex) {

				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// Group ids encode the action and item ids the adapter position;
				// onContextItemSelected decodes both.
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if (wallpaperEnabled) {
					menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, Menu.NONE, R.string.photo_context_menu_share);
				}
			}
		}
	}
	
	/**
	 * Receives every wallpaper change while this screen exists, but only shows the toast and
	 * clears the flag when this screen raised wallpaperSetPending.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}
}
