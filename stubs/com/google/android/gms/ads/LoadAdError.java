// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here: com.google.android.gms.ads.LoadAdError.
// Only the members the app uses.
package com.google.android.gms.ads;

/**
 * The error a failed ad request reports.
 */
public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /**
     * The answer of a network that has no ad to fill the request with.
     */
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", MobileAds.ERROR_DOMAIN);
    }
}
