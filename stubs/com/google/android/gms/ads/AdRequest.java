// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad network with no fill.
// Only a test's own call sets fill; then the loads hand over an ad.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * No such field in the SDK.
     */
    public static boolean fill = false;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
