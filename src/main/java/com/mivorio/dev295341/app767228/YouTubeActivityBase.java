/*
 * Shows one feed's entries in a grid and refreshes that feed through RssService. refreshFeed finds
 * or creates the channel row for the feed URL, decides whether a refresh is due, registers a
 * receiver for the result and starts the service. The receivers drive the refresh animation on the
 * menu item and stamp the channel's last_update when processing ends. A cursor loader reads the
 * channel's entries into the adapter, and a one-time layout listener sizes the grid columns before
 * the adapter is attached. Subclasses supply the feed URL, the adapter, the loading view and the
 * refresh-stopped hook.
 */
package com.mivorio.dev295341.app767228;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Date;

public abstract class YouTubeActivityBase extends MivorioActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Holds -1 until onCreate reads the window color.
     */
    int windowColor = -1;
    private YouTubeResponseReceiver responseReceiver;
    private YouTubeStartReceiver startReceiver;
    /**
     * Stays -1 until refreshFeed gets a channel row back from the provider, and the loader's
     * selection uses it.
     */
    private long channelId = -1;
    private MenuItem refreshItem;
    /**
     * Records a start request that arrived before the menu existed, so that onCreateOptionsMenu
     * can replay it.
     */
    private boolean refreshPending;
    private int tempCounterA = 0;
    private int tempCounterB = 0;

    /**
     * This screen's feed URL, set in onCreate. Both receivers match broadcasts against it.
     */
    private String feedUrl;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    protected GridAdapter adapter;

    /**
     * Both stay 0 until the first global layout pass computes them.
     */
    int spanCount = 0;
    int itemWidth = 0;

    /**
     * Handles FEED_PROCESSED broadcasts for this screen's feed once a refresh is under way.
     */
    public class YouTubeResponseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            // A FEED_STARTING action starts the animation without checking the URL.
            if (intent.getAction().equals("com.mivorio.dev295341.app767228.intent.action.FEED_STARTING")) {
                startRefreshAnimation();
            }else if (url != null && url.equals(feedUrl)) {
                if (starting) {
                    startRefreshAnimation();
                } else {
                    // The receiver removes itself once the feed is processed, which lets the next
                    // refreshFeed call start a new refresh.
                    stopRefreshAnimation();
                    unregisterResponseReceiver();
                    // update refresh timestamp
                    String now = DateFormatter.getCurrentDateString();
                    ContentResolver resolver = getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put("last_update", now);
                    // The fresh stamp starts the five-minute window that later non-forced
                    // refreshFeed calls check.
                    resolver.update(RssContract.ChannelsContract.channelsUri, cv, "_id=?", new String[]{"" + channelId});
                }
            }
        }
    }

    /**
     * Stays registered between onCreate or onResume and onPause, so the animation also starts for
     * refreshes launched outside this screen.
     */
    public class YouTubeStartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            if (url != null && url.equals(feedUrl)) {
                startRefreshAnimation();
            }
        }
    }

    private void registerStartReceiver() {

        // The null check keeps onCreate and onResume from registering a second receiver.
        if (startReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app767228.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            startReceiver = new YouTubeStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    /**
     * Called once in onCreate. The adapter is attached only after the first layout sets the span
     * count.
     */
    protected abstract GridAdapter createAdapter();

    /**
     * Called only for refreshes that were not forced.
     */
    protected abstract void showLoading();

    /**
     * Read once in onCreate. A null or empty URL disables both the refresh and the loader.
     */
    protected abstract String getFeedUrl();

    /**
     * A force value of true skips the five-minute check. A false value refreshes only when
     * last_update is empty, unparseable, or more than five minutes old.
     */
    public final void refreshFeed(boolean force) {
        // A non-null responseReceiver means a refresh is already waiting for its result, so this
        // call does nothing and only one refresh runs at a time.
        if (responseReceiver == null) {

            if (feedUrl != null && !feedUrl.equals("")) {

                ContentResolver resolver = getContentResolver();

                // find/create channel based on feed url
                ContentValues cv = new ContentValues();
                cv.put("title", feedUrl);
                cv.put("link", feedUrl);
                // The cursor below is read from the URI this insert returns, and channelId is
                // parsed from it.
                Uri uri = resolver.insert(RssContract.ChannelsContract.channelsUri, cv);

                String now = DateFormatter.getCurrentDateString();
                // If the cursor is null or empty, refresh stays false and no service is started.
                boolean refresh = false;

                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {

                    channelId = ContentUris.parseId(uri);

                    refresh = true;
                    if (!force) {
                        String refreshDateString = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
                        if (refreshDateString != null && !refreshDateString.equals("")) {
                            Date refreshDate = DateFormatter.parseDate(refreshDateString);
                            if (refreshDate != null) {

                                // compare with current date
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(refreshDate);
                                // Example: a stamp of 10:00 expires at 10:05. At 10:03 compareTo
                                // is positive and refresh stays false. At 10:06 it is negative and
                                // a refresh starts.
                                cal.add(Calendar.MINUTE, 5);
                                Date expires = cal.getTime();
                                Date current = DateFormatter.parseDate(now);

                                // The default of -1 means a failed parse of either date counts as
                                // expired.
                                int comparison = -1;
                                if (expires != null && current != null) {
                                    comparison = expires.compareTo(current);
                                }
                                if (comparison < 0) {
                                    refresh = true;
                                } else {
                                    refresh = false;
                                }
                            }
                        }
                    }

                    cursor.close();
                }

                if (refresh) {
                    if (!force) {
                        showLoading();
                    }

                    // set up receiver to wait for result
                    IntentFilter responseFilter = new IntentFilter("com.mivorio.dev295341.app767228.intent.action.FEED_PROCESSED");
                    responseFilter.addCategory(Intent.CATEGORY_DEFAULT);
                    responseReceiver = new YouTubeResponseReceiver();
                    registerReceiver(responseReceiver, responseFilter);

                    // clear refresh timestamp
                    ContentValues values = new ContentValues();
                    // The stamp is cleared while the refresh runs, and the response receiver
                    // writes a new one when processing ends.
                    values.put("last_update", "");
                    resolver.update(RssContract.ChannelsContract.channelsUri, values, "_id=?", new String[]{"" + channelId});

                    Intent intent = new Intent(this, RssService.class);
                    intent.putExtra("URL", feedUrl);
                    intent.putExtra("CHANNEL_ID", channelId);
                    intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED",true);
                    startService(intent);
                } else {
                    // Nothing is pending at this point, because this branch only runs when
                    // responseReceiver was null. Calling it does nothing.
                    unregisterResponseReceiver();
                }

            }
        }
    }

    /**
     * Nulling the field is what lets refreshFeed register again. A second call does nothing.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Before onCreateOptionsMenu sets refreshItem, the request is only recorded.
     */
    protected final void startRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    protected final void stopRefreshAnimation() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        // The subclass hook runs on every stop, including onPause when no refresh was running.
        onRefreshStopped();
        refreshPending = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must be set before refreshFeed and the loader below, since both read it.
        feedUrl = getFeedUrl();
        // The window color is read only while windowColor still holds its -1 marker.
        if (windowColor == -1) {
            windowColor = WindowColorHelper.getWindowColor(this);
        }

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(YouTubeActivityBase.this, 2);
        recyclerView.setLayoutManager(layoutManager);

        adapter = createAdapter();

        if (recyclerView != null) {
            //If this is run too early we won't have the height/width for our RV
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (recyclerView != null) {
                        int PADDING = 2;  // size in DP
                        float scale = getResources().getDisplayMetrics().density;
                        // Example: with density 2.0, (int)(2 × 2.0 + 0.5) is 4, doubled to 8
                        // pixels.
                        int paddingPixels = (int) (PADDING * scale + 0.5f) * 2;
                        int width = recyclerView.getWidth() - paddingPixels;

                        // in landscape, also bound the item size by the screen height
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            WindowManager windowService = (WindowManager) getSystemService(WINDOW_SERVICE);
                            Display display = windowService.getDefaultDisplay();
                            int height = display.getHeight() - paddingPixels;
                            // Example: in landscape, 1920 − 8 = 1912 wide and 1080 − 8 = 1072
                            // high, so the result is min(956, 536) = 536.
                            itemWidth = Math.min(width / 2, height / 2);
                        } else {
                            itemWidth = Math.min(width / 2, width / 2);
                        }

                        // round the column count to the nearest whole number
                        spanCount = width / itemWidth;
                        // Example: 1912 / 536 is 3.57, which exceeds 3.5, so spanCount becomes 4
                        // and itemWidth becomes 1920 / 4 = 480. In portrait at 1080 wide, the
                        // result is 2 columns of 540.
                        if ((spanCount + 0.5) < ((double) width / itemWidth)) {
                            spanCount++;
                        }

                        // recalculate the actual item width
                        itemWidth = recyclerView.getWidth() / spanCount;


                        // Removing the listener makes this sizing run only on the first layout, so
                        // later layouts keep the same span count.
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        ((GridLayoutManager) layoutManager).setSpanCount(spanCount);

                        // assign adapter to RV
                        if (adapter != null) {
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
            });

        }

        // The spacing value of 4.0 is passed to SpacingDecoration as given.
        recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0f));

        registerStartReceiver();
        // This runs before initLoader so that channelId is already set when onCreateLoader builds
        // its selection. If no channel row came back, the loader queries channel -1.
        refreshFeed(false);

        // check if we have a feed url
        if (feedUrl != null && !feedUrl.equals("")) {
            // The loader id of 1 matches the case handled in onLoadFinished.
            getSupportLoaderManager().initLoader(1, null, this);
        }

        AdLoader.load(YouTubeActivityBase.this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        String[] projection = {
                "_id",
                "title",
                "video_id",
                "description",
                "pubdate",
                "thumb"

        };
        String selection = "channel_id = ?";
        // The same text serves as the selection argument and as the preference key for the stored
        // refresh date.
        String channelIdText = Long.toString(channelId);
        String[] selectionArgs = {channelIdText};

        // restrict to items updated since the stored refresh date, if any
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev295341.app767228.RssRefreshDates", MODE_PRIVATE);
        String lastUpdate = null;
        if (sharedPreferences != null) {
            lastUpdate = sharedPreferences.getString(channelIdText, null);
        }
        // Example: a stored date for channel 7 gives the selection "channel_id = ? AND last_update
        // >= ?" with arguments 7 and that date.
        if (lastUpdate != null) {
            selection += " AND last_update >= ?";

            selectionArgs = new String[]{channelIdText, lastUpdate};
        }

        android.support.v4.content.Loader loader = new android.support.v4.content.CursorLoader(this, RssContract.EntriesContract.entriesUri, projection, selection, selectionArgs, null);
        return loader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater();

        // refreshItem is null if the menu has no refresh entry, and then start requests only set
        // refreshPending.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshPending) {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object object) {
        Cursor data = (Cursor) object;
        switch (loader.getId()) {
            case 1:
                // The adapter's previous cursor is replaced by the newly loaded one.
                adapter.swapCursor(data);
                break;

        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        // Passing null makes the adapter drop its cursor when the loader's data is no longer
        // valid.
        adapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {

            case R.id.refresh:
                // The menu refresh is forced, so it ignores the five-minute window and does not
                // call showLoading.
                refreshFeed(true);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Both receivers are removed on pause and registered again by onResume.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();

        stopRefreshAnimation();

        Intent intent = new Intent(this, RssService.class);
        // Stopping the service ends any refresh in progress, and the cleared last_update makes the
        // next refreshFeed call refresh again.
        stopService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerStartReceiver();
        // This call is not forced, so resuming within five minutes of a completed refresh does not
        // refresh again.
        refreshFeed(false);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called from stopRefreshAnimation after the menu item collapses.
     */
    protected abstract void onRefreshStopped();

}
