/*
 * Fills in the hooks of YouTubeActivityBase for one YouTube feed grid screen. The feed URL and the
 * title come from this class's string resources, items use a wide title-and-date layout at "16:9",
 * and the screen uses youtube_main. After the superclass onCreate, the toolbar title is set and
 * pulls on swipe_container call refreshFeed(true). showLoading and onRefreshStopped switch that
 * view's spinner on and off.
 */
package com.mivorio.dev295341.app767228;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;

public class Youtube167669 extends YouTubeActivityBase
{
	/**
	 * Static, so every instance of this class shares one helper.
	 */
	private static MivorioActivity.ActivityHelper activityHelper = new MivorioActivity.ActivityHelper();
	private static ItemBindingUtils cachedItemBindingUtils;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.youtube_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return activityHelper.isParentReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Youtube167669_youtube_feed_url);
	}
	
	@Override
	protected final GridAdapter createAdapter() {
		return new GridAdapter(this, R.layout.grid_wide_title_date_auto_01, "16:9");
	}
			
	@Override
	protected final void onRefreshStopped() {
		// The field is null until onCreate finds swipe_container, and stays null if the layout
		// lacks it; both spinner hooks then do nothing.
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
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Youtube167669_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "YouTube";
    }

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setToolbarTitle(R.string.Youtube167669_activity_title);
		// This runs after super.onCreate, so it finds the view only if the content view is in
		// place by then; on null, no refresh listener is attached.
		swipeRefreshLayout = findViewById(R.id.swipe_container);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public final void onRefresh()
				{
					Youtube167669.this.refreshFeed(true);
				}
			});
		}
	}
		
	@Override
    protected void onResume()
    {
		super.onResume();
    }
	
	@Override 
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override 
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.youtube_main);
	}

	@Override
	public ItemBindingUtils getItemBindingUtils()
    {
		// Created on the first call; after that, the same static instance is returned to every
		// instance of this class.
		if (cachedItemBindingUtils == null) {
			cachedItemBindingUtils = new ItemBindingUtils();
		}
		
		return cachedItemBindingUtils;
    }
}
