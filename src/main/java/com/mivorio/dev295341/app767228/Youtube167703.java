/*
 * Shows one YouTube feed as a pull-to-refresh grid by filling in hooks of YouTubeActivityBase,
 * with the feed URL, titles and parent class names read from resources. onCreate must run first,
 * because it finds the SwipeRefreshLayout that showLoading and onRefreshStopped toggle. Two static
 * helpers are shared by every instance of the class.
 */
package com.mivorio.dev295341.app767228;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

public class Youtube167703 extends YouTubeActivityBase {

    /**
     * Null until onCreate finds swipe_container, and stays null if the layout lacks it, so every
     * use checks for null first.
     */
    private SwipeRefreshLayout refreshLayout;

    @Override
    public String[] getParentClassNamesArray() {
        // The names come from a string-array resource that is read again on each call.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.youtube_main);
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Youtube167703_activity_title);

        // Without this view the screen still opens, but it has no swipe gesture and both spinner
        // hooks do nothing.
        refreshLayout = findViewById(R.id.swipe_container);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A manual swipe asks the base class for a refresh, always with the flag set
                    // to true.
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    protected final String getFeedUrl() {
        // getString reads the URL from resources at call time, so it follows the active resource
        // configuration.
        return getString(R.string.Youtube167703_youtube_feed_url);
    }

    @Override
    protected final GridAdapter createAdapter() {
        // The grid layout and its ratio string are passed together; here the wide layout is paired
        // with "16:9".
        return new GridAdapter(this, R.layout.grid_wide_title_auto_01, "16:9");
    }

    @Override
    protected final void onRefreshStopped() {
        if (refreshLayout != null) {
            // setRefreshing(false) only hides the spinner, so calling this when no refresh is
            // showing has no visible effect.
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void showLoading() {
        if (refreshLayout != null) {
            // A load started in code shows the same spinner as a manual swipe.
            refreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Reuses the toolbar title string, so analytics and the visible title change together.
        return getString(R.string.Youtube167703_activity_title);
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
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Static, so one checker serves every instance of this activity while the process lives.
     */
    private static MivorioActivity.ActivityHelper reachabilityChecker = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        // The result comes entirely from the helper, which gets this activity and the fixed
        // argument "material".
        return reachabilityChecker.isParentReachable(this, "material");
    }

    private static ItemBindingUtils itemBindingUtils;

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // The helper is created on the first call and kept in a static field, so every instance of
        // this activity shares one ItemBindingUtils while the process lives.
        if (itemBindingUtils == null) {
            itemBindingUtils = new ItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu;
        this.getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);

        // The menu is inflated before super runs, so the base class receives these items, and its
        // return value decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Each of these lifecycle overrides only delegates to the superclass and keeps no state of
        // its own.
        super.onSaveInstanceState(savedInstanceState);
    }
}
