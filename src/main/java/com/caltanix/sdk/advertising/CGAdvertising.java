package com.caltanix.sdk.advertising;

import android.text.TextUtils;

import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The advertising layer that the ad platforms' helpers report through: the lifecycle logs of each
 * ad unit, the revenue to TGA, and the delegate that a helper falls back to.
 */
public class CGAdvertising {

    /** How long a loaded ad may wait to be shown: an hour, in milliseconds. */
    public static final long EXPIRATION_INTERVAL = 60 * 60 * 1000L;
    private static final String TGA_TAG = "TGA";
    private static final CGAdvertising instance = new CGAdvertising();

    /** The report id of each ad unit: the same on every lifecycle log until its ad has closed. */
    private final Map<String, String> reportIds = new ConcurrentHashMap<>();
    private CGAdDelegate delegate = null;

    public enum CGAdvertisingType {
        AdmobAd
    }

    public enum CGAdvertisingDuty {
        InterstitialAd, RewardAd, OpenAd
    }

    public static CGAdvertising getInstance() {
        return instance;
    }

    public CGAdDelegate getDelegate() {
        return this.delegate;
    }

    public void setDelegate(CGAdDelegate delegate) {
        this.delegate = delegate;
    }

    public void reportLifeCycleLog(String tag, String adUnitId, String method, String eTag, String msg) {
        JSONObject params = new JSONObject();
        try {
            params.put("ad_unit_id", adUnitId);
            if (!TextUtils.isEmpty(adUnitId)) {
                String reportId = reportIds.get(adUnitId);
                if (reportId == null) {
                    reportId = DeviceUtils.createUuid();
                    reportIds.put(adUnitId, reportId);
                }
                params.put("report_id", reportId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(tag, CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum)
                .logLevel(eTag.endsWith("-fail") ? CGLog.LogLevel.e : CGLog.LogLevel.m)
                .methodName(method)
                .eTag(eTag)
                .eventParams(params.toString())
                .logs(msg)
                .build());
    }

    public void removeReportId(String adUnitId) {
        reportIds.remove(adUnitId);
    }

    /** An ad's revenue to TGA, which here is the device log under the tag "TGA". */
    public void sendDataToTGA(String source, String adUnitId, String id, String format, String network,
                              double revenue, String currency, String sdkVersion) {
        JSONObject params = new JSONObject();
        try {
            params.put("cg_ad_source", source)
                    .put("cg_rit_id", adUnitId)
                    .put("cg_id", id)
                    .put("cg_adunit_format", format)
                    .put("cg_network_name", network)
                    .put("cg_amount_usd", revenue)
                    .put("cg_currency", currency)
                    .put("cg_ad_sdk_version", sdkVersion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.terminal(new CGNormalReportLog.Builder(TGA_TAG, "tga")
                .logLevel(CGLog.LogLevel.m)
                .eTag("ad_revenue")
                .eventParams(params.toString())
                .build());
    }
}
