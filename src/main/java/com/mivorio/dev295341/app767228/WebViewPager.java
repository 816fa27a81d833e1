package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Article pager: a sideways drag first scrolls a page's ExtendedWebView as far as it can go, and
 * only then turns the page.
 */
public class WebViewPager extends ViewPager {
    public WebViewPager(Context context) {
        super(context);
    }

    public WebViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    // dx is the finger's movement; the content scrolls the other way.
    @Override
    protected boolean canScroll(View view, boolean checkView, int dx, int x, int y) {
        if (view instanceof ExtendedWebView) {
            return ((ExtendedWebView) view).canScrollHorizontallyInDirection(-dx);
        }
        return super.canScroll(view, checkView, dx, x, y);
    }
}
