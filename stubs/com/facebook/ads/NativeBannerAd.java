// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.NativeBannerAd.
// Only the members the app uses. Answers like a network with no ad to fill: nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
        // The icon view and the clickable views are ignored here.
        registerView(view);
    }
}
