package com.caltanix.sdk.advertising;

/**
 * One kind of ad of an ad platform, by ad unit id.
 */
public interface AdFunction {

    boolean isAdLoaded(String adUnitId);

    void loadAd(String adUnitId);

    void showAd(String adUnitId);
}
