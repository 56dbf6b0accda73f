// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Earns its reward, one "reward", when it has been watched to the end, before it is dismissed. */
public class RewardedAd extends FullScreenAd {

    private final RewardItem reward = new RewardItem(1, "reward");

    private RewardedAd(Context context, String adUnitId, AdRequest request) {
        super(context, adUnitId, request);
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        load(new RewardedAd(context, adUnitId, request), callback);
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(activity, () -> listener.onUserEarnedReward(reward));
    }
}
