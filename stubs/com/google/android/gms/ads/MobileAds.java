// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here: com.google.android.gms.ads.MobileAds.
// Only the members the app uses. This network never has an ad to fill a request with.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    /**
     * Nothing to set up: every request made later is answered with "no fill".
     */
    public static void initialize(Context context) {
        // The SDK starts its adapters here; this only writes a log line.
        Log.i("MobileAds", "initialize: stand-in SDK, requests are answered with no fill");
    }
}
