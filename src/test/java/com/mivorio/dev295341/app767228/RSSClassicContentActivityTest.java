/*
 * Tests the article detail screen that shows a stored channel's entries in a pager, with one
 * WebView page per entry. Helpers insert a channel and its entries through the RssContract URIs,
 * dated a few minutes in the past. They start the screen with POSITION, CHANNELID and title extras
 * and wait for the loader to fill the pager before pages are read. Pages are checked through
 * ShadowWebView's records of loadDataWithBaseURL, loadUrl and reload, and the toolbar menu shows
 * whether refresh is offered. Other tests cover the content fallback, the pager keeping its page
 * across data changes, and WebViewPager handing sideways scrolls to the WebView.
 */
package com.mivorio.dev295341.app767228;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Date;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The article detail pages a channel's stored entries from POSITION.
 */
@RunWith(RobolectricTestRunner.class)
public class RSSClassicContentActivityTest {

    /** Entries as key/value pairs. */
    static ContentValues entry(String... pairs) {
        // Arguments are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** Stores a channel with the entries, newest first (5, 6, 7... minutes ago); returns its id. */
    static long store(ContentValues... entries) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The insert returns the new channel's URI, and parseId takes its last path segment as the
        // id.
        long channelId = ContentUris.parseId(resolver.insert(RssContract.ChannelsContract.channelsUri,
                entry("title", "Feed", "link", "http://localhost:8765/feed.xml")));
        long now = System.currentTimeMillis();
        for (int i = 0; i < entries.length; i++) {
            entries[i].put("channel_id", channelId);
            // Entry i is dated (i + 5) minutes back, so entry 0 is 5, entry 1 is 6 and entry 2 is
            // 7 minutes old, which makes the first argument the newest.
            entries[i].put("pubdate", DateFormatter.format(new Date(now - (i + 5) * 60000L)));
            resolver.insert(RssContract.EntriesContract.entriesUri, entries[i]);
        }
        return channelId;
    }

    /** Starts the screen on the channel and waits until its loader has filled the pager. */
    static <T extends RSSContentActivity> T start(Class<T> screen, long channelId, int position, Intent extras) {
        // The caller's extras go in first, so the fixed POSITION, CHANNELID and title extras
        // override any keys of the same name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)
                .putExtra("POSITION", position).putExtra("CHANNELID", channelId)
                .putExtra("FEED_LIST_ACTIVITY_TITLE", "Feed");
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The loop runs up to 300 rounds of a 10 ms sleep plus an idle, about 3 s in all, until
        // the loader's rows reach the adapter, and the final idle lets the pager bind its pages.
        for (int i = 0; i < 300 && activity.pagerAdapter.getCount() == 0; i++) {
            idle(10);
        }
        idle(0);
        return activity;
    }

