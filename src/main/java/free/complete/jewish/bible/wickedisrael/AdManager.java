package free.complete.jewish.bible.wickedisrael;

import android.content.Context;
import android.location.Location;

import free.complete.jewish.bible.RearmostDeceive;

public enum AdManager {
	therethAdvantage;

	public s3.a_2 interstitialAd;
	private boolean adShown;
	final AnalyticsHelper analytics	= AnalyticsHelper.therethAdvantage;
	private final AppHelper appPrefs = AppHelper.therethAdvantage;

	/**
	 * adShown is only ever set to true, so after the first ad is shown this returns true on every
	 * later call.
	 */
	public synchronized boolean showInterstitial(final Context context, e.b_2 activity) {
		// A pending skip is used up by one call and then cleared.
		if (appPrefs.shouldSkipInterstitial(context)) {
			appPrefs.setSkipInterstitial(context, "");
		} else if (interstitialAd != null && RearmostDeceive.interstitialLoaded) {
			adShown = true;
			interstitialAd.d(activity);
		}

		return adShown;
	}

	public void loadInterstitial(final Context context, final String adUnitId) {
		final j3.e_2.a_2 builder = new j3.e_2.a_2();
		// The last known location is added to the request only when one exists.
		final Location location = RearmostDeceive.lastLocation;
		if (location != null) {
			builder.d(location);
		}
		final j3.e_2 adRequest = builder.c();
		s3.a_2.a(context, adUnitId, adRequest, new AdLoadCallback(this, context, adUnitId));
	}
}
