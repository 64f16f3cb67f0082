// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here: com.google.android.gms.ads.AdView.
// Only the members the app uses. Answers like a network with no ad to fill: nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. Each request fails with "no fill", reported later on the main thread to the
 * listener set at that time; a destroyed view reports nothing.
 */
public final class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * The SDK requires the ad size and ad unit ID to be set before a load; this accepts a request
     * without them and never reads either.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(LoadAdError.noFill());
                }
            }
        });
    }

    /**
     * No ad is ever loaded, so there is no refresh or video to hold.
     */
    public void pause() {
    }

    /**
     * No ad is ever loaded, so there is nothing to restart.
     */
    public void resume() {
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
