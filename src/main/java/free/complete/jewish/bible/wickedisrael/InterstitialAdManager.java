/*
 * Loads and shows one Facebook Audience Network interstitial held in a shared public field, and
 * reports closes, clicks and load errors through AnalyticsHelper. loadAd must run before showAd
 * can show anything, and each call replaces the held ad with a new one bound to a fresh listener.
 * After a dismissal, non-premium users get the next ad preloaded, and load errors retry by calling
 * loadAd again.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;

public enum InterstitialAdManager {

    INSTANCE;


    public InterstitialAd interstitialAd;
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final AppHelper settings  = AppHelper.INSTANCE;



    public void loadAd(final Context context){

        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.rnobleOccasions));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {

                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");

                if (!settings.isPremium(context)) {
                    interstitialAd.loadAd(); //Reload ad
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {

                // The counter lives in RearmostDeceive and is pre-incremented, so starting from 0
                // the first and second failures (counter 1 and 2) retry and the third stops; every
                // failure is still logged.
                if(++RearmostDeceive.adLoadAttempts < 3){ loadAd(context); } //Retry pulling again

                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());

            }

            @Override
            public void onAdLoaded(Ad ad) {}

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) { }
        };

        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener).build());

    }


    /**
     * Premium users get true without any ad being shown; otherwise the check short-circuits to
     * false when no ad exists or none is loaded, and only then returns what show() reports.
     */
    public boolean showAd(Context context){

        if(settings.isPremium(context)){

            settings.savePurchase(context, "");
            return true;

        }else{
            return interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
        }
    }
}
