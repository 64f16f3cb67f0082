/*
 * Single shared holder of the interstitial. loadInterstitial sends a request, adding the last
 * known location when one exists, and AdLoadCallback stores the result here and sets the shared
 * loaded flag. showInterstitial shows the held ad only when both are present. If
 * shouldSkipInterstitial reports a skip, it calls setSkipInterstitial instead and shows nothing.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.Context;
import android.location.Location;

import free.complete.jewish.bible.RearmostDeceive;

public enum AdManager {
	therethAdvantage;

	public com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
	private boolean adShown;
	final AnalyticsHelper analytics	= AnalyticsHelper.INSTANCE;
	private final AppHelper appPrefs = AppHelper.INSTANCE;

	public synchronized boolean showInterstitial(final Context context, androidx.appcompat.app.AppCompatActivity activity) {
		if (appPrefs.shouldSkipInterstitial(context)) {
			appPrefs.setSkipInterstitial(context, "");
		} else if (interstitialAd != null && RearmostDeceive.interstitialLoaded) {
			adShown = true;
			interstitialAd.show(activity);
		}

		// adShown is only ever set to true, so the result stays true after the first show.
		return adShown;
	}

	public void loadInterstitial(final Context context, final String adUnitId) {
		final com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
		final Location location = RearmostDeceive.lastLocation;
		if (location != null) {
			builder.setLocation(location);
		}
		final com.google.android.gms.ads.AdRequest adRequest = builder.build();
		com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnitId, adRequest, new AdLoadCallback(this, context, adUnitId));
	}

	/** Drops the held interstitial, so a later show finds none until the next load. */
	public synchronized void release() {
		interstitialAd = null;
		RearmostDeceive.interstitialLoaded = false;
	}
}
