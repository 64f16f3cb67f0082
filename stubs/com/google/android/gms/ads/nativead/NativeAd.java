// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here:
// com.google.android.gms.ads.nativead.NativeAd. Only the members the app uses.
package com.google.android.gms.ads.nativead;

/**
 * A loaded native ad. Only AdLoader delivers one, and here it never does (no fill).
 */
public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
