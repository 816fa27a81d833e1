/*
 * Tells DiffUtil how two cursors' rows relate: a row is the same item when its _id matches, and
 * unchanged when every column's text matches. Both cursors are moved by each call, so they must
 * not be read elsewhere while a diff runs.
 */
package com.mivorio.dev295341.app767228;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

/**
 * Compares two cursors row by row: the same _id is the same item, the same column texts the same
 * contents.
 */
public class CursorDiffCallback extends DiffUtil.Callback {
    private final Cursor oldCursor, newCursor;
    /**
     * Counts come from the caller, so the sizes DiffUtil uses are the ones the adapter reported.
     */
    private final int oldCount, newCount;

    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int oldCount, int newCount) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.oldCount = oldCount;
        this.newCount = newCount;
    }

    @Override
    public int getOldListSize() {
        return oldCount;
    }

    @Override
    public int getNewListSize() {
        return newCount;
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        oldCursor.moveToPosition(oldPosition);
        newCursor.moveToPosition(newPosition);
        // getColumnIndexOrThrow throws IllegalArgumentException when a cursor has no _id column.
        return oldCursor.getLong(oldCursor.getColumnIndexOrThrow("_id")) == newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        oldCursor.moveToPosition(oldPosition);
        newCursor.moveToPosition(newPosition);
        // Rows from cursors with a different column count are never treated as unchanged.
        if (oldCursor.getColumnCount() != newCursor.getColumnCount()) {
            return false;
        }
        for (int i = 0; i < oldCursor.getColumnCount(); i++) {
            String a = oldCursor.getString(i), b = newCursor.getString(i);
            // Null-safe comparison: two null columns match, one null and one text do not.
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }
}
