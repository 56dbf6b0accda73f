/*
 * Connects Google Mobile Ads (AdMob) to the SDK's advertising layer as one ad platform, behind a
 * single eagerly created instance. initialize reads optional flags from the config, then runs the
 * UMP consent flow. Whether consent succeeds or fails, it goes on to start Mobile Ads, first
 * applying any test device IDs. Only the Mobile Ads completion callback sets the inherited
 * moduleInitialized flag and tells the delegate the module is ready. Until then, load, show and
 * readiness calls are refused; afterwards they are forwarded to format-specific function
 * singletons. The class also reports paid-event revenue and saves the open-ad choice to a small
 * file in app storage.
 */
package com.caltanix.sdk.advertising.admob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.advertising.AdFunction;
import com.caltanix.sdk.advertising.BaseAdvertisingHelper;
import com.caltanix.sdk.advertising.CGAdDelegate;
import com.caltanix.sdk.advertising.CGAdvertising;
import com.caltanix.sdk.advertising.gdpr.CGSAdGdprManager;
import com.caltanix.sdk.bi.CGBi;
import com.caltanix.sdk.dynamicproxy.ApiAnnotation;
import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CGAdmobHelper extends BaseAdvertisingHelper {
    /**
     * Used as the tag on every report log here, and as the key that initialize adds to the RUM
     * blacklist.
     */
    public static final String LOG_TAG = CGAdmobHelper.class.getSimpleName();
    /**
     * Formats to "7.0.2.0.0" and is written into the initialize lifecycle log.
     */
    private static final String SUB_MODULE_VERSION = String.format("%s.%s", "7.0.2.0", 0);
    private static final CGAdmobHelper instance = new CGAdmobHelper();
    /**
     * Config keys that initialize reads; each one is optional.
     */
    private static final String REWARD_AD_TEST_DEVICE_LIST = "ad_test_device_list";
    private static final String IS_SEND_REVENUE_TO_BI = "is_send_revenue_to_bi";
    private static final String DEBUG = "debug";
    private static final String NETWORK_TAG = "network";
    /**
     * Appended to the package name to build the file name that useOpenAd reads and rewrites under
     * getFileStreamPath.
     */
    public static final String AD_CONFIG_SUFFIX = "_cg_ad_config";

    /**
     * Set by onUserLogin; public, so other classes can read it directly.
     */
    public String mUid = null;
    /**
     * Set by setDelegate, or taken from the shared CGAdvertising delegate once Mobile Ads finishes
     * initializing if still null then.
     */
    private CGAdDelegate mDelegate = null;
    private boolean isSendDataToBi = false;
    private boolean isDebug = false;
    /**
     * The config "network" array, returned as is by getNetworkName; null when the key is absent.
     */
    private JSONArray mNetworkName = null;

    /**
     * Test device IDs from the config, applied in initializeMobileAdsSdk before Mobile Ads starts.
     */
    private JSONArray deviceTestlist = null;

    private static final String PANGLE_TAG = "pangle";
    private static final String PANGLE_ADAPTER_CLASSNAME = "com.caltanix.sdk.advertising.admob.adapter.TTAdManagerHolder";
    private static final String PANGLE_APPID_TAG = "pangle_app_id";

    private static final String PANGLE_APPName_TAG = "pangle_app_name";

    public static CGAdmobHelper getInstance() {
        return instance;
    }

    public boolean isUserLoginRequired() {
        return false;
    }

    public CGAdDelegate getDelegate() {
        return this.mDelegate;
    }

    public JSONArray getNetworkName() {
        return this.mNetworkName;
    }

    /**
     * A call after setup has finished reads no config: it only re-sends onAdInited and logs an
     * error. moduleInitialized is set only in the Mobile Ads completion callback, so a call made
     * while consent or SDK start-up is still running goes through the whole sequence again. A
     * config value of the wrong type makes getBoolean or getJSONArray throw, and that exception
     * leaves this method.
     */
    public void initialize(JSONObject config) throws Exception {
        if (this.isModuleInitialized()) {
            if (this.mDelegate != null) {
                this.mDelegate.onAdInited(CGAdvertising.CGAdvertisingType.AdmobAd);
            }
            
            CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .logType(CGLog.LogType.rum)
                            .logs("admob already initialized")
                            .build();
            LogUtil.terminal(log);
            return;
        }

        // Records the start of initialization with the module version before any config is read.
        CGAdvertising.getInstance().reportLifeCycleLog(LOG_TAG, "", "initialize", "ad-initialize", String.format("adPlatformType: Admob,Version:%s", SUB_MODULE_VERSION));

        if(config.has(IS_SEND_REVENUE_TO_BI)) {
            this.isSendDataToBi = config.getBoolean(IS_SEND_REVENUE_TO_BI);
        }

        // Only an explicit false turns RUM reporting off for this tag; a missing key or true
        // leaves it on.
        if (config.has("enable_rum_report") && !config.getBoolean("enable_rum_report")) {
            LogUtil.setRumBlackListKey(LOG_TAG);
        }

        // Each optional key overwrites its field only when present, so an absent key keeps the
        // earlier value or the default.
        if(config.has(REWARD_AD_TEST_DEVICE_LIST))
            deviceTestlist = config.getJSONArray(REWARD_AD_TEST_DEVICE_LIST);

        if(config.has(NETWORK_TAG)) {
            mNetworkName = config.getJSONArray(NETWORK_TAG);
        }

        if (config.has(DEBUG)) {
            isDebug = config.getBoolean(DEBUG);
        }

        // Passes false here; showConsentRevocation passes true. Both callbacks end in
        // initializeMobileAdsSdk, so a consent failure is logged but never stops ads from
        // starting.
        CGSAdGdprManager.getInstance().loadUMPConsentInfo("admob", false, new CGSAdGdprManager.UMPConsentCallback() {
            @Override
            public void fail(CGError e) {
                CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .logType(CGLog.LogType.rum)
                        .logs(String.format("CGAdmobHelper show gdpr fail:%s", e.toJsonString()))
                        .build();
                LogUtil.terminal(log);

                initializeMobileAdsSdk();
            }

            @Override
            public void success() {
                CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .logType(CGLog.LogType.rum)
                        .logs("CGAdmobHelper gdpr show success")
                        .build();
                LogUtil.terminal(log);

                initializeMobileAdsSdk();
            }
        });
    }

    /**
     *  sdk正式开始初始化
     */
    private void initializeMobileAdsSdk() {
        // The current activity is the context handed to MobileAds.initialize.
        Activity mMainActivity = ContextConstantUtils.getCurrentActivity();

        // The request configuration is set before MobileAds.initialize, so test mode covers
        // requests from the start. With no list, or an empty one, the global configuration is left
        // alone.
        if (deviceTestlist != null && deviceTestlist.length() > 0) {
            CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .logType(CGLog.LogType.rum)
                    .logs(String.format("CGAdmobHelper add test device list:%s", deviceTestlist.toString()))
                    .build();
            LogUtil.terminal(log);

            List<String> deviceTestlistTmp = new ArrayList<>();
            // An entry that makes getString throw is logged and skipped, and the rest are still
            // added.
            for (int i = 0; i < deviceTestlist.length(); i++) {
                try {
                    deviceTestlistTmp.add(deviceTestlist.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();

                    CGNormalReportLog errorLog = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logLevel(CGLog.LogLevel.e)
                            .logType(CGLog.LogType.rum)
                            .logs(String.format("CGAdmobHelper add test device error:%s", e.getMessage()))
                            .build();
                    LogUtil.terminal(errorLog);
                }
            }
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(deviceTestlistTmp)
                    .build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }

        // Completion comes back asynchronously; ads are usable only after this callback has run.
        MobileAds.initialize(mMainActivity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                CGAdvertising.getInstance().reportLifeCycleLog(LOG_TAG, "", "onInitializationComplete","ad-initialize-success", "CGAdmobHelper init success");
                // Builds one JSON object per mediation adapter holding its class name, state name
                // and description. An adapter whose status is null gets only its name.
                Map<String, AdapterStatus> stringAdapterStatusMap = initializationStatus.getAdapterStatusMap();
                Set<String> keys = stringAdapterStatusMap.keySet();
                JsonArray adapters = new JsonArray();
                for (String adapterClass : keys) {
                    AdapterStatus adapterStatus = stringAdapterStatusMap.get(adapterClass);
                    JsonObject adapter = new JsonObject();
                    adapter.addProperty("adapter_name", adapterClass);
                    if (adapterStatus != null) {
                        adapter.addProperty("status", adapterStatus.getInitializationState().name());
                        adapter.addProperty("description", adapterStatus.getDescription());
                    }
                    adapters.add(adapter);
                }

                if (!TextUtils.isEmpty(adapters.toString())){
                    CGNormalReportLog reportLog = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                            .logType(CGLog.LogType.rum)
                            .logLevel(CGLog.LogLevel.e)
                            .eTag("advert-init-adapter-status")
                            .currentState("success")
                            .logs(LogUtil.getJsonFormate(adapters.toString(), "ad adapter:"))
                            .build();
                    LogUtil.terminal(reportLog);
                }

                // From here on the load/show/isAdLoaded gates pass and adFunction returns real
                // instances.
                CGAdmobHelper.this.moduleInitialized = true;

                // Falls back to the shared advertising delegate when setDelegate was never called
                // on this helper.
                if (mDelegate == null) {
                    mDelegate = CGAdvertising.getInstance().getDelegate();
                }

                // A delegate set later still gets onAdInited, because setDelegate checks
                // isModuleInitialized.
                if (mDelegate != null) {
                    mDelegate.onAdInited(CGAdvertising.CGAdvertisingType.AdmobAd);
                }
            }
        });
    }

    public boolean isModuleInitialized() {
        return this.moduleInitialized;
    }

    public boolean isSendDataToBi() {
        return this.isSendDataToBi;
    }

    @ApiAnnotation(clazz = "CGAdmobHelper")
    public void loadAd(AdFunction adFunction, String adType) {
        // The gate comes before any use of adFunction, because the duty-based overload passes null
        // before initialization.
        if(!moduleInitialized) {
            CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .logs("CGAdmobHelper hasn't init!!!")
                    .build();
            LogUtil.terminal(log);

            return;
        }

        adFunction.loadAd(adType);
    }

    @ApiAnnotation(clazz = "CGAdmobHelper")
    public void showAd(AdFunction adFunction, String adType) {
        if(!moduleInitialized) {
            CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .logs("CGAdmobHelper hasn't init!!!")
                    .build();
            LogUtil.terminal(log);

            return;
        }

        adFunction.showAd(adType);
    }

    @ApiAnnotation(clazz = "CGAdmobHelper")
    public boolean isAdLoaded(AdFunction adFunction, String adType) {
        // Before initialization this reports false rather than asking the ad function.
        if(!moduleInitialized) {
            CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                    .logLevel(CGLog.LogLevel.e)
                    .logs("CGAdmobHelper hasn't init!!!")
                    .build();
            LogUtil.terminal(log);

            return false;
        }

        return adFunction.isAdLoaded(adType);
    }

    /** The game's calls: each hands the ad function of the duty to the call above, which refuses
     *  it until the module is initialized; until then no ad function is made (the open ad's
     *  constructor would start Mobile Ads and load a stored ad). */
    public void loadAd(CGAdvertising.CGAdvertisingDuty duty, String adUnitId) {
        loadAd(adFunction(duty), adUnitId);
    }

    public void showAd(CGAdvertising.CGAdvertisingDuty duty, String adUnitId) {
        showAd(adFunction(duty), adUnitId);
    }

    public boolean isAdLoaded(CGAdvertising.CGAdvertisingDuty duty, String adUnitId) {
        return isAdLoaded(adFunction(duty), adUnitId);
    }

    /**
     * Returns null until initialized, which the gated methods above handle by logging and
     * returning. Any duty other than InterstitialAd or RewardAd, including an unexpected one, maps
     * to the open ad.
     */
    private AdFunction adFunction(CGAdvertising.CGAdvertisingDuty duty) {
        if (!moduleInitialized) {
            return null;
        }
        switch (duty) {
            case InterstitialAd:
                return AdmobInterstitialFunction.getInstance();
            case RewardAd:
                return AdmobRewardFunction.getInstance();
            default:
                return AdmobOpenFunction.getInstance();
        }
    }

    /**
     * A delegate set after initialization is told at once with onAdInited, so late registrants do
     * not miss it. The log and the assignment still happen for null, which clears the delegate.
     */
    public void setDelegate(CGAdDelegate delegate) {
        CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .eTag("ad-set-delegate")
                .logs("admob advertising setDelegate success")
                .build();
        LogUtil.terminal(log);

        if (delegate != null && this.isModuleInitialized()) {
            delegate.onAdInited(CGAdvertising.CGAdvertisingType.AdmobAd);
        }

        this.mDelegate = delegate;
    }

    public void onUserLogin(String uid) {
        this.mUid = uid;
    }

    /**
     * Treats only the value 1 as true; any other value from the consent manager means no
     * revocation entry point is needed.
     */
    public boolean isShouldShowConsentRevocation() {
        return CGSAdGdprManager.getInstance().IsShouldShowConsentRevocation() == 1;
    }

    /**
     * Reopens the consent flow with true. Unlike the initialize path, the outcome goes to the
     * delegate's dialog callbacks and does not restart the SDK. Without a delegate, only the logs
     * are written.
     */
    public void showConsentRevocation() {
        CGSAdGdprManager.getInstance().loadUMPConsentInfo("admob", true, new CGSAdGdprManager.UMPConsentCallback() {
            @Override
            public void fail(CGError e) {
                CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                        .logLevel(CGLog.LogLevel.e)
                        .logType(CGLog.LogType.rum)
                        .errorCode(e.getErrCode())
                        .logs(String.format("external：CGAdmobHelper showConsentRevocation fail:%s", e.toJsonString()))
                        .build();
                LogUtil.terminal(log);

                if (CGAdmobHelper.this.mDelegate != null) {
                    CGAdmobHelper.this.mDelegate.onShowDialogFail(e);
                }
            }

            @Override
            public void success() {
                CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                        .logLevel(CGLog.LogLevel.d)
                        .logType(CGLog.LogType.rum)
                        .logs("external：CGAdmobHelper showConsentRevocation success")
                        .build();
                LogUtil.terminal(log);

                if (CGAdmobHelper.this.mDelegate != null) {
                    CGAdmobHelper.this.mDelegate.onShowDialogSuccessful();
                }
            }
        });
    }

    /**
     * Converts micros to currency units: 2,500,000 micros gives 2.5. A fresh UUID is made and
     * returned on every call, so the caller gets an id even when the BI event is not sent. The
     * event goes out only when the config turned is_send_revenue_to_bi on, and its id field
     * carries that same UUID.
     */
    public String sendDataToBi(String adUnitFormat, AdValue adValue, String networkName) {
        double revenue = ((float) adValue.getValueMicros())/1000000.0;

        CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(CGLog.LogLevel.m)
                .eTag("advert-earned")
                .logs(String.format("Paid event of value %s AdUnit_format %s ad_source %s, in currency %s of precision %s%n from ad network %s.",
                        revenue, adUnitFormat, "admob", adValue.getCurrencyCode(), adValue.getPrecisionType(), networkName))
                .build();
        LogUtil.terminal(log);

        // Created before the BI check, so the returned id is the one placed in the event when it
        // is sent.
        String uuid = DeviceUtils.createUuid();

        if (this.isSendDataToBi()) {
            HashMap<String, Object> eventParams = new HashMap<>();
            eventParams.put("AdUnit_format", adUnitFormat);
            eventParams.put("publisher_revenue", revenue);
            eventParams.put("id", uuid);
            eventParams.put("currency", adValue.getCurrencyCode());
            eventParams.put("network_name", networkName);
            eventParams.put("ad_source", "admob");

            CGBi.getInstance().sdkSingleEventReport(BiSingleEventName.ad_revdata, eventParams);
        }

        return uuid;
    }

    /**
     * Keeps the open-ad choice in the file named by the package name plus AD_CONFIG_SUFFIX, for
     * example "pkg" becomes "pkg_cg_ad_config". The file is read first, so keys already stored are
     * kept. Before initialization, or with no active context, nothing is written.
     */
    public void useOpenAd(boolean isOpen, String adUnitId) {
        if(!moduleInitialized) {
            CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                    .logLevel(CGLog.LogLevel.d)
                    .logs("CGAdmobHelper hasn't init!!!")
                    .build();
            LogUtil.terminal(log);

            return;
        }

        CGNormalReportLog log = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ADVERTISING_MODULE)
                .logLevel(CGLog.LogLevel.d)
                .logs(String.format("useOpenAd: state: %s, id: %s", isOpen, adUnitId))
                .build();

        LogUtil.terminal(log);

        Context context = ContextConstantUtils.getActiveContext();
        if (null == context) {
            return;
        }

        HashMap<String, Object> adConfigMap = null;
        String path = context.getPackageName() + AD_CONFIG_SUFFIX;
        // A missing file, or a read that throws IOException or ClassNotFoundException, leaves
        // adConfigMap null and leads to a new empty map below.
        if (context.getFileStreamPath(path).exists()) {
            try {
                adConfigMap = (HashMap<String, Object>)ObjectStorageUtils.readState(context, path);

            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (null == adConfigMap) {
            adConfigMap = new HashMap<>();
        }

        adConfigMap.put("isOpen", isOpen);

        // The unit ID is stored only when enabling. Disabling sets isOpen to false and leaves any
        // earlier adUnitId in the map.
        if (isOpen) {
            adConfigMap.put("adUnitId", adUnitId);
        }

        try {
            // A failed write is printed and not thrown, so callers get no sign that the choice was
            // not saved.
            ObjectStorageUtils.writeState(adConfigMap, context, path);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
