// Stand-in for the Facebook Audience Network SDK, which cannot be had here:
// com.facebook.ads.InterstitialAdListener. Only the members the app uses.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
