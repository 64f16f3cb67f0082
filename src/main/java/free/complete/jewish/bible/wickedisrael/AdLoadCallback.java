/*
 * Receives the result of one interstitial load for AdManager, keeping the manager, context and ad
 * unit id so a retry or the next load can repeat the same request.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.Context;

import free.complete.jewish.bible.RearmostDeceive;

import com.google.android.gms.ads.LoadAdError;

class AdLoadCallback extends com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback {
	final AdManager adManager;
	final Context context;
	final String adUnitId;

	AdLoadCallback(final AdManager adManager, final Context context, final String adUnitId) {
		super();
		this.adManager = adManager;
		this.context = context;
		this.adUnitId = adUnitId;
	}

	@Override
	public void onAdFailedToLoad(final LoadAdError loadAdError) {
		adManager.interstitialAd = null;
		RearmostDeceive.interstitialLoaded = false;
		// The attempt counter is shared with show failures, so it counts both kinds. From 0,
		// failures one and two retry, and the third raises it to 3 and stops retrying.
		if (++RearmostDeceive.adLoadAttempts < 3) {
			adManager.loadInterstitial(context, adUnitId);
		}
		adManager.analytics.logEvent(context,"Admob", "Interstitial", "Failed: " + loadAdError.toString());
	}

	@Override
	public void onAdLoaded(final com.google.android.gms.ads.interstitial.InterstitialAd ad) {
		RearmostDeceive.interstitialLoaded = true;
		adManager.interstitialAd = ad;
		ad.setFullScreenContentCallback(new FullScreenCallback(this));
	}
}
