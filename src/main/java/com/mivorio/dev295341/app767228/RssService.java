/*
 * Runs once per intent on IntentService's worker thread. onHandleIntent downloads and parses the
 * feed, then upserts each parsed entry by channel id and link through the content resolver. parse
 * walks the XML as a pull-parser state machine, collecting one ContentValues per item or entry and
 * converting dates through toDateText. Deleting rows whose links the feed no longer lists, when
 * requested, and storing the refresh date in shared preferences keyed by channel id both happen
 * only after the download succeeded.
 */
package com.mivorio.dev295341.app767228;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The one feed service: downloads the feed at URL (RSS 2.0 items or Atom entries, YouTube's too),
 * writes the entries of CHANNEL_ID into the feed provider and records the channel's refresh date.
 * FEED_STARTING and then FEED_PROCESSED are broadcast with the URL, whatever the outcome.
 */
public class RssService extends IntentService {
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    public RssService() {
        super("RssService");
    }

    private void broadcast(String action, String url, boolean starting) {
        // Receivers must register for this full action string. STARTING is true only on the first
        // of the two broadcasts.
        Intent intent = new Intent("com.mivorio.dev295341.app767228.intent.action." + action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("URL", url);
        intent.putExtra("STARTING", starting);
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // A missing CHANNEL_ID becomes the text "-1", which is then used as is for channel_id and
        // as the preference key.
        String channelId = Long.toString(intent.getLongExtra("CHANNEL_ID", -1));
        broadcast("FEED_STARTING", url, true);
        try {
            // Taken once, so every entry's last_update and the channel's refresh date carry the
            // same value.
            String now = DateFormatter.getCurrentDateString();
            List<ContentValues> entries = download(url, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            ContentResolver resolver = getContentResolver();
            List<String> kept = new ArrayList<>();
            kept.add(channelId);
            for (ContentValues entry : entries) {
                entry.put("channel_id", channelId);
                entry.put("last_update", now);
                String[] args = {channelId, entry.getAsString("link")};
                kept.add(args[1]);
                // An entry is matched by channel and link, and is inserted as new when the update
                // changes no row.
                if (resolver.update(RssContract.EntriesContract.entriesUri, entry, "channel_id=? AND link=?", args) == 0) {
                    resolver.insert(RssContract.EntriesContract.entriesUri, entry);
                }
            }
            if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                // kept holds the channel id followed by one link per entry, so the placeholders
                // match: 3 entries give channel_id=? AND link NOT IN (?,?,?) with 4 args.
                String links = TextUtils.join(",", Collections.nCopies(entries.size(), "?"));
                resolver.delete(RssContract.EntriesContract.entriesUri, "channel_id=? AND link NOT IN (" + links + ")", kept.toArray(new String[0]));
            }
            // Reached only when the download and the writes did not throw, so a failed fetch
            // leaves the previous refresh date in place.
            getSharedPreferences("com.mivorio.dev295341.app767228.RssRefreshDates", MODE_PRIVATE).edit().putString(channelId, now).apply();
        } catch (IOException | XmlPullParserException e) {
            Log.w("RssService", "Feed not refreshed: " + url, e);
        }
        broadcast("FEED_PROCESSED", url, false);
    }

    private static List<ContentValues> download(String url, boolean mediaSupport) throws IOException, XmlPullParserException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 becomes an IOException and ends the refresh before
            // anything is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getName returns local names, so content:encoded arrives as
            // encoded and media:thumbnail as thumbnail, and getNamespace is what identifies the
            // media RSS tags.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            // A null encoding lets the parser take the encoding from the XML declaration.
            parser.setInput(in, null);
            return parse(parser, mediaSupport);
        } finally {
            // Runs even when parsing throws, so the connection is always released.
            connection.disconnect();
        }
    }

    private static List<ContentValues> parse(XmlPullParser parser, boolean mediaSupport) throws IOException, XmlPullParserException {
        List<ContentValues> entries = new ArrayList<>();
        ContentValues entry = null;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            // name is only tested here after the END_TAG check, so text events, whose name is
            // null, never reach equals. Closing an item or entry stops collection until the next
            // one opens.
            if (event == XmlPullParser.END_TAG && (name.equals("item") || name.equals("entry"))) {
                entry = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if (name.equals("item") || name.equals("entry")) {
                entry = new ContentValues();
                // Every entry starts with an empty link, so the update and delete in
                // onHandleIntent always get a value.
                entry.put("link", "");
                entries.add(entry);
            } else if (entry == null) {
                // Tags outside any item or entry, such as the channel's own title, are skipped.
                continue;
            } else if (MEDIA_NS.equals(parser.getNamespace())) {
                String mediaUrl = parser.getAttributeValue(null, "url");
                // The first thumbnail wins. A media content URL is kept only with MEDIA_SUPPORT,
                // and a later one overwrites an earlier one. A media description fills description
                // only if none is set, and a later plain description still replaces it.
                if (name.equals("thumbnail") && !entry.containsKey("thumb")) {
                    entry.put("thumb", mediaUrl);
                } else if (name.equals("content") && mediaSupport) {
                    entry.put("media_link", mediaUrl);
                } else if (name.equals("description") && !entry.containsKey("description")) {
                    entry.put("description", parser.nextText());
                }
            } else if (name.equals("link")) {
                String href = parser.getAttributeValue(null, "href");
                String rel = parser.getAttributeValue(null, "rel");
                // RSS links carry the URL as text. Atom links carry it in href, and only those
                // with rel absent or alternate count, so self and enclosure links are ignored.
                if (href == null) {
                    entry.put("link", parser.nextText().trim());
                } else if (rel == null || rel.equals("alternate")) {
                    entry.put("link", href);
                }
            } else if (name.equals("videoId")) {
                entry.put("video_id", parser.nextText().trim());
            } else if (name.equals("pubDate") || name.equals("published")) {
                // A date that neither pattern accepts is stored as null.
                entry.put("pubdate", toDateText(parser.nextText().trim()));
            } else if (name.equals("title") || name.equals("summary") || name.equals("description")) {
                // The tag name is also the column name.
                entry.put(name, parser.nextText());
            } else if (name.equals("encoded") || name.equals("content")) {
                // RSS content:encoded and Atom content both fill content, and a later one replaces
                // an earlier one.
                entry.put("content", parser.nextText());
            }
        }
        return entries;
    }

    /** RSS (RFC 822) and Atom (ISO 8601) dates to DateFormatter's text; null when neither fits. */
    private static String toDateText(String text) {
        // Locale.US lets English day and month names parse whatever the device locale. The first
        // pattern is the RSS form and the second is Atom's, where XXX accepts Z or an offset such
        // as +02:00.
        for (String pattern : new String[]{"EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd'T'HH:mm:ssXXX"}) {
            try {
                return DateFormatter.format(new SimpleDateFormat(pattern, Locale.US).parse(text));
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
