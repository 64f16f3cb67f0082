// Stand-in for the Google Mobile Ads SDK (AdMob), which cannot be had here: com.google.android.gms.ads.AdError.
// Only the members the app uses.
package com.google.android.gms.ads;

/**
 * An error reported by the ad network: a code, a message and the domain it comes from.
 */
public class AdError {

    public static final String UNDEFINED_DOMAIN = "undefined";

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "{ \"Code\": " + code + ", \"Message\": \"" + message + "\", \"Domain\": \"" + domain + "\" }";
    }
}
