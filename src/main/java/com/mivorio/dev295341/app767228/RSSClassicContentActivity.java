/*
 * Detail screen that pages through a channel's entries, building one RSSContentFragment per entry
 * from its title, link, content text and a relative publish time. The base activity supplies the
 * cursor and the open-link flag; this class adds the layout, the pager view and the choice of
 * options menu.
 */
package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity
{
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "RSS Content";
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return new String[0];
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    protected final void readExtras(Bundle extras)
    {

    }

    @Override
    protected final ViewPager createViewPager()
    {
        return (WebViewPager)findViewById(R.id.pager);
    }

    @Override
    protected final ContentPagerAdapter createAdapter()
    {
        return new ClassicPagerAdapter(this, getSupportFragmentManager());
    }

    /**
     * Offers the refresh menu only when links open in the app and the visible entry has a
     * non-empty link; when there is no cursor yet, the link counts as empty.
     */
    @Override
    protected final int getMenuResId()
    {
        String url = "";
        Cursor cursor = pagerAdapter.getCursor();

        if(cursor != null && viewPager != null)
        {
            // Moves the shared pager cursor to the visible page before reading its link.
            cursor.moveToPosition(viewPager.getCurrentItem());

            url = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }

        return (openLinkInApp && !url.equals("")) ? R.menu.rss_content_options_menu : R.menu.rss_content_options_menu_no_refresh;
    }

    public final class ClassicPagerAdapter extends ContentPagerAdapter
    {
        public ClassicPagerAdapter(Context context, FragmentManager fragmentManager)
        {
            super(context, fragmentManager);
        }

        /**
         * Content falls back through content, description and summary via getContentText.
         * timeString stays empty when pubdate is missing or cannot be parsed; otherwise it is the
         * gap from pubdate to now as DateFormatter renders it.
         */
        @Override
        public final Fragment createFragment(Cursor cursor)
        {
            Fragment result;
            String title;
            String link;
            String content;
            String pubDateString;
            String timeString = "";
            Date pubDate;
            Date now;

            title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            content = getContentText(cursor);

            pubDateString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));

            if(pubDateString != null && !pubDateString.equals(""))
            {
                pubDate = DateFormatter.parseDate(pubDateString);
                now = new Date();

                if(pubDate != null)
                {
                    timeString = DateFormatter.getRelativeTime(pubDate, now);
                }
            }

            result = RSSContentFragment.newInstance(title, link, content, timeString, openLinkInApp);

            return result;
        }
    }
}
