// Stand-in for the Facebook Audience Network SDK, which cannot be had here: com.facebook.ads.Ad.
// Only the members the app uses.
package com.facebook.ads;

/**
 * An ad of any format.
 */
public interface Ad {

    String getPlacementId();

    void destroy();
}
