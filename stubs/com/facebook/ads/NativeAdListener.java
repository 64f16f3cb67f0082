// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.NativeAdListener.
// Only the members the app uses.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
