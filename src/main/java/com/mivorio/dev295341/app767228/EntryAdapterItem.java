/*
 * Turns each row of a feed-entry cursor into a bound list item and routes taps on items back to
 * listener callbacks with that row's cursor and position. createEntry reads the media_link, thumb,
 * title, summary and pubdate columns, cleans the title and summary, parses the date and builds an
 * EntryItem whose click handlers point back at this adapter. Cursor swaps are diffed through
 * CursorDiffCallback. The pubdate string also serves as the image cache signature.
 */
package com.mivorio.dev295341.app767228;

import android.content.Context;
import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;

import com.bumptech.glide.load.Key;

import java.util.Date;

public final class EntryAdapterItem extends CursorBindingAdapter implements ItemLongClickHandler, ItemClickHandler {
	/**
	 * Shared by every instance through emptyImageGetter and created once in the static
	 * initializer.
	 */
	protected static ColorDrawable emptyDrawable;
	protected boolean hasImage;
	/**
	 * Defaults to false, so the thumb column supplies the list image unless this is set.
	 */
	protected boolean preferMediaLink;

	protected int offsetX, offsetY, gravity;
	protected int layoutRes;
	protected boolean showSummary;
	static Html.ImageGetter emptyImageGetter;
	private OnEntryLongClickListener longClickListener;
	private OnEntryClickListener clickListener;
	private boolean showTitle;
	private int primaryColor;
	private String ratio;
	private int defaultImageRes;

	public EntryAdapterItem(Context context, OnEntryClickListener clickListener,
	                        OnEntryLongClickListener longClickListener, String ratio) {
		super(new EntryAdapterConfig());
		offsetX = 0;
		offsetY = 0;
		gravity = Gravity.CENTER;
		this.clickListener = clickListener;
		this.longClickListener = longClickListener;
		layoutRes = R.layout.grid_square_title_auto_01;
		hasImage = true;
		showSummary = false;
		showTitle = true;

		primaryColor = DeviceUtils.resolveThemeColor(context, R.attr.colorPrimary);
		defaultImageRes = R.drawable.photo_default_padded_01;
		this.ratio = ratio;
	}

	/**
	 * Builds a Glide cache signature from the publication date, so an entry whose date changes
	 * gets a new cache key; a null or empty date falls back to the empty signature shared by all
	 * such entries.
	 */
	private static Key buildSignature(String pubDate) {
		Key signature;
		if (pubDate != null && !pubDate.equals("")) {
			signature = new com.bumptech.glide.signature.StringSignature(pubDate);
		} else {
			signature = com.bumptech.glide.signature.EmptySignature.obtain();
		}
		return signature;
	}

	@Override
	protected final DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int oldCount, int newCount) {
		CursorDiffCallback callback = new CursorDiffCallback(oldCursor, newCursor, oldCount, newCount);
		return DiffUtil.calculateDiff(callback, false);
	}

	@Override
	public final ListItem createEntry(Cursor cursor) {
		EntryItem item = null;

		// A null cursor yields a null item rather than an exception.
		if (cursor != null) {
			String imageUrl = null;
			String mediaUrl = null;
			if (this.hasImage) {
				// getColumnIndexOrThrow throws IllegalArgumentException if the column is absent;
				// media_link is read even when thumb wins, because it also becomes the media
				// image.
				int mediaLinkIndex = cursor.getColumnIndexOrThrow("media_link");
				String mediaLink = cursor.getString(mediaLinkIndex);

				if (this.preferMediaLink && mediaLink != null && !mediaLink.equals("")) {
					imageUrl = mediaLink;
				} else {
					int imageIndex = cursor.getColumnIndexOrThrow("thumb");
					imageUrl = cursor.getString(imageIndex);
				}
				mediaUrl = mediaLink;
			}

			// One drawable resource serves both as the list image placeholder and as the media
			// image fallback.
			int defaultImage = this.defaultImageRes;
			int placeholder = this.defaultImageRes;
			int titleIndex = cursor.getColumnIndexOrThrow("title");
			String titleString = cursor.getString(titleIndex);
			// The summary is later compared with this rendered text, not the raw markup: a title
			// "<b>News</b>" renders as "News", so a summary of "News" is dropped.
			Spanned title = Html.fromHtml(titleString, emptyImageGetter, null);

			int descIndex = cursor.getColumnIndexOrThrow("summary");
			String descString = cursor.getString(descIndex);
			String description = descString;
			// A summary that repeats the title or is empty is dropped; otherwise leading whitespace is trimmed
			if (descString != null) {
				if (descString.equals(title.toString()) || descString.equals("")) {
					description = null;
				} else {
					// For example "  Hello " becomes "Hello "; only leading whitespace is removed.
					description = descString.replaceAll("^\\s+", "");
				}
			}

			Date date = null;
			int dateIndex = cursor.getColumnIndexOrThrow("pubdate");
			String pubDate = cursor.getString(dateIndex);
			// The date stays null for a null or empty pubdate; otherwise parsing is left to
			// DateFormatter.
			if (pubDate != null && !pubDate.equals("")) {
				date = DateFormatter.parseDate(pubDate);
			}

			item = new EntryItem.Builder().setTitle(title)
					.setSummary(description)
					.setDate(date)
					.setImage(imageUrl, buildSignature(pubDate), placeholder)
					.setMediaImage(mediaUrl, buildSignature(pubDate), defaultImage)
					.setShowTitle(this.showTitle)
					.setLayout(this.layoutRes)
					.setLongClickHandler(this)
					.setClickHandler(this)
					.setAccentColor(AppColors.accentColor != 0 ? AppColors.accentColor : primaryColor)
					.build();
		}
		return item;
	}

	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	@Override
	protected final void bindVariables(ViewDataBinding binding) {
		// Sets the ratio string given at construction on every binding, under variable id 54.
		binding.setVariable(54, this.ratio);
	}

	static {
		emptyDrawable = new ColorDrawable(Color.TRANSPARENT);

		// Inline images in titles are replaced by a transparent drawable
		emptyImageGetter = new Html.ImageGetter() {
		    @Override
			public final Drawable getDrawable(String source) {
		        return emptyDrawable;
		    }
		};
	}

	@Override
	public final boolean onItemLongClick(View view, BindingViewHolder holder) {
		boolean handled = false;

		// The holder's current adapter position selects the row handed to the listener.
		int position = holder.getAdapterPosition();
		Cursor c = getCursorAt(position);
		// Without a long-click listener the event is reported as unhandled, leaving the long press
		// to the view's default handling.
		if (this.longClickListener != null) {
			this.longClickListener.onEntryLongClick(c, position);
			handled = true;
		}

		return handled;
	}

	@Override
	public final void onItemClick(View view, BindingViewHolder holder) {
		int position = holder.getAdapterPosition();
		Cursor c = getCursorAt(position);
		// Taps are ignored when no listener was supplied.
		if (this.clickListener != null) {
			this.clickListener.onEntryClick(c, position);
		}
	}

	/**
	 * Receives the cursor returned by getCursorAt for the tapped row, together with its adapter
	 * position.
	 */
	public interface OnEntryClickListener {
		void onEntryClick(Cursor c, int position);
	}

	public interface OnEntryLongClickListener {
		void onEntryLongClick(Cursor c, int position);
	}
}
