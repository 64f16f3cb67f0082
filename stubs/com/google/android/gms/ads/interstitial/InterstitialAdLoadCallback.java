// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here:
// com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback. Only the members the app uses.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Result of InterstitialAd.load; every callback does nothing unless overridden.
 */
public abstract class InterstitialAdLoadCallback {

    /**
     * The stub load never calls this, only onAdFailedToLoad.
     */
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
