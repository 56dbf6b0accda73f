package com.caltanix.sdk.advertising;

import com.caltanix.sdk.CGError;

/**
 * Set by the game: how the ads' results reach it.
 */
public interface CGAdDelegate {

    void onAdInited(CGAdvertising.CGAdvertisingType type);

    void onAdLoaded(CGAdvertising.CGAdvertisingDuty duty, String adUnitId);

    void onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty duty, String adUnitId, CGError error);

    void onAdOpened(CGAdvertising.CGAdvertisingDuty duty, String adUnitId);

    void onAdClosed(CGAdvertising.CGAdvertisingDuty duty, String adUnitId);

    void onAdFailedToShow(CGAdvertising.CGAdvertisingDuty duty, String adUnitId, CGError error);

    void onRewarded(String adUnitId, int amount, String type);

    /** The consent dialog was shown and answered. */
    void onShowDialogSuccessful();

    void onShowDialogFail(CGError error);
}
