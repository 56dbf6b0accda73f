/*
 * Loads, caches and shows AdMob rewarded ads keyed by ad unit id, reports each lifecycle step
 * through CGAdvertising, and forwards outcomes to the delegate held by CGAdmobHelper. loadAd asks
 * isAdLoaded first and requests a new ad only when no usable cached one exists. The load callback
 * stores the ad with an elapsed-realtime expiry, but only when a delegate is set. showAd reads the
 * same shared cache, attaches full-screen callbacks, then shows the ad. The entry is dropped on
 * open (when a delegate exists), on show failure or on dismissal. When BI reporting is enabled,
 * each paid event sends revenue to BI, TGA and, by reflection, an Adjust helper.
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton reached through getInstance, so the ad cache below is shared by every
 * caller and by every callback these methods register.
 */
class AdmobRewardFunction implements AdFunction {
    private static final String TAG = "AdmobRewardFunction";

    private AdmobRewardFunction() {}

    /**
     * The holder class is initialized by the JVM only on the first getInstance call, which gives
     * lazy creation without explicit locking.
     */
    private static class InstanceHolder {
        private static final AdmobRewardFunction INSTANCE = new AdmobRewardFunction();
    }

    public static AdmobRewardFunction getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * Null until the first loadAd that finds a current activity. isAdLoaded treats a null or empty
     * cache as "nothing loaded". Keys are ad unit ids and values carry a real-time expiry.
     */
    private ConcurrentHashMap<String, CachedAd> adCache;

    /**
     * Divides v1 by v2 in BigDecimal using their decimal string forms, so 0.1 stays 0.1 rather
     * than its binary expansion, and rounds half up to scale digits. For example getdiv(2, 3, 2)
     * gives 0.67 and getdiv(1, 3, 2) gives 0.33. Any exception, such as the ArithmeticException
     * from dividing by zero, is printed and 0 is returned, so a zero result can also mean failure.
     */
    public double getdiv(double v1,double v2,int scale) {

        double res = 0;
        try
        {
            BigDecimal b1 = new BigDecimal(Double.toString(v1));
            BigDecimal b2 = new BigDecimal(Double.toString(v2));
            res = b1.divide(b2, scale, RoundingMode.HALF_UP).doubleValue();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return 0;
        }
        return res;
    }

    @Override
    public boolean isAdLoaded(String adUnitId) {
        // A missing or empty cache answers false without touching the map, which also covers calls
        // made before any successful loadAd.
        if (this.adCache == null || this.adCache.size() == 0) {
            return false;
        }

        CachedAd cachedAd = this.adCache.get(adUnitId);
        // The expiry is compared against SystemClock.elapsedRealtime, the same clock used when the
        // entry is stored in onAdLoaded. Both must change together. An ad is still usable at
        // exactly its expiry time.
        boolean isAdAvailable = (cachedAd != null) && (cachedAd.getExpireTime() >= SystemClock.elapsedRealtime()) && (cachedAd.getAd() != null);

        // Checking has a side effect: an expired entry, or one whose ad is null, is evicted here,
        // so later calls see the key as absent. Removing a key that was never stored does nothing.
        if (!isAdAvailable) {
            this.adCache.remove(adUnitId);
        }

        return isAdAvailable;
    }

