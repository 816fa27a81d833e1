/*
 * Tests the photo detail screen, which pages through a channel's stored photos starting at the
 * tapped one. Each test first calls storePhotos, which serves single-colour PNGs from a local
 * HttpServer and stores two feed entries pointing at them. The helpers then start
 * RSSPhotoContentActivity through the shared helpers of RSSClassicContentActivityTest. Each test
 * checks a result by reading back the colour Glide, the wallpaper manager or the saved file ends
 * up with. The server started for a test is stopped after it by stopServer.
 */
package com.mivorio.dev295341.app767228;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import static com.mivorio.dev295341.app767228.RSSClassicContentActivityTest.currentPage;
import static com.mivorio.dev295341.app767228.RSSClassicContentActivityTest.entry;
import static com.mivorio.dev295341.app767228.RSSClassicContentActivityTest.idle;
import static com.mivorio.dev295341.app767228.RSSClassicContentActivityTest.page;
import static com.mivorio.dev295341.app767228.RSSClassicContentActivityTest.shared;
import static com.mivorio.dev295341.app767228.RSSClassicContentActivityTest.start;
import static com.mivorio.dev295341.app767228.RSSClassicContentActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo feed detail pages a channel's stored photos from the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RSSPhotoContentActivityTest {
    /**
     * Order matters: extras(on...) puts on[i] under EXTRAS[i], and the last test reads index 0 as
     * the wallpaper item, 1 as the download item and 2 as the caption.
     */
    private static final String[] EXTRAS = {"PHOTO_WALLPAPER", "PHOTO_DOWNLOAD", "PHOTO_TEXT"};

    /**
     * Set by servePhotos; every test reaches it through storePhotos, so stopServer always has a
     * server to stop.
     */
    private HttpServer server;

    /** Serves a 4x4 PNG of each colour on localhost; returns the photos' URLs. */
    private String[] servePhotos(int... colors) throws IOException {
        // Port 0 lets the system pick a free port, so the URLs below are built from the port
        // actually bound rather than a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String[] urls = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Each context captures its own png stream, so the request for "/1.png" gets the
            // second colour; the body length sent in the header is that stream's size.
            server.createContext("/" + i + ".png", exchange -> {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            });
            urls[i] = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + i + ".png";
        }
        server.start();
        return urls;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Red photo with a blue thumb, then an entry with only a blue thumb. */
    private long storePhotos() throws IOException {
        String[] urls = servePhotos(Color.RED, Color.BLUE);
        // The first entry has both a media link (red) and a thumb (blue), and the second has an
        // empty media link and only the blue thumb. This is how the first test shows that the
        // media link wins and that the thumb is the fallback.
        return store(entry("title", "Red", "link", "http://localhost:8765/r", "media_link", urls[0], "thumb", urls[1]),
                entry("title", "Blue", "link", "http://localhost:8765/b", "media_link", "", "thumb", urls[1]));
    }

    /**
     * Fewer flags than EXTRAS leaves the later extras unset rather than false.
     */
    private static Intent extras(boolean... on) {
        Intent intent = new Intent();
        for (int i = 0; i < on.length; i++) {
            intent.putExtra(EXTRAS[i], on[i]);
        }
        return intent;
    }

    /** The colour of the page's photo, once Glide has shown it. */
    private static int photoColor(RSSContentActivity activity) {
        ImageView image = currentPage(activity).getView().findViewById(R.id.photo_image);
        // Glide loads off the main thread, so this idles for up to 300 rounds until a drawable
        // appears. Because every served PNG is one flat colour, pixel (0, 0) stands for the whole
        // photo.
        for (int i = 0; i < 300 && image.getDrawable() == null; i++) {
            idle(10);
        }
        return ((GlideBitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static TextView text(RSSContentActivity activity) {
        return currentPage(activity).getView().findViewById(R.id.photo_text);
    }

    @Test
    public void opensOnPositionShowsPhotoPagesAndShares() throws IOException {
        long channelId = storePhotos();
        RSSPhotoContentActivity activity = start(RSSPhotoContentActivity.class, channelId, 0, extras(true, true, true));

        // The media link, and on the next page (no media link) the thumb.
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertEquals(Color.RED, photoColor(activity));
        assertEquals("Red", text(activity).getText().toString());
        // Paging to index 1 makes currentPage return the second entry's fragment, so the caption,
        // photo and shared text now come from "Blue".
        page(activity, 1);
        assertEquals(Color.BLUE, photoColor(activity));
        assertEquals("Blue", text(activity).getText().toString());
        assertEquals("Blue: http://localhost:8765/b", shared(activity));
    }

    @Test
    public void setsWallpaperAndSavesToPictures() throws IOException {
        RSSPhotoContentActivity activity = start(RSSPhotoContentActivity.class, storePhotos(), 0, extras(true, true, true));
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Setting the wallpaper finishes asynchronously; the loop waits until the shadow manager
        // holds a system bitmap.
        for (int i = 0; i < 300 && shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) == null; i++) {
            idle(10);
        }
        assertEquals(Color.RED, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // The download is expected under the public Pictures directory as "0.png"; the loop below
        // polls for that file.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "0.png");
        shadowOf(activity).clickMenuItem(R.id.download);
        for (int i = 0; i < 300 && !saved.exists(); i++) {
            idle(10);
        }
        // The file can exist before the work that follows it has run, so one more idle(0) runs
        // what is already queued before the bytes and the toast are read.
        idle(0);
        byte[] bytes = Files.readAllBytes(saved.toPath());
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0));
        assertEquals(activity.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPhotoExtraSwitchesItsAction() throws IOException {
        long channelId = storePhotos();
        // on = -1 starts the activity with every extra false, and each later pass turns on exactly
        // one. For example, on = 1 gives [false, true, false]: only the download item is visible
        // and the caption is GONE.
        for (int on = -1; on < EXTRAS.length; on++) {
            boolean[] enabled = new boolean[EXTRAS.length];
            if (on >= 0) {
                enabled[on] = true;
            }
            RSSPhotoContentActivity activity = start(RSSPhotoContentActivity.class, channelId, 0, extras(enabled));
            Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
            // Used as the assertion message, so a failure names the flag combination that broke.
            String state = Arrays.toString(enabled);
            assertEquals(state, enabled[0], menu.findItem(R.id.set_as_wallpaper).isVisible());
            assertEquals(state, enabled[1], menu.findItem(R.id.download).isVisible());
            assertEquals(state, enabled[2] ? View.VISIBLE : View.GONE, text(activity).getVisibility());
        }
    }
}
