package com.caltanix.sdk.advertising.admob.cache;

/**
 * A loaded ad with the time (SystemClock.elapsedRealtime) after which it may no longer be shown.
 */
public class CachedAd {

    private final long expireTime;
    private final Object ad;

    public CachedAd(long expireTime, Object ad) {
        this.expireTime = expireTime;
        this.ad = ad;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public Object getAd() {
        return ad;
    }
}
