/*
 * Adapts a cursor's rows to a RecyclerView. swapCursor diffs the old rows against the new through
 * the subclass's computeDiff, getCursorAt moves the one shared cursor to a row before createEntry
 * reads it, and each holder's GridItemBinding gets size, colour and variables when created, then
 * its item and click handlers at each bind.
 */
package com.mivorio.dev295341.app767228;

import android.database.Cursor;
import android.databinding.ViewDataBinding;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter over the rows of a cursor: each row becomes a ListItem (createEntry) shown
 * through a GridItemBinding of the item's layout.
 */
public abstract class CursorBindingAdapter extends RecyclerView.Adapter<BindingViewHolder> {
    /**
     * Shared by every getCursorAt call, each of which moves its position, so a row must be read
     * before the next move.
     */
    private Cursor cursor;
    /**
     * An itemWidth of 0 means the width is taken from the parent and its span count; color is the
     * image background.
     */
    private int itemWidth, itemHeight, color;

    /** The entry adapters use the default settings, which need no field yet. */
    protected CursorBindingAdapter(EntryAdapterConfig config) {
    }

    protected abstract DiffUtil.DiffResult computeDiff(Cursor oldCursor, Cursor newCursor, int oldCount, int newCount);

    public abstract ListItem createEntry(Cursor cursor);

    protected abstract void bindVariables(ViewDataBinding binding);

    /** Like swapCursor, then closes the old cursor. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }

    /** Shows newCursor's rows and returns the old cursor, unclosed. */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null here keeps changeCursor from closing the cursor still being shown.
        if (newCursor == cursor) {
            return null;
        }
        Cursor old = cursor;
        // Read before the field changes, since getItemCount reads the field.
        int oldCount = getItemCount();
        cursor = newCursor;
        // A diff needs both cursors readable; a null, closed or missing old cursor falls back to a
        // full refresh.
        if (old != null && !old.isClosed() && newCursor != null) {
            computeDiff(old, newCursor, oldCount, getItemCount()).dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
        return old;
    }

    public Cursor getCursorAt(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's layout resource, which onCreateViewHolder receives and
        // inflates.
        return createEntry(getCursorAt(position)).layout;
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int layout) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        GridItemBinding binding = new GridItemBinding(view);
        RecyclerView.LayoutManager manager = ((RecyclerView) parent).getLayoutManager();
        // Example: a parent 1080 px wide with 3 grid spans gives items 360 px wide when no
        // itemWidth is set; any other layout manager counts as 1 span.
        int spans = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        binding.setSize(itemWidth > 0 ? itemWidth : parent.getWidth() / spans, itemHeight, color);
        bindVariables(binding);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final BindingViewHolder holder, int position) {
        final ListItem item = createEntry(getCursorAt(position));
        // The holder, not the position, is passed, so a handler reads the row's current adapter
        // position when clicked.
        holder.itemView.setOnClickListener(item.clickHandler == null ? null : v -> item.clickHandler.onItemClick(v, holder));
        holder.itemView.setOnLongClickListener(item.longClickHandler == null ? null : v -> item.longClickHandler.onItemLongClick(v, holder));
        // The cast needs createEntry to return an EntryItem, or binding throws ClassCastException.
        holder.binding.setItem((EntryItem) item);
        holder.binding.executePendingBindings();
    }
}
