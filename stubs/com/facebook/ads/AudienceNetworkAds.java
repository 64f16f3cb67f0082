// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.AudienceNetworkAds.
// Only the members the app uses. This network never has an ad to fill a request with.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    /**
     * Nothing to set up: every request made later is answered with "No Fill".
     */
    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialize: stand-in SDK, requests are answered with no fill");
    }
}
