// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here:
// com.google.android.gms.ads.FullScreenContentCallback. Only the members the app uses.
package com.google.android.gms.ads;

/**
 * Events of an ad shown full screen; every callback does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {

    /**
     * No stub interstitial is ever shown, so nothing calls these callbacks.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
