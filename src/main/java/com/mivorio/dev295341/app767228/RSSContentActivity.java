/*
 * Base for entry detail screens that show one channel's entries in a ViewPager. onCreate reads the
 * launching intent's extras (the keys RSSActivityBase.onEntryClick writes), lets the subclass read
 * more, builds the pager and its adapter, and starts loader 1. Each delivered cursor goes to the
 * adapter, and the pager then jumps to initialPosition. Page selections update initialPosition, so
 * a reloaded cursor reopens the page last viewed, and the options menu joins the subclass's menu
 * with a share item for the visible entry.
 */
package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends MivorioActivity
        implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener
{
    /**
     * Used for the toolbar and analytics; onCreate turns null into an empty string.
     */
    String activity_title = "";
    /**
     * Read from OPEN_LINK_IN_APP; subclasses use it to choose fragments and menus.
     */
    boolean openLinkInApp = false;
    int position = -1;

    /**
     * 0 when the intent had no extras, -1 when the extras lack CHANNELID.
     */
    private long channelId = 0;
    /**
     * Page shown after each load: POSITION from the intent (0 if extras exist without it, -1 when
     * there are no extras), and later the last selected page.
     */
    private int initialPosition = -1;
    private boolean suppressAdmob;
    private boolean suppressAds;
    private Intent upIntent;
    /**
     * When set, the loader keeps only entries whose last_update is not below the refresh date
     * stored for this channel.
     */
    private boolean onlyFeedItems = false;

    protected ContentPagerAdapter pagerAdapter;
    protected ViewPager viewPager;


    /**
     * Returns the first of content and description that is non-null and non-empty, otherwise
     * summary, with null mapped to an empty string. Example: content "", description null and
     * summary "abc" give "abc".
     */
    protected static String getContentText(Cursor cursor)
    {
        String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));

        if(content == null || content.equals(""))
        {
            content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        }

        if(content == null || content.equals(""))
        {
            content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));

            if(content == null)
            {
                content = "";
            }
        }

        return content;
    }

    protected abstract void readExtras(Bundle extras);
    protected abstract ViewPager createViewPager();
    protected abstract ContentPagerAdapter createAdapter();
    protected abstract int getMenuResId();

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return activity_title;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onClick(View view)
    {
    }

    /**
     * readExtras runs after the shared extras are stored, so a subclass can use them. The pager
     * and its adapter must exist before initLoader, since onLoadFinished writes into both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            initialPosition = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            activity_title = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);

            readExtras(extras);
        }

        if(activity_title == null)
        {
            activity_title = "";
        }

        setToolbarTitle(activity_title);

        viewPager = createViewPager();
        // Keeps two pages alive on each side of the current one.
        viewPager.setOffscreenPageLimit(2);

        pagerAdapter = createAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        getSupportLoaderManager().initLoader(1, null, this);

        // Ads load only when SUPPRESS_ADS was not set; SUPPRESS_ADMOB is passed through to
        // AdLoader.
        if(!suppressAds)
        {
            AdLoader.load(this, findViewById(R.id.contentAdLayout),
                    AdConfig.AdPlacement.NONE,
                    suppressAdmob);
        }
    }

    /**
     * Selects every entry of channelId. With onlyFeedItems, it keeps only entries whose
     * last_update is not below the date stored under the channel id in the RssRefreshDates
     * preferences. Example: channel 7 with stored date D gives "channel_id = ? AND last_update >=
     * ?" with {"7", D}; when no date is stored, only the channel filter applies.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        Uri uri;
        String[] projection;
        String selection;
        String[] selectionArgs;
        SharedPreferences preferences;
        String lastUpdate;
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

        if(onlyFeedItems)
        {
            lastUpdate = null;
            preferences = getSharedPreferences("com.mivorio.dev295341.app767228.RssRefreshDates", Context.MODE_PRIVATE);

            if(preferences != null)
            {
                lastUpdate = preferences.getString(channelIdText, null);
            }

            if(lastUpdate != null)
            {
                selection += " AND last_update >= ?";
                selectionArgs = new String[] { channelIdText, lastUpdate };
            }
            else
            {
                selectionArgs = new String[] { channelIdText };
            }
        }
        else
        {
            selectionArgs = new String[] { channelIdText };
        }

        return new CursorLoader(this, uri, projection, selection, selectionArgs, null);
    }

    /**
     * getMenuResId runs on each menu build and may read the pager's cursor, which can still be
     * null the first time. The share item always gets R.id.share, which onOptionsItemSelected
     * handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(getMenuResId(), menu);

        MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

        if(shareItem != null)
        {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if(shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        Cursor cursor = (Cursor) data;

        switch(loader.getId())
        {
            // Runs for every cursor the loader delivers, using initialPosition: the launching
            // intent's position, then the page the user last selected.
            case 1:
                if(pagerAdapter != null)
                {
                    pagerAdapter.changeCursor(cursor);
                }

                if(viewPager != null)
                {
                    viewPager.setCurrentItem(initialPosition, false);
                    onPageSelected(initialPosition);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        pagerAdapter.changeCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        int currentItem;

        switch(item.getItemId())
        {
            // Up launches the intent passed as UP_INTENT when one was given.
            case android.R.id.home:
                if(upIntent != null)
                {
                    ActivityLauncher.start(this, upIntent);
                    break;
                }
                //  Without an up intent Up closes this screen
                finish();
                break;

            case R.id.share:
                currentItem = viewPager.getCurrentItem();

                Intent intent = null;
                Cursor cursor = pagerAdapter.getCursor();

                // Sharing needs a valid page and a non-empty cursor; otherwise nothing is sent.
                if(currentItem >= 0 && cursor != null && cursor.getCount() > 0)
                {
                    cursor.moveToPosition(currentItem);
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    String url = cursor.getString(cursor.getColumnIndexOrThrow("link"));

                    intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // Example: title Rain with link L sends "Rain: L", and an empty title sends
                    // the link alone; unlike the list screen's long press, no chooser is shown.
                    if(!name.equals(""))
                    {
                        name += ": ";
                    }

                    intent.putExtra(android.content.Intent.EXTRA_TEXT, name + url);
                }

                if(intent != null)
                {
                    startActivity(intent);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    //  Page change callbacks; only a selection is kept, for the next cursor
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    /**
     * Also called directly from onLoadFinished with the restored position.
     */
    @Override
    public void onPageSelected(int position)
    {
        initialPosition = position;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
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
}
