/*
 * Plugs photo pages into the shared content pager. The adapter turns each entry row of the base
 * activity's cursor into a PhotoFragment, and the options menu acts on the row under the pager's
 * current item. Wallpaper and saving both resolve that row's URL through getPhotoUrl, fetch it
 * asynchronously through Glide and report the outcome with a short toast. Saving first checks the
 * storage permission on older platforms, and resumes from the permission callback once it is
 * granted.
 */
package com.mivorio.dev295341.app767228;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Detail screen of the photo feed lists: pages through the channel's photos. The extras
 * PHOTO_WALLPAPER, PHOTO_DOWNLOAD and PHOTO_TEXT turn on set-as-wallpaper, saving to Pictures and
 * the title under the photo.
 */
public class RSSPhotoContentActivity extends RSSContentActivity
{
    /**
     * All three flags stay false until readExtras copies them from the launching intent's extras.
     * The menu and the page factory read them afterwards.
     */
    private boolean wallpaperEnabled = false;
    private boolean downloadEnabled = false;
    private boolean textEnabled = false;

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "RSS Photo Content";
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return new String[0];
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    protected void readExtras(Bundle extras)
    {
        wallpaperEnabled = extras.getBoolean("PHOTO_WALLPAPER", false);
        downloadEnabled = extras.getBoolean("PHOTO_DOWNLOAD", false);
        textEnabled = extras.getBoolean("PHOTO_TEXT", false);
    }

    @Override
    protected ViewPager createViewPager()
    {
        return findViewById(R.id.pager);
    }

    @Override
    protected ContentPagerAdapter createAdapter()
    {
        return new ContentPagerAdapter(this, getSupportFragmentManager())
        {
            @Override
            public Fragment createFragment(Cursor cursor)
            {
                String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                // A null text, chosen when PHOTO_TEXT is off, makes the page hide its caption
                // view. textEnabled is read each time a page is built.
                return PhotoFragment.newInstance(getPhotoUrl(cursor), textEnabled ? title : null);
            }
        };
    }

    @Override
    protected int getMenuResId()
    {
        return R.menu.rss_photo_options_menu;
    }

    /**
     * The photo is the entry's media_link, else its thumb.
     */
    private static String getPhotoUrl(Cursor cursor)
    {
        String url = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));

        // Both a null and an empty media_link fall back to thumb, which may itself be null. For
        // example, a row with media_link "" and a thumb URL gives the thumb.
        if(url == null || url.equals(""))
        {
            url = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        }

        return url;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);

        // The items are hidden rather than removed, so their ids stay in the menu and
        // onOptionsItemSelected still recognises them.
        menu.findItem(R.id.set_as_wallpaper).setVisible(wallpaperEnabled);
        menu.findItem(R.id.download).setVisible(downloadEnabled);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.set_as_wallpaper:
                setCurrentPhotoAsWallpaper();
                return true;

            case R.id.download:
                // Before Android 10 the shared Pictures folder needs the storage permission.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED)
                {
                    // Request code 1 is the one onRequestPermissionsResult checks. Saving resumes
                    // there only when the grant comes back, and a denial does nothing further.
                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                }
                else
                {
                    saveCurrentPhoto();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as when the request is interrupted, is treated like a denial and
        // saves nothing.
        if(requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            saveCurrentPhoto();
        }
    }

    /**
     * The photo URL of the page on screen, or null while no entries are loaded.
     */
    private String getCurrentPhotoUrl()
    {
        Cursor cursor = pagerAdapter.getCursor();

        // moveToPosition fails when the pager index lies outside the cursor's rows, which also
        // gives null, so both menu actions quietly do nothing.
        if(cursor == null || !cursor.moveToPosition(viewPager.getCurrentItem()))
        {
            return null;
        }

        return getPhotoUrl(cursor);
    }

    private void setCurrentPhotoAsWallpaper()
    {
        String url = getCurrentPhotoUrl();

        if(url == null)
        {
            return;
        }

        // asBitmap makes Glide decode the image into a Bitmap. The callbacks arrive on the main
        // thread, where the toasts are shown.
        Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation)
            {
                try
                {
                    // setBitmap can throw IOException, which produces the same failure toast as a
                    // failed load.
                    WallpaperManager.getInstance(RSSPhotoContentActivity.this).setBitmap(bitmap);
                    showToast(R.string.wallpaper_set_successfully);
                }
                catch(IOException e)
                {
                    showToast(R.string.failed_to_set_wallpaper);
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable)
            {
                showToast(R.string.failed_to_set_wallpaper);
            }
        });
    }

    /**
     * Copies the photo's downloaded file into the shared Pictures folder under the name its URL
     * ends in, and has the media scanner index it.
     */
    private void saveCurrentPhoto()
    {
        final String url = getCurrentPhotoUrl();

        if(url == null)
        {
            return;
        }

        // downloadOnly hands back the file Glide fetched or found in its disk cache, so the saved
        // copy keeps the original bytes rather than a re-encoded bitmap.
        Glide.with(this).load(url).downloadOnly(new SimpleTarget<File>()
        {
            @Override
            public void onResourceReady(File file, GlideAnimation<? super File> animation)
            {
                // The file name is the URL's last path segment: a path ending in /img/cat.jpg
                // saves as cat.jpg. A URL with no path falls back to photo.jpg, and an existing
                // file with that name is overwritten.
                String name = Uri.parse(url).getLastPathSegment();
                File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        name == null ? "photo.jpg" : name);

                // Creates the Pictures folder if the device has none yet, since the
                // FileOutputStream below cannot create it.
                target.getParentFile().mkdirs();

                // Both streams are closed when the block ends, including on error.
                try(InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target))
                {
                    byte[] buffer = new byte[8192];
                    int count;

                    // read returns -1 at the end of the file, which ends the loop. Each pass
                    // copies at most 8 KB.
                    while((count = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, count);
                    }
                }
                catch(IOException e)
                {
                    // Returning here skips the media-scan broadcast and the success toast, so a
                    // failed copy is never announced as saved.
                    showToast(R.string.failed_to_save_photo);
                    return;
                }

                // Asks the media scanner to index the new file so that gallery apps list it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
                showToast(R.string.photo_saved);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable)
            {
                showToast(R.string.failed_to_save_photo);
            }
        });
    }

    private void showToast(int messageId)
    {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * One page: the photo, and under it the entry's title when PHOTO_TEXT is on.
     */
    public static class PhotoFragment extends Fragment
    {
        /**
         * The values go in the arguments bundle, which the fragment manager keeps when it
         * recreates the page.
         */
        public static PhotoFragment newInstance(String photoUrl, String text)
        {
            PhotoFragment fragment = new PhotoFragment();
            Bundle args = new Bundle();
            args.putString("photoUrl", photoUrl);
            args.putString("text", text);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view = inflater.inflate(R.layout.rss_photo_fragment, container, false);
            TextView textView = view.findViewById(R.id.photo_text);
            String text = getArguments().getString("text");

            if(text != null)
            {
                textView.setText(text);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }

            // Glide.with(this) ties the load to this fragment's lifecycle, so it stops when the
            // page is destroyed.
            Glide.with(this).load(getArguments().getString("photoUrl")).into((ImageView)view.findViewById(R.id.photo_image));
            return view;
        }
    }
}
