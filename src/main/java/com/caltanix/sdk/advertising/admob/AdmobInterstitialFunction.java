/*
 * Loads, caches and shows AdMob interstitial ads through one shared instance, keyed by ad unit id.
 * loadAd asks the Google Mobile Ads SDK for an ad unless a live cached one exists. It stores each
 * result with an expiry time in loadedAds and passes outcomes to the delegate held by
 * CGAdmobHelper. isAdLoaded gates both loading and showing, and drops stale entries as a side
 * effect. showAd attaches a full-screen callback, shows the cached ad on the current activity and
 * removes the entry on dismissal, on show failure, or on display when a delegate exists; loadAd
 * must then run again before that unit can show.
 */
package com.caltanix.sdk.advertising.admob;

import android.app.Activity;
import android.os.SystemClock;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.advertising.AdFunction;
import com.caltanix.sdk.advertising.CGAdvertising;
import com.caltanix.sdk.advertising.admob.cache.CachedAd;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

class AdmobInterstitialFunction implements AdFunction {

    private static final String TAG = "AdmobInterstitialFunction";
    /**
     * Null until the first loadAd call creates it. Keys are the adUnitId passed to loadAd, not the
     * id the loaded ad reports, and a new load for the same key replaces the old entry.
     */
    private ConcurrentHashMap<String, CachedAd> loadedAds;

    /**
     * Returns the instance built by InstanceHolder, which the JVM creates once, when the holder
     * class is first initialized on the first call here.
     */
    public static AdmobInterstitialFunction getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private AdmobInterstitialFunction() {
    }

    @Override
    public boolean isAdLoaded(String adUnitId) {

        // Before any loadAd the map is null, and with nothing cached there is nothing to check or
        // purge.
        if (loadedAds == null || loadedAds.size() == 0)
            return false;

        boolean isLoaded = false;
        CachedAd ad = loadedAds.get(adUnitId);
        // a cached ad counts only while it has not expired; stale entries are dropped
        if (ad != null && ad.getExpireTime() >= SystemClock.elapsedRealtime() && ad.getAd() != null) {
            isLoaded = true;
        } else {
            // Also runs when no entry exists, where the removal has no effect. For example, with
            // an expireTime of 5,000 and a clock of 5,001 the entry is removed and false is
            // returned; at a clock of exactly 5,000 the ad still counts.
            loadedAds.remove(adUnitId);
        }
        return isLoaded;
    }

