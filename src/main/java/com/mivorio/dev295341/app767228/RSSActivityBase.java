/*
 * Shows one feed's entries as a grid of square tiles and keeps them fresh. onCreate gets the feed
 * URL, registers a receiver for feed-start broadcasts and runs refreshFeed. It then starts a
 * CursorLoader on the entries table, filtered by the channel id that refreshFeed found, and each
 * loaded cursor goes straight to the adapter. refreshFeed makes sure a channel row exists and
 * checks its last_update column; if a fetch is due it starts RssService and registers a receiver
 * that stamps last_update when the fetch ends and then unregisters itself. Receivers, the refresh
 * animation and the service are torn down in onPause and set up again in onResume, while taps open
 * an entry in a detail screen or the browser, chosen by the subclass's mode.
 */
package com.mivorio.dev295341.app767228;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends MivorioActivity
            implements LoaderManager.LoaderCallbacks, EntryAdapterItem.OnEntryClickListener, EntryAdapterItem.OnEntryLongClickListener
{
    /**
     * Returned by getActivityMode and read only in onEntryClick: the first two values launch the
     * detail activity and differ only in the OPEN_LINK_IN_APP extra, while the third hands the
     * link to the browser.
     */
    public enum ActivityMode
    {
        SHOW_RSS_CONTENT,
        OPEN_LINK_IN_APP,
        OPEN_LINK_IN_BROWSER
    }

    /**
     * Title resource id passed to TitleUtils; -1 means not yet resolved, and onCreate fills it
     * from TitleUtils.getTitleId only while it is still -1.
     */
    int titleId = -1;
    /**
     * Row id of this feed's channel, parsed from the URI that refreshFeed's insert returns; it
     * stays -1 if that row cannot be read, and both the entries loader selection and the
     * last_update writes use it.
     */
    private long channelId = -1;
    /**
     * This screen's feed URL, set in onCreate. Both receivers match broadcast URLs against it.
     */
    private String feedUrl;

    /**
     * Null whenever it is not registered, which registerStartReceiver and onPause both check.
     */
    private RSSStartReceiver startReceiver;
    /**
     * Set from the moment refreshFeed starts RssService until unregisterResponseReceiver runs;
     * while it is non-null, refreshFeed treats a fetch as in progress and does nothing.
     */
    private RSSResponseReceiver responseReceiver;

    /**
     * Null until onCreateOptionsMenu runs; starting and stopping the refresh animation expand and
     * collapse this item's action view.
     */
    private MenuItem refreshItem;
    /**
     * Set when a start arrives before the options menu exists; onCreateOptionsMenu replays it once
     * refreshItem is known.
     */
    private boolean refreshPending;

    private int itemLimit = 0;
    private int pageSize = 0;
    protected RecyclerView recyclerView;
    protected EntryAdapterItem adapter;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Grid span count and tile edge in pixels, worked out once in onCreate's layout listener.
     */
    int columns = 0;
    int columnWidth = 0;


    /**
     * Decides what onEntryClick does with a tapped entry.
     */
    protected abstract ActivityMode getActivityMode();
    /**
     * Called on the detail-activity intent after the base extras are set and before launch, so a
     * subclass can add or override extras.
     */
    protected abstract void prepareIntent(Intent intent);

    /**
     * Negative indexes are ignored. In the two in-app modes the extras match the keys
     * RSSContentActivity.onCreate reads, and POSITION is the tapped index, which that pager opens
     * on. If no activity can handle the launch, the tap does nothing.
     */
    @Override
    public final void onEntryClick(Cursor cursor, int index)
    {
        if(index >= 0)
        {
            // Read for every mode but used only in the browser case.
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            Intent intent = null;

            switch(getActivityMode())
            {
                case SHOW_RSS_CONTENT:
                    intent = new Intent(this, getDetailActivityClass());
                    // CLEAR_TOP closes any activities above an existing detail instance in this
                    // task before the launch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", false);
                    intent.putExtra("POSITION", index);
                    intent.putExtra("CHANNELID", channelId);
                    intent.putExtra("FEED_LIST_ACTIVITY_TITLE", TitleUtils.getTitle(this, titleId));
                    intent.putExtra("SUPPRESS_ADMOB", false);
                    intent.putExtra("SUPPRESS_ADS", false);
                    intent.putExtra("UP_INTENT", getUpIntent());
                    intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                    intent.putExtra("ThemeResourceId", getThemeResourceId());
                    break;

                case OPEN_LINK_IN_APP:
                    intent = new Intent(this, getDetailActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("OPEN_LINK_IN_APP", true);
                    intent.putExtra("POSITION", index);
                    intent.putExtra("CHANNELID", channelId);
                    intent.putExtra("FEED_LIST_ACTIVITY_TITLE", TitleUtils.getTitle(this, titleId));
                    intent.putExtra("SUPPRESS_ADMOB", false);
                    intent.putExtra("SUPPRESS_ADS", false);
                    intent.putExtra("UP_INTENT", getUpIntent());
                    intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                    intent.putExtra("ThemeResourceId", getThemeResourceId());
                    break;

                case OPEN_LINK_IN_BROWSER:
                    // No intent is built in this mode, so the launch block below is skipped; if no
                    // browser is found an error toast is shown instead.
                    try
                    {
                        IntentLauncher.openUrl(this, link);
                    }
                    catch(ActivityNotFoundException ex)
                    {
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

            if(intent != null)
            {
                prepareIntent(intent);

                try
                {
                    ActivityLauncher.start(this, intent);
                }
                catch(ActivityNotFoundException ex)
                {
                }
            }
        }
    }

    /**
     * Starts a background fetch of feedUrl when one is due. With immediate=true the age check and
     * the showRefreshing call are skipped. Otherwise a fetch is due when last_update is null,
     * empty or unparseable, or when last_update plus five minutes is before now. Example: a last
     * update at 10:00 with now at 10:07 gives 10:05 before 10:07, so it fetches; at 10:03 it does
     * not. Nothing happens while responseReceiver is set or when the URL is null or empty.
     */
    public final void refreshFeed(boolean immediate)
    {
        //  Don't refresh while we're currently waiting for a response
        if(responseReceiver == null && feedUrl != null && !feedUrl.equals(""))
        {
            ContentResolver resolver = getContentResolver();

            //  Make sure the channel exists in the database
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            // channelId is parsed from the URI this insert returns, so the query below and every
            // later last_update write target that row.
            Uri uri = resolver.insert(RssContract.ChannelsContract.channelsUri, values);

            // The current time in the same string form the response receiver stores in
            // last_update, so both values go through the same parser.
            String utcTimeString = DateFormatter.getCurrentDateString();
            boolean startFeedUpdate = false;

            //  Load the channel data
            Cursor cursor = resolver.query(uri, null, null, null, null);

            // If the channel row cannot be read, startFeedUpdate stays false and no fetch starts.
            if(cursor != null && cursor.moveToFirst())
            {
                channelId = ContentUris.parseId(uri);

                if(!immediate)
                {
                    String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));

                    if(lastUpdate == null || lastUpdate.equals(""))
                    {
                        startFeedUpdate = true;
                    }
                    else
                    {
                        Date lastUpdateDate = DateFormatter.parseDate(lastUpdate);

                        if(lastUpdateDate != null)
                        {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(lastUpdateDate);
                            calendar.add(Calendar.MINUTE, 5);

                            Date fiveMinAfterLastUpdate = calendar.getTime();
                            Date now = DateFormatter.parseDate(utcTimeString);

                            // Keeping -1 means a fetch still starts when either time cannot be
                            // parsed.
                            int comparison = -1;

                            if(fiveMinAfterLastUpdate != null && now != null)
                            {
                                comparison = fiveMinAfterLastUpdate.compareTo(now);
                            }

                            if(comparison < 0)
                            {
                                startFeedUpdate = true;
                            }
                        }
                        else
                        {
                            startFeedUpdate = true;
                        }
                    }
                }
                else
                {
                    startFeedUpdate = true;
                }

                cursor.close();
            }

            if(startFeedUpdate)
            {
                // Only automatic refreshes call showRefreshing; the refresh started from the menu
                // does not.
                if (!immediate)
                {
                    showRefreshing();
                }

                // Registered before the service starts, so its FEED_PROCESSED reply cannot arrive
                // before anything is listening.
                IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app767228.intent.action.FEED_PROCESSED");
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new RSSResponseReceiver();
                registerReceiver(responseReceiver, filter);

                // last_update is blanked while the fetch runs. If the screen pauses before the
                // reply arrives (onPause drops the receiver and stops the service), the next
                // refreshFeed(false) sees an empty value and fetches again instead of waiting five
                // minutes.
                values = new ContentValues();
                values.put("last_update", "");
                resolver.update(RssContract.ChannelsContract.channelsUri,
                        values,
                        "_id=?",
                        new String[] { channelId + "" });

                Intent intent = new Intent(this, RssService.class);
                intent.putExtra("URL", feedUrl);
                intent.putExtra("CHANNEL_ID", channelId);
                intent.putExtra("MEDIA_SUPPORT", true);
                intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);

                startService(intent);
            }
            else
            {
                unregisterResponseReceiver();
            }
        }
    }

    protected abstract String getFeedUrl();

    /**
     * Shares the entry as plain text through a chooser as "title: link", or as empty text when the
     * link is empty; for example, title Rain with link L gives "Rain: L".
     */
    @Override
    public final void onEntryLongClick(Cursor cursor, int index)
    {
        if(index >= 0)
        {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            String url;

            url = cursor.getString(cursor.getColumnIndexOrThrow("link"));

            if(!url.equals(""))
            {
                url = cursor.getString(cursor.getColumnIndexOrThrow("title")) + ": " + url;
            }

            intent.putExtra(android.content.Intent.EXTRA_TEXT, url);

            startActivity(Intent.createChooser(intent, getString(R.string.share_using)));
        }
    }

    /**
     * Called once in onCreate; the adapter is attached to the list only after the grid has been
     * measured.
     */
    protected abstract EntryAdapterItem createAdapter();

    protected abstract String getActivityType();
    protected abstract String getActivityTitle();
    /**
     * Subclass hooks: showRefreshing runs when an automatic refresh starts, and hideRefreshing
     * runs each time stopRefreshAnimation does.
     */
    protected abstract void hideRefreshing();
    protected abstract void showRefreshing();

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getActivityTitle();
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return getActivityType();
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    protected abstract Class<?> getDetailActivityClass();
    protected abstract Intent getUpIntent();
    protected abstract int getThemeResourceId();

    /**
     * Registered by refreshFeed for FEED_PROCESSED and matched to this screen by the URL extra.
     * STARTING=true only starts the animation. Any other reply for this URL ends the refresh: the
     * animation stops, the receiver unregisters so refreshFeed can run again, and last_update is
     * stamped with the current time, which starts the five-minute wait.
     */
    public class RSSResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);

            if(intent.getAction().equals("com.mivorio.dev295341.app767228.intent.action.FEED_STARTING"))
            {
                startRefreshAnimation();
            }
            else if(url != null && url.equals(feedUrl))
            {
                if (starting)
                {
                    startRefreshAnimation();
                }
                else
                {
                    stopRefreshAnimation();

                    unregisterResponseReceiver();

                    String utcTimeString = DateFormatter.getCurrentDateString();

                    ContentResolver resolver = getContentResolver();
                    ContentValues values = new ContentValues();
                    values.put("last_update", utcTimeString);
                    resolver.update(RssContract.ChannelsContract.channelsUri,
                                    values,
                                    "_id=?",
                                    new String[] { channelId + "" });
                }
            }
        }
    }

    /**
     * Starts the refresh animation whenever a FEED_STARTING broadcast names this screen's feed,
     * whether or not this screen's own refreshFeed began the fetch.
     */
    public class RSSStartReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String url = intent.getStringExtra("URL");

            if(url != null && url.equals(feedUrl))
            {
                startRefreshAnimation();
            }
        }
    }

    /**
     * Does nothing when no receiver is registered; clearing the field is what allows refreshFeed
     * to start the next fetch.
     */
    protected final void unregisterResponseReceiver()
    {
        if(responseReceiver != null)
        {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Expands the refresh item's action view, or records the request in refreshPending when the
     * menu is not built yet.
     */
    protected final void startRefreshAnimation()
    {
        if(refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }

    /**
     * hideRefreshing runs and the pending flag clears even when no menu item exists yet.
     */
    protected final void stopRefreshAnimation()
    {
        if(refreshItem != null)
        {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }

        hideRefreshing();
        refreshPending = false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Order matters here. feedUrl must be set before the start receiver and refreshFeed use it,
     * and refreshFeed runs before initLoader because onCreateLoader builds its selection from
     * channelId, which refreshFeed fills. With an empty URL no loader starts and no cursor ever
     * reaches the adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // Two spans only until the layout listener sets the real count.
        layoutManager = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(layoutManager);

        adapter = createAdapter();

        if(recyclerView != null)
        {
            //  Work out the column count and item size once the list has been measured
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if(recyclerView != null)
                    {
                        // Total horizontal spacing is 2dp rounded to pixels, then doubled; at
                        // density 3.0 that is (int)(6.5)=6, times 2 = 12 px.
                        int spacing = (int) (getResources().getDisplayMetrics().density * 2.0F + 0.5F) * 2;
                        int availableWidth = recyclerView.getWidth() - spacing;

                        // In landscape the tile edge is also capped at half of the display height
                        // minus spacing; in portrait it is simply half the available width.
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                            columnWidth = Math.min(availableWidth / 2, (display.getHeight() - spacing) / 2);
                        }
                        else
                        {
                            columnWidth = Math.min(availableWidth / 2, availableWidth / 2);
                        }

                        // Example: a 1920 px landscape list with a 1080 px display height and 12
                        // px spacing gives 1908 available, a tile edge of min(954, 534)=534, and
                        // 1908/534=3 columns.
                        columns = availableWidth / columnWidth;

                        //  Add a column when more than half of another one would fit
                        if(columns + 0.5 < (double) availableWidth / columnWidth)
                        {
                            columns++;
                        }

                        // Tiles are stretched to share the full list width, spacing included:
                        // 1920/4=480 in the landscape example, 1080/2=540 in portrait.
                        columnWidth = recyclerView.getWidth() / columns;

                        if(adapter != null)
                        {
                            adapter.setItemSize(columnWidth, columnWidth);
                        }

                        // The listener removes itself so this runs only once; the adapter is set
                        // only after the item size and span count are known.
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ((GridLayoutManager) layoutManager).setSpanCount(columns);

                        if(adapter != null)
                        {
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
            });
        }

        recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F));

        if(!isAutomaticBackgroundColorEnabled(this) || usingToolbarColorsFromTheme())
        {
            onToolbarColorsFromTheme();
        }

        feedUrl = getFeedUrl();

        if(titleId == -1)
        {
            titleId = TitleUtils.getTitleId(this);
        }

        registerStartReceiver();
        refreshFeed(false);

        if(feedUrl != null && !feedUrl.equals(""))
        {
            getSupportLoaderManager().initLoader(1, null, this);
        }

        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    /**
     * Loader 1 selects every entry of channelId with no sort order; channelId is read when the
     * loader is created, so a later change to it does not alter this query.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri;
        String[] projection;
        String selection;
        String[] selectionArgs;
        String channelIdText;

        uri = RssContract.EntriesContract.entriesUri;
        projection = new String[] {
                "_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb"
            };

        channelIdText = Long.toString(channelId);
        selection = "channel_id = ?";
        selectionArgs = new String[] { channelIdText };

        return new android.support.v4.content.CursorLoader(this, uri, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu item only exists from here on; a start that arrived earlier is applied now.
        refreshItem = menu.findItem(R.id.refresh);

        if(refreshPending)
        {
            startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Only loader 1 exists; its cursor replaces the adapter's current one.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;

        switch(loader.getId())
        {
            case 1:
                adapter.changeCursor(cursor);
                break;
        }
    }

    /**
     * Drops the adapter's cursor once the loader's data is no longer valid.
     */
    @Override
    public void onLoaderReset(Loader loader)
    {
        adapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        int itemId = item.getItemId();

        switch(itemId)
        {
            // A manual refresh skips the five-minute check but is still ignored while a fetch is
            // in flight.
            case R.id.refresh:
                refreshFeed(true);
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Tears down everything a refresh set up: both receivers, the animation and RssService. An
     * unfinished fetch leaves last_update blank, so the refreshFeed(false) in onResume starts it
     * over.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        if(startReceiver != null)
        {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();
        stopRefreshAnimation();

        stopService(new Intent(this, RssService.class));
    }

    /**
     * registerStartReceiver skips when a receiver is already held, so the onCreate-then-onResume
     * sequence registers only once; this refreshFeed likewise does nothing if the call in onCreate
     * already started a fetch.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        registerStartReceiver();
        refreshFeed(false);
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

    private void registerStartReceiver()
    {
        if(startReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev295341.app767228.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    /**
     * Tints the adapter with the dark primary colour once the toolbar colours are known; the call
     * is ignored if there is no adapter.
     */
    @Override
    protected void onToolbarColorsReady(int primaryColorDark, int newColor)
    {
        if(adapter != null)
        {
            adapter.setColor(primaryColorDark);
        }
    }
}
