/*
 * Handles what happens to a shown interstitial, using the manager, context and ad unit id kept by
 * the AdLoadCallback that attached it.
 */
package free.complete.jewish.bible.wickedisrael;

import free.complete.jewish.bible.RearmostDeceive;

import com.google.android.gms.ads.FullScreenContentCallback;

class FullScreenCallback extends FullScreenContentCallback {
	final AdLoadCallback adLoadCallback;

	FullScreenCallback(final AdLoadCallback adLoadCallback) {
		super();
		this.adLoadCallback = adLoadCallback;
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		// Ad closed: log it and load the next one
		adLoadCallback.adManager.interstitialAd = null;
		adLoadCallback.adManager.analytics.logEvent(adLoadCallback.context, "Admob", "Interstitial", "Closed");
		// A closed ad always triggers the next load, without touching the shared attempt counter.
		adLoadCallback.adManager.loadInterstitial(adLoadCallback.context, adLoadCallback.adUnitId);
	}

	@Override
	public void onAdFailedToShowFullScreenContent(final com.google.android.gms.ads.AdError adError) {
		adLoadCallback.adManager.interstitialAd = null;
		RearmostDeceive.interstitialLoaded = false;
		// Same limit as load failures on the same counter, so load and show failures together stop
		// retries once it reaches 3.
		if (++RearmostDeceive.adLoadAttempts < 3) {
			adLoadCallback.adManager.loadInterstitial(adLoadCallback.context, adLoadCallback.adUnitId);
		}
		adLoadCallback.adManager.analytics.logEvent(adLoadCallback.context, "Admob", "Interstitial", "Failed: " + adError.toString());
	}

	@Override
	public void onAdShowedFullScreenContent() {
	}
}