    @Override
    public void loadAd(final String adUnitId) {

        // Load results are reported only through the delegate, so loading without one is refused
        // with an exception instead of running silently.
        if (CGAdmobHelper.getInstance().getDelegate() == null) {
            throw new IllegalArgumentException("AdLoadingDelegate is null error");
        }
        final Activity activity = ContextConstantUtils.getCurrentActivity();
        // The extra text on this error is overwritten by each failure path before it is reported.
        final CGError cgError = CGError.AdmobLoadingAdFail;
        // Must come before the load request, because the success callback puts into loadedAds and
        // would throw on a null map.
        if (loadedAds == null) loadedAds = new ConcurrentHashMap<>();
        // A live cached ad makes loadAd report onAdLoaded at once, with no new request. An expired
        // one is purged by this check, and a fresh request follows.
        if (isAdLoaded(adUnitId)) {
            CGAdvertising.getInstance().reportLifeCycleLog(TAG,adUnitId, "loadAd","ad-loaded-success",
                      String.format("LoadTag,AdmobInterstitialFunction loadAd success!adUnitId:%s, ", adUnitId));
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                CGAdmobHelper.getInstance().getDelegate().onAdLoaded(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId);
            }
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        try {
            // The load runs asynchronously. Success or failure arrives later through this
            // callback, after loadAd has returned.
            InterstitialAd.load(activity, adUnitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(final InterstitialAd ad) {
                            // The delegate is checked again when the result arrives. Without one,
                            // the loaded ad is only logged and never cached, so it is discarded.
                            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                                CGAdvertising.getInstance().reportLifeCycleLog(TAG,ad.getAdUnitId(), "onAdLoaded","ad-loaded-success",
                                          String.format("LoadTag,AdmobInterstitialFunction:onAdLoaded. adFuncType: AdmobInterstitial, adPlatformType: Admob, adUnitId: %s,", ad.getAdUnitId()));
                                // The paid-event listener is attached before the ad is cached, so
                                // revenue reported while the ad is later shown reaches the
                                // handlers below.
                                ad.setOnPaidEventListener(new OnPaidEventListener() {
                                    @Override
                                    public void onPaidEvent(AdValue value) {

                                        // Uses the lowercased mediation adapter class name as the
                                        // network name, or an empty string when the response gives
                                        // none.
                                        String networkName = ad.getResponseInfo().getMediationAdapterClassName() != null 
                                                ?ad.getResponseInfo().getMediationAdapterClassName().toLowerCase() : "";
                                        // The id returned by the BI report is reused as the id in
                                        // the lifecycle log and in the TGA report, so all three
                                        // records share it.
                                        String tgaId = CGAdmobHelper.getInstance().sendDataToBi("INTERSTITIAL",
                                                value,
                                                networkName);
                                        CGAdvertising.getInstance().reportLifeCycleLog(TAG,ad.getAdUnitId(),"onPaidEvent","ad-paid-event",
                                                  String.format("interstitial cg_ad_source:%s cg_rit_id:%s cg_id:%s cg_adunit_format:%s "
                                                          + "cg_network_name:%s cg_amount_usd:%s cg_currency:%s cg_ad_sdk_version:%s",
                                                  "admob",
                                                  ad.getAdUnitId(),
                                                  tgaId,
                                                  "INTERSTITIAL",
                                                  networkName,
                                                  value.getValueMicros(),
                                                  value.getCurrencyCode(),
                                                  MobileAds.getVersion()));

                                        // revenue is reported in micros
                                        double revenue = (float) value.getValueMicros() / 1E06;
                                        // TGA gets the converted amount: 1,250,000 micros becomes
                                        // 1.25 in the reported currency. The reflective call below
                                        // passes the raw micros value instead.
                                        CGAdvertising.getInstance().sendDataToTGA(
                                                "admob",
                                                ad.getAdUnitId(),
                                                tgaId,
                                                "INTERSTITIAL",
                                                networkName,
                                                revenue,
                                                value.getCurrencyCode(),
                                            String.valueOf(MobileAds.getVersion()));

                                        // The helper class is looked up by name at run time. Any
                                        // exception, including one raised when that class is not
                                        // present, is caught and logged at error level, so the
                                        // paid-event handler does not throw.
                                        try {
                                            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper",
                                                    "reportAdRevenueToAdjust",
                                                    new Class[]{String.class, Double.class,
                                                            String.class}, new Object[]{"admob_sdk",
                                                                    (double) value.getValueMicros(),
                                                                    value.getCurrencyCode()});
                                            LogUtil.terminal(new CGNormalReportLog.Builder(CGAdmobHelper.LOG_TAG,
                                                    CGNormalReportLog.ADVERTISING_MODULE)
                                                    .logType(CGLog.LogType.rum)
                                                    .logLevel(CGLog.LogLevel.d)
                                                    .methodName("sendPurchaseLogToFacebook")
                                                    .logs(String.format("%s detail, amount:%s, currency:%s ", "admob_sdk", value.getValueMicros(),
                                                            value.getCurrencyCode()))
                                                    .build());
                                        } catch (Exception ex) {
                                            LogUtil.terminal(new CGNormalReportLog.Builder(CGAdmobHelper.LOG_TAG,
                                                    CGNormalReportLog.ADVERTISING_MODULE)
                                                    .logType(CGLog.LogType.rum)
                                                    .logLevel(CGLog.LogLevel.e)
                                                    .methodName("sendPurchaseLogToFacebook")
                                                    .eTag("payment-sdk-to-game-callback-buy")
                                                    .logs(String.format("CGAdjust module not support(%s)", ex.fillInStackTrace()))
                                                    .build());
                                        }
                                    }
                                });

                                // The expiry uses elapsedRealtime, which goes on while the device
                                // sleeps, so sleep time counts toward EXPIRATION_INTERVAL.
                                CachedAd cachedAd = new CachedAd(SystemClock.elapsedRealtime() + CGAdvertising.EXPIRATION_INTERVAL, ad);
                                // Expiry is elapsedRealtime at load plus EXPIRATION_INTERVAL;
                                // isAdLoaded compares it against the clock on each check.
                                loadedAds.put(adUnitId, cachedAd);
                                // The delegate is notified only after the put, so an isAdLoaded or
                                // showAd call made from inside onAdLoaded already finds the ad.
                                CGAdmobHelper.getInstance().getDelegate().onAdLoaded(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId);
                            } else {
                                LogUtil.terminal(new CGNormalReportLog.Builder(TAG,
                                        CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.d)
                                        .logs(String.format("CGAdmobHelper onInterstitialAdLoadSuccess :%s,but delegate can not find", adUnitId))
                                        .build());
                            }

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // The outer error first gets the raw LoadAdError text. When a delegate
                            // exists, that text is replaced just below.
                            cgError.setExtra(loadAdError.toString());
                            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                                // This local refers to CGError.AdmobLoadingAdFail, as the outer
                                // cgError does. It sets the extra to the "admob errMsg:" form
                                // before logging and notifying.
                                CGError cgError = CGError.AdmobLoadingAdFail;
                                cgError.setExtra(String.format(Locale.getDefault(), "admob errMsg:%s", loadAdError.toString()));
                                CGAdvertising.getInstance().reportLifeCycleLog(TAG,adUnitId, "onAdFailedToLoad", "ad-loaded-fail",
                                        String.format("Load tag,AdmobInterstitialFunction:onAdLoadFailed.adFuncType: AdmobInterstitial, adPlatformType: Admob," +
                                                " adUnitId: %s,", adUnitId) + " Error:" + cgError.toJsonString());
                                CGAdmobHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId, cgError);
                            } else {
                                LogUtil.terminal(new CGNormalReportLog.Builder(TAG,
                                        CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(String.format(Locale.getDefault(), "CGAdmobHelper onInterstitialAdLoadFailure :%s,but delegate can not find", adUnitId))
                                        .build());
                            }
                        }
                    });
        } catch (NullPointerException exception) {
            // Only a NullPointerException thrown synchronously by InterstitialAd.load lands here.
            // It is logged, then reported to the delegate as a load failure with the extra
            // rewritten to the "admob errMsg:" form, and it is not rethrown.
            cgError.setExtra(exception.getMessage());
            CGAdvertising.getInstance().reportLifeCycleLog(TAG,adUnitId, "onAdFailedToLoad", "ad-loaded-fail",
                      String.format(Locale.getDefault(), "CGAdmobHelper NullPointerException onInterstitialAdLoadFailure :%s, errMsg:%s", adUnitId, cgError.toJsonString()));
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                cgError.setExtra(String.format(Locale.getDefault(), "admob errMsg:%s", exception.getMessage()));
                CGAdmobHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId, cgError);
            }
            exception.printStackTrace();
        }

    }

    @Override
    public void showAd(String adUnitId) {
        // Expired ads fail here too, since isAdLoaded purges them, and the caller then gets
        // onAdFailedToShow instead of an exception.
        if (!isAdLoaded(adUnitId)) {
            CGError err = CGError.AdmobShowAdFail;
            err.setExtra(String.format("InterstitialAd, %s unloading or loading fail.", adUnitId));
            CGAdvertising.getInstance().reportLifeCycleLog(TAG,adUnitId, "showAd", "ad-show-fail",
                      String.format("ShowTag,Not Loaded. adFuncType: AdmobInterstitial, adPlatformType: Admob," +
                              " adUnitId: %s,", adUnitId) + " Error:" + err.toJsonString());
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                CGAdmobHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId, err);
            }
            return;
        }

        // The entry exists with a non-null ad because isAdLoaded just returned true for this key.
        // The cast assumes only loadAd above fills the map.
        InterstitialAd ad = (InterstitialAd) loadedAds.get(adUnitId).getAd();

        // The callback must be set before show() so that display, dismissal and failure events are
        // routed to the delegate.
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // A dismissed ad cannot be shown again, so its entry is dropped whether or not a
                // delegate exists.
                if (loadedAds != null) loadedAds.remove(adUnitId);
                CGAdvertising.getInstance().reportLifeCycleLog(TAG,adUnitId, "showAd", "ad-close",
                          String.format("ShowTag,AdmobInterstitialFunction:onAdHidden. adFuncType: AdmobInterstitial, adPlatformType: Admob," +
                          " adUnitId: %s,", adUnitId));
                // Clears the report id kept for this ad unit once the ad is closed.
                CGAdvertising.getInstance().removeReportId(adUnitId);
                if (CGAdmobHelper.getInstance().getDelegate() != null) {
                    CGAdmobHelper.getInstance().getDelegate().onAdClosed(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId);
                } else {
                    LogUtil.terminal(new CGNormalReportLog.Builder(TAG,
                            CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .logs(String.format(Locale.getDefault(), "CGAdmobHelper onInterstitialAdClosed :%s,but delegate can not find", adUnitId))
                            .build());
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A failed show also drops the cached ad, so a retry needs a new loadAd first.
                if (loadedAds != null) loadedAds.remove(adUnitId);
                if (CGAdmobHelper.getInstance().getDelegate() != null) {
                    CGError cgError = CGError.AdmobShowAdFail;
                    cgError.setExtra(String.format(Locale.getDefault(), "admob errCode:%d, errMsg:%s", adError.getCode(), adError.getMessage()));
                    CGAdvertising.getInstance().reportLifeCycleLog(TAG,adUnitId, "showAd", "ad-show-fail",
                               String.format("ShowTag,AdmobInterstitialFunction:onAdDisplayFailed. adFuncType: AdmobInterstitial," +
                               " adPlatformType: Admob, adUnitId: %s,", adUnitId) + " Error:" + cgError.toJsonString());
                    CGAdmobHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId, cgError);
                } else {
                    LogUtil.terminal(new CGNormalReportLog.Builder(TAG,
                            CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .logs(String.format("CGAdmobHelper onInterstitialAdFailedToShow :%s,but delegate can not find", adUnitId))
                            .build());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                if (CGAdmobHelper.getInstance().getDelegate() != null) {
                    CGAdvertising.getInstance().reportLifeCycleLog(TAG,adUnitId, "showAd","ad-show-success",
                              String.format("ShowTag,AdmobInterstitialFunction:onAdDisplayed. adFuncType: AdmobInterstitial, adPlatformType: Admob,"+
                              " adUnitId: %s,", adUnitId));
                    CGAdmobHelper.getInstance().getDelegate().onAdOpened(CGAdvertising.CGAdvertisingDuty.InterstitialAd, adUnitId);
                    // The entry is removed here only in the delegate branch. Without a delegate,
                    // removal waits for the dismissal or failure callback.
                    loadedAds.remove(adUnitId);
                } else {
                    LogUtil.terminal(new CGNormalReportLog.Builder(TAG,
                            CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .logs(String.format(Locale.getDefault(), "CGAdmobHelper onInterstitialAdOpened :%s,but delegate can not find", adUnitId))
                            .build());
                }
            }
        });
        // Logged at error level with the rum log type and the "ad-start-showing" tag, before
        // show() is called.
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG,
                CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.e)
                .eTag("ad-start-showing")
                .logs(String.format("ShowTag,AdmobInterstitialFunction start showing," +
                        "adFuncType: AdmobInterstitial, adPlatformType: Admob," +
                        "adUnitId: %s,", adUnitId))
                .build());
        // Shows on the activity that is current at show time, which may differ from the one that
        // was current during loadAd.
        ad.show(ContextConstantUtils.getCurrentActivity());
    }

    /**
     * Holder class whose static field builds the single instance that getInstance returns.
     */
    private static class InstanceHolder {
        private static final AdmobInterstitialFunction instance = new AdmobInterstitialFunction();
    }

}
