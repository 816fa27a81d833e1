/*
 * A feed entry's display data, filled through its Builder. The Builder sets fields on one instance
 * and build returns that same instance, so setting anything after build changes an item already
 * handed out.
 */
package com.mivorio.dev295341.app767228;

import com.bumptech.glide.load.Key;

import java.util.Date;

/**
 * A feed entry as the grid shows it: title, date and image.
 */
public class EntryItem extends ListItem {
    /**
     * A CharSequence so styled text, such as Html.fromHtml output, keeps its spans.
     */
    CharSequence title;
    String summary;
    Date date;
    String imageUrl;
    /**
     * Glide cache key: the cached image is reused only while the signature stays the same.
     */
    Key imageSignature;
    /**
     * Drawable resource shown while the image loads.
     */
    int placeholder;
    String mediaUrl;
    Key mediaSignature;
    int defaultImage;
    /**
     * On by default; GridItemBinding hides the title view when false.
     */
    boolean showTitle = true;
    int accentColor;

    public static class Builder {
        /**
         * One item per Builder; build does not copy it.
         */
        private final EntryItem item = new EntryItem();

        public Builder setTitle(CharSequence title) {
            item.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            item.summary = summary;
            return this;
        }

        public Builder setDate(Date date) {
            item.date = date;
            return this;
        }

        public Builder setImage(String url, Key signature, int placeholder) {
            item.imageUrl = url;
            item.imageSignature = signature;
            item.placeholder = placeholder;
            return this;
        }

        public Builder setMediaImage(String url, Key signature, int defaultImage) {
            item.mediaUrl = url;
            item.mediaSignature = signature;
            item.defaultImage = defaultImage;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            item.showTitle = showTitle;
            return this;
        }

        /**
         * Also the adapter's view type, so items with different layouts get different holders.
         */
        public Builder setLayout(int layout) {
            item.layout = layout;
            return this;
        }

        public Builder setClickHandler(ItemClickHandler handler) {
            item.clickHandler = handler;
            return this;
        }

        public Builder setLongClickHandler(ItemLongClickHandler handler) {
            item.longClickHandler = handler;
            return this;
        }

        public Builder setAccentColor(int color) {
            item.accentColor = color;
            return this;
        }

        public EntryItem build() {
            return item;
        }
    }
}
