/*
 * Configures one photo-feed screen on the shared RSS activity base by supplying, through
 * overridden hooks, the feed URL, title, theme, layout, detail activity class and the extras set
 * on its intent. onCreate finds the swipe-to-refresh container and, when it exists, makes a pull
 * call refreshFeed(true), while showRefreshing and hideRefreshing drive that container's spinner.
 * The ItemBindingUtils field is static and created on the first request, so all instances of this
 * class share it. Up navigation rebuilds an intent for this same class through AppSettings.
 */
package com.mivorio.dev295341.app767228;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;

public class Flickr6687 extends RSSActivityBase {
    /**
     * Static, so a single object lives beyond any one activity instance within the process and is
     * shared by all of them.
     */
    private static ItemBindingUtils itemBindingUtils = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
    private final int columnCount = 2;
    private final boolean wallpaperEnabled = true;
    private final boolean downloadEnabled = true;
    private final boolean textEnabled = true;
    private boolean autoRefresh = true;
    private boolean showHeader = true;
    private com.android.volley.toolbox.ImageLoader imageLoader = null;

    @Override
    protected final ActivityMode getActivityMode() {
        return ActivityMode.SHOW_RSS_CONTENT;
    }

    @Override
    protected final void prepareIntent(Intent intent) {
        // Each extra is put as true on the intent the caller supplies.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", true);
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Flickr6687_rss_feed_url);
    }

    @Override
    protected final EntryAdapterItem createAdapter() {
        // The activity fills the adapter's first three arguments itself; the fourth is the string
        // 16:9.
        return new EntryAdapterItem(this, this, this, "16:9");
    }

    @Override
    protected final String getActivityType() {
        return "RSS Photo Feed";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Flickr6687_activity_title);
    }

    @Override
    protected final void hideRefreshing() {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void showRefreshing() {
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Only the first call creates the object; later calls from any instance of this class get
        // the same one back.
        if (itemBindingUtils == null) {
            itemBindingUtils = new ItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected final Intent getUpIntent() {
        return AppSettings.buildIntent(this, Flickr6687.class);
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the static helper, handing it this activity and the string material.
        return activityHelper.isParentReachable(this, "material");
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Flickr6687;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Flickr6687_activity_title);
        // A null result leaves pull-to-refresh unwired, and hideRefreshing and showRefreshing
        // then do nothing.
        this.swipeRefreshLayout = findViewById(R.id.swipe_container);
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Each pull passes true; the meaning of that flag lies in refreshFeed.
                    Flickr6687.this.refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Inflated before super runs; whether the menu is shown follows from the value super
        // returns.
        menuInflater.inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
