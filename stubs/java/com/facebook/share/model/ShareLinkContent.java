// Stand-in for the Facebook share SDK's link content (social, not rebuilt here).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public final Uri contentUrl;
    public final Uri imageUrl;
    public final String contentTitle;
    public final ShareHashtag hashtag;

    private ShareLinkContent(Builder builder) {
        contentUrl = builder.contentUrl;
        imageUrl = builder.imageUrl;
        contentTitle = builder.contentTitle;
        hashtag = builder.hashtag;
    }

    /**
     * The text that a share of this link carries: title, link and hashtag.
     */
    public String toText() {
        // The Facebook SDK's ShareLinkContent has no such method; with no content URL set, this
        // text holds the word null in its place.
        StringBuilder text = new StringBuilder();
        if (contentTitle != null && !contentTitle.isEmpty()) {
            text.append(contentTitle).append(' ');
        }
        text.append(contentUrl);
        if (hashtag != null) {
            text.append(' ').append(hashtag.hashtag);
        }
        return text.toString();
    }

    public static class Builder {
        private Uri contentUrl;
        private Uri imageUrl;
        private String contentTitle;
        private ShareHashtag hashtag;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
