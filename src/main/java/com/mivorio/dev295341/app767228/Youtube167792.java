/*
 * Fills in the hooks of YouTubeActivityBase for one YouTube feed list screen. The feed URL and
 * titles come from this class's string resources. The page layout is youtube_main, and the list
 * adapter uses the 4:3 grid item layout. onCreate ties the swipe_container pull gesture to
 * refreshFeed(true), and showLoading and onRefreshStopped set and clear that view's spinner. A
 * static parent-check helper is shared across instances.
 */
package com.mivorio.dev295341.app767228;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

public class Youtube167792 extends YouTubeActivityBase {

    /**
     * Static, so one ItemBindingUtils is created on the first getItemBindingUtils call and
     * then shared by every instance of this activity class.
     */
    private static ItemBindingUtils itemBindingUtils = null;
    /**
     * Remains null until onCreate finds it, and afterwards if the layout has no swipe_container
     * view; both spinner methods check for null for that reason.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Youtube167792_youtube_feed_url);
    }

    @Override
    protected final GridAdapter createAdapter() {
        // This class uses the grid_4x3_title_auto_01 item layout and its "4:3" aspect string.
        return new GridAdapter(this, R.layout.grid_4x3_title_auto_01, "4:3");
    }

    @Override
    protected final void onRefreshStopped() {
        // Covers calls that arrive before onCreate sets the field, as well as layouts without the
        // view.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void showLoading() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Youtube167792_activity_title);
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
    public ItemBindingUtils getItemBindingUtils() {
        // The first call creates the shared static helper described above; each later call, from
        // any instance, returns it.
        if (itemBindingUtils == null)
            itemBindingUtils = new ItemBindingUtils();

        return itemBindingUtils;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Made once when the class loads and used by every instance of this class.
     */
    private static MivorioActivity.ActivityHelper parentChecker = new MivorioActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        // Passes this activity together with the fixed "material" argument to the shared helper.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Youtube167792_activity_title);

        // findViewById returns null if the content view has no view with this id, and in that case
        // the refresh listener is not attached.
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    refreshFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Because these items are inflated before super runs, they come ahead of any base-class
        // items, and super's return value decides whether the menu is displayed.
        getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.youtube_main);
    }

}
