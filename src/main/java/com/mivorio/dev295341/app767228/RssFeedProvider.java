/*
 * Serves two SQLite tables, channels and entries, through a UriMatcher that maps each URI to its
 * table. A channels/# URI narrows the operation to one row by id. query, update and delete share
 * the table, where and whereArgs helpers, while insert deduplicates channels by link. Writes
 * notify observers of the URI (insert only when it does not return an existing channel), and query
 * cursors register on their URI so they hear those notifications.
 */
package com.mivorio.dev295341.app767228;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The feed store: channels and their entries in SQLite, under the RssContract URIs.
 */
public class RssFeedProvider extends ContentProvider {
    private static final String AUTHORITY = "com.mivorio.dev295341.app767228.provider.RSSFeed";
    private static final int CHANNELS = 1, CHANNEL_ID = 2, ENTRIES = 3;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "channels", CHANNELS);
        matcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        matcher.addURI(AUTHORITY, "entries", ENTRIES);
        // entrieslist is a second name for the entries table and behaves exactly like entries.
        matcher.addURI(AUTHORITY, "entrieslist", ENTRIES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "rssfeed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // link is UNIQUE, so a second row with a known channel link cannot be added, which
                // is why insert looks the link up first.
                db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, summary TEXT,"
                        + " description TEXT, content TEXT, link TEXT, media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT,"
                        + " video_id TEXT, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        int match = matcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Every match other than ENTRIES, including channels/#, is the channels table.
        return match == ENTRIES ? "entries" : "channels";
    }

    private static String where(Uri uri, String selection) {
        if (matcher.match(uri) != CHANNEL_ID) {
            return selection;
        }
        // Example: channels/5 with selection title=? gives _id=? AND (title=?), and whereArgs puts
        // 5 ahead of the caller's args so the placeholders line up.
        return "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (matcher.match(uri) != CHANNEL_ID) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        // The id segment must come first to match the leading _id=? that where adds.
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // Entries come newest first: pubdate is sortable text.
        if (sortOrder == null && table.equals("entries")) {
            sortOrder = "pubdate DESC";
        }
        Cursor cursor = helper.getReadableDatabase().query(table, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets the cursor's observers reload when a write calls notifyChange for this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI, including a channels/# that names one row, reports the dir type.
        return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id = -1;
        if (table.equals("channels")) {
            // A channel is found by its link: inserting a known feed returns the existing row.
            Cursor cursor = db.query("channels", new String[]{"_id"}, "link=?", new String[]{values.getAsString("link")}, null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        // Entries always reach this point; a channel reaches it only when its link was not found.
        // When an existing channel id is returned, no notification is sent.
        if (id == -1) {
            id = db.insert(table, null, values);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // The returned URI appends the row id to the contract's base URI for the table, not to the
        // URI the caller passed.
        return ContentUris.withAppendedId(table.equals("channels") ? RssContract.ChannelsContract.channelsUri : RssContract.EntriesContract.entriesUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
