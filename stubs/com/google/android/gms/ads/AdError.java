// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad network with no fill.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    /**
     * Message only, unlike the SDK's code-domain-message constructor.
     */
    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
