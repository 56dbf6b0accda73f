/*
 * Loads and shows full-screen app-open ads through the Google Mobile Ads SDK, and reports each
 * step to the delegate held by CGAdmobHelper and to CGAdvertising's lifecycle log. The singleton
 * constructor registers for activity callbacks so it can keep the most recently created activity.
 * It also starts MobileAds initialization and observes the process lifecycle. On the process
 * ON_CREATE event, a saved config file can start a load with pendingShow set, so that ad is shown
 * as soon as it arrives. Loaded ads wait in adCache, keyed by unit id, and the full-screen
 * callbacks remove them, so a shown unit must be loaded again before it can show again.
 */
package com.caltanix.sdk.advertising.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.advertising.AdFunction;
import com.caltanix.sdk.advertising.CGAdvertising;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as a LifecycleObserver only for the process-wide ON_CREATE event. Of the activity
 * callbacks, only onActivityCreated has a body; the others are empty.
 */
class AdmobOpenFunction implements AdFunction, LifecycleObserver,
        Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AdmobOpenFunction";
    /**
     * Created by the first loadAd call, so isAdLoaded and the full-screen callbacks test it for
     * null before use.
     */
    private ConcurrentHashMap<String, AppOpenAd> adCache;

    /**
     * Becomes true only when an ad reports it is on screen, and goes back to false only on
     * dismissal. While it is true, showAd refuses every unit.
     */
    private boolean isShowing;
    /**
     * Asks the next successful load to show its ad at once. Only onCreate sets it, and both load
     * outcomes clear it; the cache-hit path in loadAd neither acts on it nor clears it.
     */
    private boolean pendingShow;

    /**
     * Filled from the saved config file by loadSavedConfig. loadAd and showAd take a parameter of
     * the same name, which shadows this field inside them.
     */
    private String adUnitId;
    private static final CGLogUtil LOG = new CGLogUtil("advertising", CGAdmobHelper.LOG_TAG);

    /**
     * Weak, so keeping the last created activity does not stop it from being collected. showAd
     * passes whatever it still refers to, which may be null.
     */
    private WeakReference<Activity> activityRef;

    /**
     * The one instance, created at the SDK's start (CGSdk.onCreate) when the settings enable the
     * admob module.
     */
    public static AdmobOpenFunction getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder-class idiom: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static final AdmobOpenFunction instance = new AdmobOpenFunction();
    }

    /**
     * Activity callbacks are registered only when an Application is available, but
     * MobileAds.initialize and the process observer are set up regardless.
     */
    private AdmobOpenFunction() {
        Application application = ContextConstantUtils.getApplication();
        if (application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
        // Initialization completes asynchronously and only notifies the delegate with onAdInited
        // for the AdmobAd type. loadAd does not wait for it.
        MobileAds.initialize(application, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                if (CGAdmobHelper.getInstance().getDelegate() != null) {
                    CGAdmobHelper.getInstance().getDelegate().onAdInited(CGAdvertising.CGAdvertisingType.AdmobAd);
                }
                LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("AdmobOpenFunction onInitializationComplete").build());
            }
        });
        // A lifecycle registry replays events up to its current state to a newly added observer,
        // so onCreate still fires even though this instance is built after the process has
        // started.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

    }

    @Override
    public boolean isAdLoaded(String adUnitId) {
        // Returns true only while a loaded ad waits in the cache. An ad that has been removed on
        // showing, on dismissal or on a failed show counts as not loaded.
        return adCache != null && adCache.get(adUnitId) != null;
    }

    @Override
    public void loadAd(final String adUnitId) {
        AdRequest request = new AdRequest.Builder().build();
        if (adCache == null){
            adCache = new ConcurrentHashMap<>();
        }
        // A unit that is already cached is not fetched again. The success log and the delegate's
        // onAdLoaded fire just as for a fresh load, and the method returns.
        if (adCache.containsKey(adUnitId)) {
            CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdLoaded", "ad-loaded-success",
                    String.format("LoadTag,AdmobOpenFunction:onAdLoaded. adFuncType: Open, adPlatformType: Admob, adUnitId: %s,", adUnitId));
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                CGAdmobHelper.getInstance().getDelegate().onAdLoaded(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId);
            }
            return;
        }
        try {
            LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logType(CGLog.LogType.rum).eTag("ad-start-showing").logs(String.format("ShowTag,AdmobOpenFunction start showing, adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId: %s,", adUnitId)).build());
            // This callback runs later, on the SDK's schedule. loadAd returns before any ad
            // reaches the cache.
            AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

                @Override
                public void onAdLoaded(AppOpenAd ad) {
                    CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdLoaded", "ad-loaded-success",
                            String.format("LoadTag,AdmobOpenFunction:onAdLoaded. adFuncType: Open, adPlatformType: Admob, adUnitId: %s,", ad.getAdUnitId()));
                    // The ad must be in the cache before the delegate hears of it and before showAd
                    // below, because showAd refuses any unit for which isAdLoaded is false.
                    adCache.put(adUnitId, ad);
                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        CGAdmobHelper.getInstance().getDelegate().onAdLoaded(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId);
                    }
                    // The show happens before the flag clears. Because the ad was cached just
                    // above, showAd passes its loaded check unless another open ad is already on
                    // screen.
                    if (pendingShow) {
                        showAd(adUnitId);
                    }
                    pendingShow = false;
                    LOG.logToTerminal(LOG.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.m).eTag("advert-load-callback").logs(String.format(Locale.getDefault(),"CGAdmobHelper onOpenAdLoadSuccess :%s",adUnitId)).build());
                        // Each paid event reports revenue in micros. The network is the
                        // lower-cased mediation adapter class name, or an empty string when the
                        // response names none.
                        ad.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                String network;
                                if ( ad.getResponseInfo().getMediationAdapterClassName() != null){
                                    network = ad.getResponseInfo().getMediationAdapterClassName().toLowerCase(Locale.getDefault());
                                }else {
                                    network = "";
                                }
                                CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onPaidEvent", "ad-paid-event",
                                        String.format("CGAdmobHelper onPaidEvent :%s,ClassName:%s,valueMicros:%s", adUnitId,network,adValue.getValueMicros()));
                                // Bi和adJust 收入上报
                                CGAdmobHelper.getInstance().sendDataToBi("OPEN", adValue, network);
                                // The Adjust call goes through reflection with the class and
                                // method given by name, so this code compiles without that module.
                                // Any Exception the reflective call throws is caught and only
                                // logged. The value passed is the raw micros as a Double, e.g.
                                // 1500000 micros becomes 1500000.0.
                                try {
                                    ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.marketing.adjust.CGAdjustHelper",
                                            "reportAdRevenueToAdjust",
                                            new Class[]{String.class, Double.class, String.class},
                                            new Object[]{"admob_sdk", Double.valueOf(adValue.getValueMicros()), adValue.getCurrencyCode()});
                                    LogUtil.terminal(new CGNormalReportLog.Builder(CGAdmobHelper.LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE).logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.d).methodName("sendPurchaseLogToFacebook").logs(String.format(Locale.getDefault(), "%s detail, amount:%s, currency:%s ", "admob_sdk", String.valueOf(adValue.getValueMicros()), adValue.getCurrencyCode())).build());
                                } catch (Exception e) {
                                    LogUtil.terminal(new CGNormalReportLog.Builder(CGAdmobHelper.LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE).logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).methodName("sendPurchaseLogToFacebook").eTag("payment-sdk-to-game-callback-buy").logs(String.format(Locale.getDefault(), "CGAdjust module not support(%s)", e.fillInStackTrace())).build());
                                }
                            }
                        });

                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Cleared first, so a failed startup load does not leave a show waiting for
                    // some later, unrelated load.
                    pendingShow = false;
                    if (CGAdmobHelper.getInstance().getDelegate() != null) {
                        // The same CGError.AdmobLoadingAdFail value is used for every load
                        // failure. setExtra fills in the LoadAdError text before the value is
                        // logged and handed on. Without a delegate, only a terminal log records
                        // the failure.
                        CGError cgError = CGError.AdmobLoadingAdFail;
                        cgError.setExtra(String.format(Locale.getDefault(), "admob errMsg:%s", loadAdError.toString()));
                        CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdFailedToLoad", "ad-loaded-fail",
                                String.format("LoadTag,AdmobOpenFunction:onAdLoadFailed.adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId: %s,", adUnitId) + " Error:" + cgError.toJsonString());
                        LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format(Locale.getDefault(),"CGAdmobHelper onOpenedAdFailedToLoad :%s, errMsg:%s",adUnitId,cgError.toJsonString())).build());
                        CGAdmobHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId, cgError);
                    }else {
                        LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format(Locale.getDefault(),"CGAdmobHelper onOpenedAdFailedToLoad :%s,but delegate can not find",adUnitId)).build());
                    }
                }
            };
            LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.e).eTag("ad-start-loading").logs(String.format("LoadTag,admob ad-start-loading,adFuncType: Open, adPlatformType: admob, adUnitId: %s,", adUnitId)).build());
            // Loads in portrait orientation with the application context. The outcome arrives only
            // through appOpenAdLoadCallback.
            AppOpenAd.load(ContextConstantUtils.getApplication(), adUnitId, request,
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback);
        } catch (NullPointerException e) {
            CGError cgError = CGError.AdmobLoadingAdFail;
            cgError.setExtra(e.getMessage());
            CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdFailedToLoad", "ad-loaded-fail",
                    "LoadTag,NullPointerException AdmobOpenFunction:onAdLoadFailed.adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId:" +adUnitId+ " Error:" + cgError.toJsonString());

            LOG.logToTerminal(LOG.setBuilder().logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).eTag("advert-load-callback").errorCode(cgError.getErrCode()).logs(String.format(Locale.getDefault(),"CGAdmobHelper onOpenedAdFailedToLoad :%s, errMsg:%s",adUnitId,cgError.toJsonString())).build());
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                cgError.setExtra(String.format(Locale.getDefault(), "admob errMsg:%s", e.getMessage()));
                CGAdmobHelper.getInstance().getDelegate().onAdFailedToLoad(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId, cgError);
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no activity has been created since registration, or when the last created
     * one has been collected.
     */
    private Activity getActivity(){
        if (activityRef != null){
            return activityRef.get();
        }else {
            return null;
        }
    }

    /**
     * Returns the saved isOpen flag and, as a side effect, sets the adUnitId field from the same
     * file. It returns false and leaves adUnitId alone when there is no active context, no file,
     * or readState throws IOException or ClassNotFoundException.
     */
    private boolean loadSavedConfig() {
        // 读取配置文件
        Context context = ContextConstantUtils.getActiveContext();
        if (context == null) {
            return false;
        }
        // The file lives in the app's private files directory, and its name is the package name
        // followed by CGAdmobHelper.AD_CONFIG_SUFFIX.
        String storageKey = context.getPackageName() + CGAdmobHelper.AD_CONFIG_SUFFIX;

        boolean isOpen = false;
        try {
            if (context.getFileStreamPath(storageKey).exists()) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> savedAdConfig = (HashMap<String, Object>) ObjectStorageUtils.readState(context, storageKey);
                // The stored map must hold a String under adUnitId and a Boolean under isOpen for
                // these casts to succeed.
                adUnitId = (String) savedAdConfig.get("adUnitId");
                isOpen = (boolean) savedAdConfig.get("isOpen");
            }

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * Fails at once with CGError.AdmobShowAdFail when the unit has no cached ad or another open ad
     * is on screen. Otherwise it attaches the full-screen callback and shows the ad in the last
     * created activity.
     */
    @Override
    public void showAd(final String adUnitId) {
        if (!isAdLoaded(adUnitId) || isShowing) {
            if (CGAdmobHelper.getInstance().getDelegate() != null) {
                CGAdmobHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId, CGError.AdmobShowAdFail);
            }
            CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "showAd", "ad-show-fail",
                    String.format("ShowTag,AdmobOpenFunction: Not Loaded, adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId: %s,", adUnitId) + " Error:" + CGError.AdmobShowAdFail.toJsonString());
            return;
        }
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Dropping the entry on dismissal as well as on showing makes sure the
                        // unit needs a fresh load before its next show.
                        if (adCache != null && adCache.containsKey(adUnitId)){
                            adCache.remove(adUnitId);
                        }
                        // isShowing clears only here, so showAd accepts a new request only after
                        // the user has dismissed the current ad.
                        isShowing = false;
                        if (CGAdmobHelper.getInstance().getDelegate() != null) {
                            CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdClosed", "ad-close", String.format("ShowTag,AdmobOpenFunction:onAdClosed. adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId: %s,", adUnitId));

                            CGAdmobHelper.getInstance().getDelegate().onAdClosed(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId);
                        }else {
                            LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format("CGAdmobHelper onOpenAdClosed :%s,but delegate can not find",adUnitId)).build());
                        }

                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show drops the ad, so the unit must be loaded again. isShowing
                        // is not touched, because it was not set for this ad.
                        if (adCache != null && adCache.containsKey(adUnitId)){
                            adCache.remove(adUnitId);
                        }
                        if (CGAdmobHelper.getInstance().getDelegate() != null) {
                            CGError cgError = CGError.AdmobShowAdFail;
                            cgError.setExtra(String.format(Locale.getDefault(), "admob errCode:%d, errMsg:%s", adError.getCode(), adError.getMessage()));
                            CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdFailedToShow", "ad-show-fail",
                                    String.format("ShowTag,AdmobOpenFunction:onAdFailedToShow. adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId: %s,", adUnitId) + " Error:" + cgError.toJsonString());

                            CGAdmobHelper.getInstance().getDelegate().onAdFailedToShow(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId, cgError);
                        }else {
                            LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format(Locale.getDefault(),"CGAdmobHelper onOpenAdFailedToShow :%s,but delegate can not find",adUnitId)).build());
                        }
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set before the delegate hears of the show, so a showAd called from
                        // onAdOpened is refused. Removing the ad here makes isAdLoaded false while
                        // the ad is still on screen, so a loadAd for the same unit fetches a new
                        // ad instead of reporting the shown one.
                        isShowing = true;
                        if (adCache != null){
                            adCache.remove(adUnitId);
                        }
                        if (CGAdmobHelper.getInstance().getDelegate() != null) {
                            CGAdvertising.getInstance().reportLifeCycleLog(TAG, adUnitId, "onAdOpened", "ad-show-success", String.format("ShowTag,AdmobOpenFunction:onAdOpened. adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId: %s,", adUnitId));
                            CGAdmobHelper.getInstance().getDelegate().onAdOpened(CGAdvertising.CGAdvertisingDuty.OpenAd, adUnitId);
                        }else {
                            LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format(Locale.getDefault(),"CGAdmobHelper onOpenAdOpened :%s,but delegate can not find",adUnitId)).build());
                        }
                    }
                };
        LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.e).logs(String.format("ShowTag,AdmobOpenFunction start showing, adFuncType: AdmobOpen, adPlatformType: Admob, adUnitId: %s,", adUnitId)).build());
        // adCache is non-null here because isAdLoaded passed above. The callback is attached
        // before show so that every full-screen event reaches it.
        AppOpenAd appOpenAd = adCache.get(adUnitId);
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(getActivity());
    }

    /**
     * Only onActivityCreated calls this. The reference therefore follows the most recently created
     * activity, even when another activity is in front.
     */
    private void setActivity(Activity activity){
        activityRef = new WeakReference<>(activity);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.setActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Runs on the process ON_CREATE event. When the saved config is switched on and holds a
     * non-empty unit id, the load starts with pendingShow set so the ad appears once loaded.
     * Otherwise the id and state are logged, and logging the state reads the config file a second
     * time.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        if (loadSavedConfig() && !TextUtils.isEmpty(adUnitId)) {
            pendingShow = true;
            loadAd(adUnitId);
        } else {
            LOG.logToTerminal(LOG.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("current ad id: %s, state: %s", adUnitId, loadSavedConfig())).build());
        }
    }
}
