package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery viewer's pager. pageState belongs to the page in view; the viewer drops it when
 * another page is selected.
 */
public class PhotoViewPager extends ViewPager {
	public Object pageState;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
