/*
 * A YouTube feed screen built on YouTubeActivityBase. It supplies the feed URL and titles from its
 * own string resources, the youtube_main layout, and a 16:9 grid adapter, and it ties the
 * swipe-to-refresh gesture to refreshFeed(true). showLoading and onRefreshStopped turn the refresh
 * spinner on and off.
 */
package com.mivorio.dev295341.app767228;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

public class Youtube167941 extends YouTubeActivityBase {

    //Vars
    private static MivorioActivity.ActivityHelper reachabilityChecker = new MivorioActivity.ActivityHelper();
    /**
     * Static, so one instance is created on the first getItemBindingUtils call and shared by every
     * instance of this activity.
     */
    private static ItemBindingUtils itemBindingUtils;
    /**
     * Assigned in onCreate only after super.onCreate returns; stays null if the layout has no
     * swipe_container view.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    public ItemBindingUtils getItemBindingUtils() {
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
    protected final String getFeedUrl() {
        return getString(R.string.Youtube167941_youtube_feed_url);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Youtube167941_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "YouTube";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The shared static helper does the check with this activity and the string "material".
        return reachabilityChecker.isParentReachable(this, "material");
    }

    @Override
    protected final GridAdapter createAdapter() {
        // Every grid item uses the grid_wide_title_auto_01 layout with the "16:9" string.
        return new GridAdapter(this, R.layout.grid_wide_title_auto_01, "16:9");
    }

    @Override
    protected final void onRefreshStopped() {
        // The null check keeps this from failing if it runs before onCreate has looked up the
        // view, or if the layout lacks it.
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void showLoading() {
        if (this.refreshLayout != null) {
            this.refreshLayout.setRefreshing(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);

        // The items are inflated before the superclass call, so the same menu the superclass
        // receives already holds them.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.youtube_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Youtube167941_activity_title);

        // The lookup must follow super.onCreate, because that is where the base class's
        // setContentView hook is expected to load youtube_main.
        refreshLayout = findViewById(R.id.swipe_container);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // The spinner started by the gesture stays on until onRefreshStopped is
                    // called.
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
