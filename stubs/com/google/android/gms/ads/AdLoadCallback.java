// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad network with no fill.
// The load answers on the main thread, as the SDK calls back after its request.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /**
     * Not an SDK method; AdRequest.fill alone picks a load or no fill.
     */
    public void answer(final AdT ad) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdRequest.fill) {
                    onAdLoaded(ad);
                } else {
                    onAdFailedToLoad(new LoadAdError("No fill."));
                }
            }
        });
    }
}
