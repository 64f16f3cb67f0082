// Stand-in for the Facebook SDK sharing, which cannot be had here: com.facebook.share.widget.ShareDialog.
// Only the members the app uses. Hands the content to the system share sheet instead of Facebook.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the system share sheet with the quote and the link as plain text.
     */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.getQuote() + "\n" + content.getContentUrl());
        // Unlike the SDK dialog, this opens a chooser, so any app that takes plain text may
        // receive the share, not only Facebook.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
