// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here: com.google.android.gms.ads.AdListener.
// Only the members the app uses.
package com.google.android.gms.ads;

/**
 * Ad events; every callback does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    /**
     * Stub loaders never call this; the SDK calls it when an ad arrives.
     */
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
