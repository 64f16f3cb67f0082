// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.NativeAd.
// Only the members the app uses. Answers like a network with no ad to fill: nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
        // The media views and the clickable views are ignored here.
        registerView(view);
    }
}
