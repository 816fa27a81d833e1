package com.mivorio.dev295341.app767228;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

/**
 * One page of the article detail: the entry's title, relative time and content in an
 * ExtendedWebView, or, in open-in-app mode with a link, the linked page itself.
 */
public class RSSContentFragment extends Fragment {
    private ExtendedWebView webView;

    public static RSSContentFragment newInstance(String title, String link, String content, String time, boolean openLinkInApp) {
        RSSContentFragment fragment = new RSSContentFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("link", link);
        args.putString("content", content);
        args.putString("time", time);
        args.putBoolean("openLinkInApp", openLinkInApp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager gives the menu to the page on screen only, so refresh reloads that page.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String link = args.getString("link");

        webView = (ExtendedWebView) inflater.inflate(R.layout.rss_content_fragment, container, false);

        if (args.getBoolean("openLinkInApp") && !TextUtils.isEmpty(link)) {
            // Pages the link leads to stay in this view.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(link);
        } else {
            String html = "<h2>" + TextUtils.htmlEncode(args.getString("title", "")) + "</h2><p><small>"
                    + TextUtils.htmlEncode(args.getString("time", "")) + "</small></p>" + args.getString("content");
            webView.loadDataWithBaseURL(link, html, "text/html", "utf-8", null);
        }
        return webView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
