/*
 * Groups the content URIs of the feed content provider, covering entries, the entries list and
 * channels; the nested classes inherit the standard _ID and _COUNT column names from BaseColumns.
 */
package com.mivorio.dev295341.app767228;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RssContract {
	public static final class EntriesContract implements BaseColumns {
		public static final Uri entriesUri;
		public static final Uri entriesListUri;

		static {
			entriesUri = Uri.parse("content://com.mivorio.dev295341.app767228.provider.RSSFeed/entries");

			entriesListUri = Uri.parse("content://com.mivorio.dev295341.app767228.provider.RSSFeed/entrieslist");
		}
	}

	public static final class ChannelsContract implements BaseColumns
	{
		public static final Uri channelsUri;

		static {
			channelsUri = Uri.parse("content://com.mivorio.dev295341.app767228.provider.RSSFeed/channels");
		}
	}
}
