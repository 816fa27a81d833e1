/*
 * Maps each row of a video cursor to an EntryItem with its HTML title, the pubdate as date and the
 * thumbnail, keyed by pubdate, so a changed pubdate reloads the image. Diffs go through
 * CursorDiffCallback, and the adapter is itself every item's click handler, opening the row's
 * video.
 */
package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.view.View;

import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.StringSignature;

/**
 * The YouTube lists' grid: title, date and thumbnail of each video; a tap opens the video's watch
 * URL.
 */
public class GridAdapter extends CursorBindingAdapter implements ItemClickHandler {
    private final Context context;
    private final int layoutRes;
    private final String ratio;

    public GridAdapter(Context context, int layoutRes, String ratio) {
        super(new EntryAdapterConfig());
        this.context = context;
        this.layoutRes = layoutRes;
        this.ratio = ratio;
    }

    @Override
    protected DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int oldCount, int newCount) {
        // Move detection off: a moved row is reported as a removal and an insertion, which costs
        // less to compute.
        return DiffUtil.calculateDiff(new CursorDiffCallback(oldCursor, newCursor, oldCount, newCount), false);
    }

    @Override
    public ListItem createEntry(Cursor cursor) {
        // pubdate may be null; then the item has no date and its image uses Glide's empty
        // signature.
        String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        return new EntryItem.Builder()
                .setTitle(Html.fromHtml(cursor.getString(cursor.getColumnIndexOrThrow("title"))))
                .setDate(pubDate == null ? null : DateFormatter.parseDate(pubDate))
                .setImage(cursor.getString(cursor.getColumnIndexOrThrow("thumb")),
                        pubDate == null ? EmptySignature.obtain() : new StringSignature(pubDate), R.drawable.photo_default_padded_01)
                .setLayout(layoutRes)
                .setClickHandler(this)
                .build();
    }

    @Override
    protected void bindVariables(ViewDataBinding binding) {
        // Variable 54 is the image ratio, which GridItemBinding reads to size the image from the
        // width.
        binding.setVariable(54, ratio);
    }

    @Override
    public void onItemClick(View view, BindingViewHolder holder) {
        // The holder's current adapter position picks the row, so the right video opens after rows
        // have moved.
        Cursor cursor = getCursorAt(holder.getAdapterPosition());
        IntentLauncher.openUrl(context, "https://www.youtube.com/watch?v=" + cursor.getString(cursor.getColumnIndexOrThrow("video_id")));
    }
}
