// Stand-in for the Facebook SDK sharing, which cannot be had here: com.facebook.share.model.ShareLinkContent.
// Only the members the app uses.
package com.facebook.share.model;

import android.net.Uri;

/**
 * A link to share, with the quote that goes with it.
 */
public final class ShareLinkContent {

    private final String quote;
    private final Uri contentUrl;

    private ShareLinkContent(Builder builder) {
        this.quote = builder.quote;
        this.contentUrl = builder.contentUrl;
    }

    public String getQuote() {
        return quote;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static final class Builder {

        private String quote;
        private Uri contentUrl;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
