/*
 * Robolectric tests of the feed screens against a real HTTP server. Each test sets the feed body
 * and status, builds a screen, then runs the RssService that screen started by hand. It idles the
 * main looper until the RecyclerView shows the expected rows. Helpers check title order, the
 * toolbar spinner against the Refresh item, and the stored entry count through the content
 * resolver. The tests cover taps, sharing, the five-minute refresh window, removal of entries gone
 * from the feed, and server errors.
 */
package com.mivorio.dev295341.app767228;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The YouTube and photo feed lists fetch the feed a local server on
 * localhost:8765 serves (as the feed URL strings name it) through RssService, and show it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedListsTest {
    /**
     * Created for each test in serve and stopped in stop, so every test binds port 8765 again.
     */
    private HttpServer server;
    /**
     * volatile because the server's handler thread reads these while the test thread changes them
     * between refreshes.
     */
    private volatile String feed = "";
    private volatile int status = 200;

    @Before
    public void serve() throws Exception {
        // Retries every 100 ms while the port is still held, up to 101 tries (about 10 s). The
        // BindException of the last try propagates.
        for (int i = 0; server == null; i++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
            } catch (BindException busy) {
                if (i == 100) {
                    throw busy;
                }
                Thread.sleep(100);
            }
        }
        server.createContext("/", exchange -> {
            // Only paths ending in .xml get the feed and the chosen status. Anything else, such as
            // a thumbnail /vidA.png, gets 404 with no body.
            boolean isFeed = exchange.getRequestURI().getPath().endsWith(".xml");
            byte[] body = (isFeed ? feed : "").getBytes(StandardCharsets.UTF_8);
            // For HttpServer, -1 means no body and 0 means a chunked body of unknown length, so an
            // empty body is sent as -1.
            exchange.sendResponseHeaders(isFeed ? status : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // stop(0) closes at once without waiting on open exchanges, freeing the port for the next
        // test.
        server.stop(0);
    }

    /** An Atom feed of YouTube videos with these ids, newest first. */
    private static String videos(String... ids) {
        StringBuilder xml = new StringBuilder("<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns=\"http://www.w3.org/2005/Atom\"><title>Channel</title>");
        for (int i = 0; i < ids.length; i++) {
            // The day is "0" followed by 9 - i, so ids[0] gets day 09, the next 08, and so on.
            // That makes the first id newest and fits up to nine ids.
            xml.append("<entry><yt:videoId>").append(ids[i]).append("</yt:videoId><title>Video ").append(ids[i])
                    .append("</title><link rel=\"alternate\" href=\"https://www.youtube.com/watch?v=").append(ids[i])
                    .append("\"/><published>2024-05-0").append(9 - i).append("T08:00:00+00:00</published><media:group>")
                    .append("<media:thumbnail url=\"http://localhost:8765/").append(ids[i]).append(".png\"/></media:group></entry>");
        }
        return xml.append("</feed>").toString();
    }

    /** An RSS 2.0 photo feed with these titles, newest first. */
    private static String photos(String... titles) {
        StringBuilder xml = new StringBuilder("<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Photos</title>");
        for (int i = 0; i < titles.length; i++) {
            xml.append("<item><title>").append(titles[i]).append("</title><link>http://localhost:8765/").append(titles[i])
                    .append("</link><pubDate>Thu, 0").append(9 - i).append(" May 2024 09:00:00 +0000</pubDate>")
                    .append("<media:content url=\"http://localhost:8765/").append(titles[i]).append("-big.png\"/>")
                    .append("<media:thumbnail url=\"http://localhost:8765/").append(titles[i]).append(".png\"/></item>");
        }
        return xml.append("</channel></rss>").toString();
    }

    /**
     * The 20 ms sleep gives work on other threads time to post its results before the main looper
     * runs everything queued.
     */
    private static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the feed service the screen started, as the system would, and lets the broadcasts arrive. */
    private static void runService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RssService.class.getName(), intent.getComponent().getClassName());
        // onHandleIntent is called directly on the test thread, so the fetch and store are done
        // before idle delivers what the service sent.
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    /** Waits until the grid shows the given number of entries, laid out. */
    private static RecyclerView grid(Activity activity, int count) {
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // Polls up to 250 times (at least 5 s) until the adapter has count items and that many
        // child views are laid out. Only the item count is asserted afterwards.
        for (int i = 0; i < 250 && (recycler.getAdapter() == null || recycler.getAdapter().getItemCount() != count
                || recycler.getChildCount() != count); i++) {
            idle();
        }
        assertEquals(count, recycler.getAdapter().getItemCount());
        return recycler;
    }

    /** Waits for the grid and checks it shows these titles in this order. */
    private static RecyclerView shows(Activity activity, String... titles) {
        RecyclerView recycler = grid(activity, titles.length);
        for (int i = 0; i < titles.length; i++) {
            // findViewHolderForAdapterPosition needs each row laid out, which grid waited for.
            TextView title = (TextView) recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.title);
            assertEquals(titles[i], title.getText().toString());
        }
        return recycler;
    }

    /** Whether the toolbar shows the loading spinner in place of its Refresh item, which shows otherwise. */
    static boolean spinning(Activity activity) {
        ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
        View refresh = toolbar.findViewById(R.id.refresh);
        boolean spinner = false;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The spinner is any shown ProgressBar directly under the toolbar. The assert then
            // requires Refresh to be missing or hidden exactly when a spinner shows.
            spinner |= toolbar.getChildAt(i) instanceof ProgressBar && toolbar.getChildAt(i).isShown();
        }
        assertEquals(spinner, refresh == null || !refresh.isShown());
        return spinner;
    }

    /** Taps the toolbar's Refresh item as a user does; the spinner takes its place. */
    static void tapRefresh(Activity activity) {
        // Requiring no spinner first means the spinner seen after the click comes from this tap.
        assertFalse(spinning(activity));
        assertTrue(activity.findViewById(R.id.toolbar).findViewById(R.id.refresh).performClick());
        assertTrue(spinning(activity));
    }

    private <T extends Activity> T open(Class<T> screen, String served) {
        feed = served;
        // setup runs create, start and resume, during which the screen starts RssService;
        // runService then takes that started service.
        T activity = Robolectric.buildActivity(screen).setup().get();
        runService();
        return activity;
    }

    private static int storedEntries() {
        // No selection, so this counts the entries of every channel stored during the test.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(RssContract.EntriesContract.entriesUri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void youTubeScreenShowsTheFeedsVideosAndATapOpensTheVideo() {
        Youtube167669 activity = open(Youtube167669.class, videos("vidA", "vidB"));
        RecyclerView recycler = shows(activity, "Video vidA", "Video vidB");
        TextView date = (TextView) recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.date);
        // The expected text comes from the same DateFormatter calls at test time, using the first
        // entry's published time without its offset.
        assertEquals(DateFormatter.getRelativeTime(DateFormatter.parseDate("2024-05-09 08:00:00"), new Date()), date.getText().toString());
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=vidA", view.getDataString());
    }

    @Test
    public void flickrScreenShowsPhotosATapOpensTheDetailAndALongPressShares() {
        Flickr6685 activity = open(Flickr6685.class, photos("Door", "Wall"));
        RecyclerView recycler = shows(activity, "Door", "Wall");

        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), detail.getComponent().getClassName());
        // POSITION is the tapped adapter position, 1 for Wall; CHANNELID must be a stored row id
        // above 0.
        assertEquals(1, detail.getIntExtra("POSITION", -1));
        assertTrue(detail.getLongExtra("CHANNELID", -1) > 0);
        assertEquals(activity.getString(R.string.Flickr6685_activity_title), detail.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        for (String extra : new String[]{"PHOTO_WALLPAPER", "PHOTO_DOWNLOAD", "PHOTO_TEXT"}) {
            assertTrue(extra, detail.getBooleanExtra(extra, false));
        }

        recycler.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The long press opens a chooser wrapping an ACTION_SEND whose text is the title, a colon,
        // and the entry link.
        assertEquals("Door: http://localhost:8765/Door", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void youtube167851OpensItsUrl() {
        new Youtube167851().runIntent(RuntimeEnvironment.getApplication());
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost:8765/youtube.xml?screen=Youtube167851", view.getDataString());
    }

    @Test
    public void aScreenReturnedToFromAnotherFeedsScreenRefreshesItsOwnFeed() {
        returnTo(Youtube167669.class, videos("vidA"), Youtube167670.class, R.string.Youtube167669_youtube_feed_url);
        returnTo(Flickr6685.class, photos("Door"), Flickr6686.class, R.string.Flickr6685_rss_feed_url);
    }

    private void returnTo(Class<? extends Activity> first, String served, Class<? extends Activity> other, int url) {
        feed = served;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(first).setup();
        runService();
        // The first screen is paused, another feed screen is opened on the same feed, then the
        // first is resumed. A forced refresh must start the service with the first screen's own
        // feed URL.
        controller.pause();
        open(other, served);
        controller.resume();
        tapRefresh(controller.get());
        assertEquals(controller.get().getString(url), shadowOf(controller.get()).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void theFourByThreeGridShowsFourByThreeImages() {
        Youtube167670 activity = open(Youtube167670.class, videos("vidA"));
        RecyclerView recycler = grid(activity, 1);
        // Cell width is the grid width divided by the span count, and the image must be three
        // quarters of it high, e.g. 160 wide gives 120.
        int width = recycler.getWidth() / ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount();
        View image = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image);
        assertEquals(width * 3 / 4, image.getLayoutParams().height);
    }

    @Test
    public void aRefreshWithinFiveMinutesIsSkippedUnlessForced() {
        Youtube167669 activity = open(Youtube167669.class, videos("vidA"));
        grid(activity, 1);

        // Right after the first load the feed is fresh, so an unforced refresh starts no service.
        activity.refreshFeed(false);
        assertNull(shadowOf(activity).getNextStartedService());
        tapRefresh(activity);
        // peek leaves the intent queued for runService to take.
        Intent forced = shadowOf(activity).peekNextStartedService();
        assertNotNull(forced);
        assertEquals(activity.getString(R.string.Youtube167669_youtube_feed_url), forced.getStringExtra("URL"));
        runService();
        assertFalse(spinning(activity));

        // Six minutes after the last update the feed is stale again.
        ContentValues stale = new ContentValues();
        // Backdating last_update on every channel row by 6 minutes, past the 5-minute window,
        // makes the unforced refresh start the service.
        stale.put("last_update", DateFormatter.format(new Date(System.currentTimeMillis() - 6 * 60000L)));
        activity.getContentResolver().update(RssContract.ChannelsContract.channelsUri, stale, null, null);
        activity.refreshFeed(false);
        assertNotNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void entriesGoneFromTheFeedAreRemovedOnlyWhenAsked() {
        // The YouTube lists ask for it: the grid follows the feed.
        Youtube167669 videoList = open(Youtube167669.class, videos("vidA", "vidB", "vidC"));
        grid(videoList, 3);
        feed = videos("vidC");
        tapRefresh(videoList);
        runService();
        shows(videoList, "Video vidC");

        // The photo feeds do not: entries stay after they leave the feed.
        Flickr6685 photoList = open(Flickr6685.class, photos("Door", "Wall"));
        grid(photoList, 2);
        feed = photos("Wall");
        tapRefresh(photoList);
        runService();
        // 1 + 2 is the one video left from the YouTube list plus both photos, since Door stays
        // after the feed drops it.
        assertEquals(1 + 2, storedEntries());
        shows(photoList, "Door", "Wall");
    }

    @Test
    public void aServerErrorEndsTheRefreshAndLeavesTheList() {
        Flickr6685 activity = open(Flickr6685.class, photos("Door", "Wall"));
        shows(activity, "Door", "Wall");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);

        // 500 on the feed path makes the fetch fail. The swipe indicator and spinner must both
        // stop, and the two stored entries stay.
        status = 500;
        tapRefresh(activity);
        runService();
        assertFalse(swipe.isRefreshing());
        assertFalse(spinning(activity));
        assertEquals(2, storedEntries());
        shows(activity, "Door", "Wall");

        // The refresh has ended, so the next one starts.
        status = 200;
        tapRefresh(activity);
        assertNotNull(shadowOf(activity).getNextStartedService());
    }
}
