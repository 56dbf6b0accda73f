// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