    static void idle(long sleep) {
        // Sleeping lets loader threads progress, and the idle then runs whatever they posted to
        // the main thread.
        try {
            Thread.sleep(sleep);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    static Fragment currentPage(RSSContentActivity activity) {
        return (Fragment) activity.pagerAdapter.instantiateItem(activity.viewPager, activity.viewPager.getCurrentItem());
    }

    static void page(RSSContentActivity activity, int position) {
        // The idle lets the pager build the new page before it is read.
        activity.viewPager.setCurrentItem(position);
        idle(0);
    }

    static String shared(RSSContentActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.share);
        // The share item starts ACTION_SEND directly, with no chooser, and its text combines the
        // entry's title and link.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static ShadowWebView page(RSSContentActivity activity) {
        // Each page's root view is its WebView, so the shadow records what that page loaded.
        return shadowOf((WebView) currentPage(activity).getView());
    }

    private static Menu menu(RSSContentActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void opensOnPositionPagesAndSharesTitleAndLink() {
        long channelId = store(
                entry("title", "First", "link", "http://localhost:8765/1", "content", "<p>one</p>"),
                entry("title", "Second", "link", "http://localhost:8765/2", "content", "<p>two</p>"),
                entry("title", "Third", "link", "http://localhost:8765/3", "content", "<p>three</p>"));
        // Position 1 is the second stored entry, "Second".
        RSSClassicContentActivity activity = start(RSSClassicContentActivity.class, channelId, 1, new Intent());

        // The screen title comes from the FEED_LIST_ACTIVITY_TITLE extra.
        assertEquals("Feed", activity.getTitle().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());
        ShadowWebView.LoadDataWithBaseURL shown = page(activity).getLastLoadDataWithBaseURL();
        // The page's base URL is the entry's link, so relative links in the HTML resolve against
        // it.
        assertEquals("http://localhost:8765/2", shown.baseUrl);
        // Page HTML is the title heading, then the relative date, then the content; entry 1 was
        // dated 6 minutes back.
        assertTrue(shown.data, shown.data.startsWith("<h2>Second</h2><p><small>6 minutes ago</small></p><p>two</p>"));

        page(activity, 2);
        assertTrue(page(activity).getLastLoadDataWithBaseURL().data.contains("Third"));
        assertEquals("Third: http://localhost:8765/3", shared(activity));
        // Outside open-in-app mode the toolbar offers no refresh item.
        assertNull(menu(activity).findItem(R.id.refresh));
    }

    @Test
    public void theSelectedPageStaysWhenEntriesChangeAndUpWithoutAnUpIntentCloses() {
        long channelId = store(entry("title", "First", "link", "http://localhost:8765/1"),
                entry("title", "Second", "link", "http://localhost:8765/2"),
                entry("title", "Third", "link", "http://localhost:8765/3"));
        RSSClassicContentActivity activity = start(RSSClassicContentActivity.class, channelId, 0, new Intent());
        page(activity, 2);
        ContentValues renamed = entry("title", "First again");
        // The update changes the stored entries, and after about half a second of idling the pager
        // must still be on item 2.
        activity.getContentResolver().update(RssContract.EntriesContract.entriesUri, renamed, "title = ?", new String[] {"First"});
        for (int i = 0; i < 50; i++) {
            idle(10);
        }
        assertEquals(2, activity.viewPager.getCurrentItem());

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // The toolbar's up button is its ImageButton child, so clicking each ImageButton child
        // presses it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // With no parent intent to start, up must finish the activity instead of starting one.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contentFallsBackToDescriptionThenSummary() {
        // Content is used when non-empty, else description, else summary; null and empty both
        // count as missing, and when all three are missing the result is "" rather than null.
        MatrixCursor cursor = new MatrixCursor(new String[] {"content", "description", "summary"});
        cursor.addRow(new Object[] {"c", "d", "s"});
        cursor.addRow(new Object[] {"", "d", "s"});
        cursor.addRow(new Object[] {null, null, "s"});
        cursor.addRow(new Object[] {null, "", "s"});
        cursor.addRow(new Object[] {"", "", ""});
        cursor.addRow(new Object[] {null, null, null});
        String[] expected = {"c", "d", "s", "s", "", ""};
        for (String text : expected) {
            cursor.moveToNext();
            assertEquals(text, RSSContentActivity.getContentText(cursor));
        }
    }

    @Test
    public void openInAppLoadsTheLinkAndOffersRefreshOnlyWithALink() {
        long channelId = store(
                entry("title", "Linked", "link", "http://localhost:8765/a", "description", "<p>a</p>"),
                entry("title", "Unlinked", "link", "", "summary", "<p>b</p>"));
        // OPEN_LINK_IN_APP makes a page with a link load that URL instead of the stored HTML.
        RSSClassicContentActivity activity = start(RSSClassicContentActivity.class, channelId, 0,
                new Intent().putExtra("OPEN_LINK_IN_APP", true));

        assertEquals("http://localhost:8765/a", page(activity).getLastLoadedUrl());
        assertNotNull(menu(activity).findItem(R.id.refresh));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // The refresh item calls reload on the current page's WebView once.
        assertEquals(1, page(activity).getReloadInvocations());

        page(activity, 1);
        // An entry with an empty link falls back to its HTML, here taken from summary, and has no
        // refresh item.
        assertTrue(page(activity).getLastLoadDataWithBaseURL().data.endsWith("<p>b</p>"));
        assertNull(menu(activity).findItem(R.id.refresh));

        // Without open-in-app mode the linked entry shows its text and no refresh.
        activity = start(RSSClassicContentActivity.class, channelId, 0, new Intent());
        // A second screen on the same channel without the flag loads no URL and shows the
        // description HTML.
        assertNull(page(activity).getLastLoadedUrl());
        assertTrue(page(activity).getLastLoadDataWithBaseURL().data.endsWith("<p>a</p>"));
        assertNull(menu(activity).findItem(R.id.refresh));
    }

    /** Content scrolled 0..100 of 300 in a 100 wide view. */
    private static class WideWebView extends ExtendedWebView {
        /**
         * The offset is fixed per instance, so each check sees one scroll position.
         */
        int offset;

        WideWebView(int offset) {
            super(RuntimeEnvironment.getApplication());
            this.offset = offset;
        }

        @Override
        protected int computeHorizontalScrollOffset() {
            return offset;
        }

        @Override
        protected int computeHorizontalScrollRange() {
            // With a range of 300 and an extent of 100, the content can scroll from offset 0 to
            // about 200.
            return 300;
        }

        @Override
        protected int computeHorizontalScrollExtent() {
            return 100;
        }
    }

    @Test
    public void pagerLetsTheWebViewScrollSidewaysFirst() {
        WebViewPager pager = new WebViewPager(RuntimeEnvironment.getApplication());
        // A finger moving right (dx > 0) scrolls the content left.
        assertFalse(pager.canScroll(new WideWebView(0), true, 10, 0, 0));
        // At offset 0 a leftward finger can still scroll the content right, so the WebView keeps
        // the gesture.
        assertTrue(pager.canScroll(new WideWebView(0), true, -10, 0, 0));
        // At 199 the content can still move back toward its left end.
        assertTrue(pager.canScroll(new WideWebView(199), true, 10, 0, 0));
        // At 199 the content counts as being at its right end, so a leftward finger hands the
        // swipe to the pager.
        assertFalse(pager.canScroll(new WideWebView(199), true, -10, 0, 0));
        // A plain ExtendedWebView, without these scroll overrides, lets the pager take the swipe.
        assertFalse(pager.canScroll(new ExtendedWebView(RuntimeEnvironment.getApplication()), true, -10, 0, 0));
    }
}
