// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.MediaView.
// Only the members the app uses.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a native ad's image, video or icon goes into (usable from XML).
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops whatever media the view holds.
     */
    public void destroy() {
        removeAllViews();
    }
}
