package free.complete.jewish.bible.wickedisrael;

import free.complete.jewish.bible.RearmostDeceive;

import j3.k_2;

/**
 * Full-screen events for a loaded interstitial.
 */
class FullScreenCallback extends k_2 {
	final AdLoadCallback adLoadCallback;

	FullScreenCallback(final AdLoadCallback adLoadCallback) {
		super();
		this.adLoadCallback = adLoadCallback;
	}

	@Override
	public void b() {
		// Ad closed: log it and load the next one
		adLoadCallback.adManager.interstitialAd = null;
		// interstitialLoaded is left true here, but showInterstitial also needs a non-null ad, so
		// nothing shows until the next load.
		adLoadCallback.adManager.analytics.logEvent(adLoadCallback.context, "Admob", "Interstitial", "Closed");
		adLoadCallback.adManager.loadInterstitial(adLoadCallback.context, adLoadCallback.adUnitId);
	}

	/**
	 * A failure to show follows the same shared retry limit as a failed load.
	 */
	@Override
	public void c (final j3.a_2 adError) {
		adLoadCallback.adManager.interstitialAd = null;
		RearmostDeceive.interstitialLoaded = false;
		if (++RearmostDeceive.adLoadAttempts < 3) {
			adLoadCallback.adManager.loadInterstitial(adLoadCallback.context, adLoadCallback.adUnitId);
		}
		adLoadCallback.adManager.analytics.logEvent(adLoadCallback.context, "Admob", "Interstitial", "Failed: " + adError.toString());
	}

	@Override
	public void e() {
	}
}
