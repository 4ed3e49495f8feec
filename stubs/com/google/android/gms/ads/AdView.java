// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad network with no fill.
// A plain view that the layout holds; it shows no banner.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores it; the SDK's loadAd fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
