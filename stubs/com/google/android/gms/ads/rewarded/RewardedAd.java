// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad network with no fill.
// Only a test's own call sets watchedToEnd; then a shown ad grants its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd extends FullScreenAd {

    /**
     * No such field in the SDK.
     */
    public static boolean watchedToEnd = false;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        loadCallback.answer(new RewardedAd());
    }

    /**
     * Ignores the activity the SDK presents from.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        open(!watchedToEnd ? null : new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem());
            }
        });
    }
}