    @Override
    public void loadAd(final String adUnitId) {
        // Without a current activity the method returns silently, with no log and no delegate
        // callback, and the cache is not created.
        final Activity activity = ContextConstantUtils.getCurrentActivity();
        if (activity == null) {
            return;
        }

        // The map is created on first use here and then shared with the asynchronous load and show
        // callbacks, which read and write it by ad unit id.
        if (this.adCache == null) {
            this.adCache = new ConcurrentHashMap<>();
        }

        // One error value serves both failure paths below. Each path fills its extra detail with
        // setExtra before passing it to the delegate or a log.
        final CGError error = CGError.AdmobLoadingAdFail;
        // A still-valid cached ad short-circuits the request: the delegate gets onAdLoaded again
        // at once, so repeated loadAd calls for a cached unit never hit the network.
        if(isAdLoaded(adUnitId)) {
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "loadAd", "ad-loaded-success",
                        String.format("isAdLoaded is true. adFuncType: Reward, adPlatformType: Admob, adUnitId: %s,", adUnitId));

                CGAdmobHelper.getInstance().getDelegate().onAdLoaded(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId);
            } else {
                LogUtil.terminal(
                        new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                .logLevel(CGLog.LogLevel.e)
                                .logs(String.format("CGAdmobHelper onRewardedAdLoadSuccess :%s,but delegate can not find", adUnitId))
                                .build()
                );
            }
            return;
        } else {
            LogUtil.terminal(
                    new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.d)
                            .logType(CGLog.LogType.rum)
                            .eTag("ad-start-loading")
                            .logs(String.format("LoadTag,admob ad-start-loading,adFuncType: Reward, adPlatformType: admob, adUnitId: %s,", adUnitId))
                            .build()
            );
        }

        // Create a new ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        try {
            // RewardedAd.load returns immediately. Exactly one of the two callbacks below reports
            // the result later, and that callback is where the cache gets filled.
            RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(final RewardedAd ad) {
                    // Logs use the id reported by the loaded ad, while the cache key below is the
                    // adUnitId passed to loadAd.
                    CGAdvertising.getInstance().reportLifeCycleLog(TAG, ad.getAdUnitId(), "loadAd", "ad-loaded-success",
                            String.format("LoadTag,AdmobRewardFunction:onAdLoaded. adFuncType: Reward, adPlatformType: Admob, adUnitId: %s,", ad.getAdUnitId()));

                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        // The paid-event listener is attached only when BI reporting is on, and
                        // only inside the delegate branch. A load with no delegate gets neither
                        // the listener nor a cache entry.
                        if(CGAdmobHelper.getInstance().isSendDataToBi()) {
                            ad.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue paidValue) {
                                    try {
                                        String networkName = "";
                                        // The mediation adapter class name may be null. In that
                                        // case networkName stays empty; otherwise it is lowercased
                                        // before it goes into every report below.
                                        if (ad.getResponseInfo().getMediationAdapterClassName() != null) {
                                            networkName = ad.getResponseInfo().getMediationAdapterClassName().toLowerCase();
                                        }

                                        CGAdvertising.getInstance().reportLifeCycleLog(TAG, ad.getAdUnitId(), "onPaidEvent", "ad-paid-event",
                                                String.format("AdmobRewardFunction onPaidEvent: ad_source:%s rit_id:%s adunit_format:%s network_name:%s amount_usd:%s currency:%s ad_sdk_version:%s",
                                                        "admob",
                                                        ad.getAdUnitId(),
                                                        "REWARDED",
                                                        networkName,
                                                        paidValue.getValueMicros(),
                                                        paidValue.getCurrencyCode(),
                                                        MobileAds.getVersion()
                                                )
                                        );

                                        // The string returned by the BI report is passed on
                                        // unchanged as the third argument of the TGA report.
                                        String psd = CGAdmobHelper.getInstance().sendDataToBi("REWARDED", paidValue, networkName);

                                        // Paid values arrive in micros and are converted to whole
                                        // currency units, for example 1,500,000 micros gives 1.5.
                                        double revenue = (float)paidValue.getValueMicros() / 1000000.0;
                                        CGAdvertising.getInstance().sendDataToTGA("admob", ad.getAdUnitId(), psd, "REWARDED", networkName, revenue, paidValue.getCurrencyCode(), String.valueOf(MobileAds.getVersion()));

                                        // The Adjust helper is reached by class and method name
                                        // rather than a direct call. Any exception thrown anywhere
                                        // in this block, this call included, is caught below and
                                        // only logged as the module not being supported.
                                        ReflectionUtils.invokeInstanceMethod(
                                                "com.caltanix.sdk.marketing.adjust.CGAdjustHelper",
                                                "reportAdAdmobRevenueToAdjust",
                                                new Class[]{Double.class, String.class, String.class, String.class},
                                                new Object[]{revenue, paidValue.getCurrencyCode(), networkName, ad.getAdUnitId()});

                                        //打印日志
                                        LogUtil.terminal(
                                                new CGNormalReportLog.Builder(CGAdmobHelper.LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                                        .logType(CGLog.LogType.rum)
                                                        .logLevel(CGLog.LogLevel.d)
                                                        .methodName("reportAdAdmobRevenueToAdjust")
                                                        .logs(String.format("%s detail, Revenue:%s,, CurrencyCode:%s NetworkName:%s, AdUnitId:%s ",
                                                                "admob_sdk", paidValue.getValueMicros(), paidValue.getCurrencyCode(), networkName, ad.getAdUnitId()))
                                                        .build()
                                        );
                                    } catch (Exception crash) {
                                        LogUtil.terminal(
                                                new CGNormalReportLog.Builder(CGAdmobHelper.LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                                        .logType(CGLog.LogType.rum)
                                                        .logLevel(CGLog.LogLevel.e)
                                                        .methodName("reportAdAdmobRevenueToAdjust")
                                                        .logs(String.format("CGAdjust module not support(%s)", crash.fillInStackTrace()))
                                                        .build()
                                        );
                                    }
                                }
                            });
                        }

                        // The expiry is the current elapsed realtime plus EXPIRATION_INTERVAL. The
                        // entry is stored before the delegate is notified, so a delegate that
                        // calls isAdLoaded or showAd from inside onAdLoaded already finds the ad.
                        CachedAd cachedAd = new CachedAd(SystemClock.elapsedRealtime() + CGAdvertising.EXPIRATION_INTERVAL, ad);
                        adCache.put(adUnitId, cachedAd);
                        CGAdmobHelper.getInstance().getDelegate().onAdLoaded(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId);
                    } else {
                        LogUtil.terminal(
                                new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(String.format("CGAdmobHelper onRewardedAdLoadSuccess :%s,but delegate can not find", adUnitId))
                                        .build()
                        );
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // The SDK's load error text becomes the extra detail. It is included in the
                    // lifecycle log and passed to the delegate.
                    error.setExtra(loadAdError.toString());
                    CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "loadAd", "ad-loaded-fail",
                            String.format("LoadTag,AdmobRewardFunction:onAdFailedToLoad.adFuncType: AdmobReward," +
                                    " adPlatformType: Admob, adUnitId: %s,", adUnitId) + " Error:" + error.toJsonString());

                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        CGAdmobHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId, error);
                    } else {
                        LogUtil.terminal(
                                new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(String.format("CGAdmobHelper onRewardedAdLoadFailure :%s,but delegate can not find", adUnitId))
                                        .build()
                        );
                    }
                }
            });
        } catch (NullPointerException nullException) {
            // The extra is first set to the raw message for the log. It is then replaced with the
            // prefixed form before the delegate receives the error.
            error.setExtra(nullException.getMessage());
            LogUtil.terminal(
                    new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .eTag("ad-loaded-fail")
                            .errorCode(error.getErrCode())
                            .logs(String.format("CGAdmobHelper onRewardedAdLoadFailure :%s, errMsg:%s", adUnitId, error.toJsonString()))
                            .build()
            );
            if(CGAdmobHelper.getInstance().getDelegate() != null) {
                error.setExtra(String.format("admob errMsg:%s",nullException.getMessage()));
                CGAdmobHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId, error);
            }
            nullException.printStackTrace();
        }
    }

    @Override
    public void showAd(final String adUnitId) {
        // A null activity is not rejected on its own; it sends the call into the same not-loaded
        // branch at the end, so the delegate sees onAdFailedToShow.
        final Activity activity = ContextConstantUtils.getCurrentActivity();

        final CGError error = CGError.AdmobShowAdFail;
        if(this.isAdLoaded(adUnitId) && activity != null) {
            // isAdLoaded has just confirmed that the entry and its ad are present. The cast relies
            // on onAdLoaded above being the only place that stores entries, and it stores
            // RewardedAd instances.
            RewardedAd theRewardedAd = (RewardedAd) this.adCache.get(adUnitId).getAd();
            // The callbacks must be attached before show is called so the open, failure and
            // dismissal events from that show reach them.
            theRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdShowedFullScreenContent() {
                    CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdOpened", "ad-show-success",
                            String.format("ShowTag,AdmobRewardFunction:onAdOpened. adFuncType: AdmobReward, adPlatformType: Admob, adUnitId: %s,", adUnitId));
                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        // Called when ad is shown.
                        CGAdmobHelper.getInstance().getDelegate().onAdOpened(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId);
                        // The entry is removed only when a delegate exists. Without one, the shown
                        // ad stays cached until dismissal, show failure or expiry removes it.
                        adCache.remove(adUnitId);
                    } else {
                        LogUtil.terminal(
                                new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(String.format("CGAdmobHelper onRewardedAdOpened :%s,but delegate can not find", adUnitId))
                                        .build()
                        );
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Dropping the failed ad means the next isAdLoaded returns false, so the
                    // caller has to run loadAd again.
                    if (adCache.containsKey(adUnitId)) {
                        adCache.remove(adUnitId);
                    }

                    // Called when ad fails to show.
                    error.setExtra(String.format("admob errCode:%d, errMsg:%s", adError.getCode(), adError.getMessage()));
                    CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdFailedToShow", "ad-show-fail",
                            String.format("ShowTag,AdmobRewardFunction:onAdFailedToShow. adFuncType: AdmobReward, adPlatformType: Admob, adUnitId: %s,", adUnitId) + " Error:" + error.toJsonString());
                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        // A fresh error is fetched for the delegate, and its extra holds only the
                        // SDK message. The log line above carries both code and message.
                        CGError error = CGError.AdmobShowAdFail;
                        error.setExtra(adError.getMessage());
                        CGAdmobHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId, error);
                    } else {
                        LogUtil.terminal(
                                new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(String.format("CGAdmobHelper onRewardedAdFailedToShow :%s,but delegate can not find", adUnitId))
                                        .build()
                        );
                    }

                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // A dismissed ad cannot be shown again, so its entry is cleared before the
                    // close is reported.
                    if (adCache.containsKey(adUnitId)) {
                        adCache.remove(adUnitId);
                    }

                    CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdClosed", "ad-close",
                            String.format("ShowTag,AdmobRewardFunction:onAdClosed. adFuncType: AdmobReward, adPlatformType: Admob, adUnitId: %s,", adUnitId));
                    // The report id kept for this unit is released on close, after the close
                    // lifecycle log is sent.
                    CGAdvertising.getInstance().removeReportId(adUnitId);

                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        // Called when ad is dismissed.
                        CGAdmobHelper.getInstance().getDelegate().onAdClosed(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId);
                    } else {
                        LogUtil.terminal(
                                new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(String.format("CGAdmobHelper onRewardedAdClosed :%s,but delegate can not find", adUnitId))
                                        .build()
                        );
                    }
                }
            });

            // The start-showing log is written after the callbacks are attached and just before
            // show, so it precedes any open or failure event.
            LogUtil.terminal(
                    new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .eTag("ad-start-showing")
                            .logs(String.format("ShowTag,AdmobRewardFunction start showing, adFuncType: AdmobReward, adPlatformType: Admob," +
                                    "adUnitId: %s,", adUnitId))
                            .build()
            );

            // The reward listener fires when the user earns the reward. It is separate from the
            // dismissal callback and can arrive before the ad is closed.
            theRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // The reward lifecycle log is sent only when a delegate exists. Otherwise only
                    // the missing-delegate error line is written.
                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onUserEarnedReward", "ad-rewarded",
                                String.format("ShowTag,AdmobRewardFunction:onRewarded.adFuncType: AdmobReward, adPlatformType: Admob, adUnitId: %s,", adUnitId));
                        CGAdmobHelper.getInstance().getDelegate().onRewarded(adUnitId, rewardItem.getAmount(), rewardItem.getType());
                    } else {
                        LogUtil.terminal(
                                new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                                        .logLevel(CGLog.LogLevel.e)
                                        .logs(String.format("CGAdmobHelper onRewardedAdCompleted :%s,but delegate can not find", adUnitId))
                                        .build()
                        );
                    }
                }
            });
        } else {
            // Reached when no usable ad is cached or there is no current activity. The delegate is
            // told first, and the failure is logged with the same error afterwards.
            error.setExtra(String.format("RewardAd, %s unloading or loading fail.", adUnitId));
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                CGAdmobHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.RewardAd, adUnitId, error);
            }
            CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "showAd", "ad-show-fail",
                    String.format("ShowTag,AdmobRewardFunction: Not Loaded, adFuncType: AdmobReward, adPlatformType: Admob," +
                            " adUnitId: %s,", adUnitId) + " Error:" + error.toJsonString());
        }
    }
}
