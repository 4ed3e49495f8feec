// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad network with no fill.
// With fill, a shown ad opens, grants its reward if it has one, and closes, each step posted to the
// main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * No such class in the SDK; it holds the callback and show steps both ad kinds share.
 */
public abstract class FullScreenAd {

    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void open(Runnable reward) {
        final FullScreenContentCallback shown = callback != null ? callback : new FullScreenContentCallback() {};
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                shown.onAdShowedFullScreenContent();
            }
        });
        if (reward != null) {
            main.post(reward);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                shown.onAdDismissedFullScreenContent();
            }
        });
    }
}
