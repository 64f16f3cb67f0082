// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.NativeAdBase.
// Only the members the app uses. Answers like a network with no ad to fill: nothing is ever shown.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * What NativeAd and NativeBannerAd share. Each load fails with "No Fill", reported later on the
 * main thread to the listener of its config; a destroyed ad reports nothing. As no ad ever loads,
 * the text getters answer null.
 */
public abstract class NativeAdBase implements Ad {

    private View registeredView;
    private final String placementId;
    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(final NativeLoadAdConfig config) {
        destroyed = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && config.listener != null) {
                    config.listener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    /**
     * Only keeps the view, which nothing reads; the real SDK attaches click and impression
     * tracking to it.
     */
    void registerView(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    @Override
    public void destroy() {
        destroyed = true;
        unregisterView();
    }

    public static class NativeAdLoadConfigBuilder {

        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(listener);
        }
    }

    public static class NativeLoadAdConfig {

        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }
}
