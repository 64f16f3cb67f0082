// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.AdOptionsView.
// Only the members the app uses.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The AdChoices icon(s) of a loaded native ad. No ad ever loads here, so it holds no icon; the
 * setters keep the look asked for.
 */
public class AdOptionsView extends LinearLayout {

    private int iconColor;
    private boolean singleIcon;
    private int iconSizeDp;

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    /**
     * The setters only store values that nothing reads, whereas the real view restyles its
     * AdChoices icons.
     */
    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setSingleIcon(boolean singleIcon) {
        this.singleIcon = singleIcon;
    }

    public void setIconSizeDp(int iconSizeDp) {
        this.iconSizeDp = iconSizeDp;
    }
}
