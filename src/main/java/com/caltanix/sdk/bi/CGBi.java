/*
 * Writes each SDK single event as one BI report to the device log, with the event's name as its
 * eTag and its parameters as a JSON string.
 */
package com.caltanix.sdk.bi;

import com.caltanix.sdk.typecollection.BiSingleEventName;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONObject;

import java.util.HashMap;

/** BI reports: each event goes to the device log under the tag "CGBi". */
public class CGBi {

    private static final CGBi INSTANCE = new CGBi();

    public static CGBi getInstance() {
        return INSTANCE;
    }

    /**
     * Logged at level m, which LogUtil writes as info. The parameter map is turned into a
     * JSONObject before it becomes text.
     */
    public void sdkSingleEventReport(BiSingleEventName eventName, HashMap<String, Object> eventParams) {
        LogUtil.terminal(new CGNormalReportLog.Builder("CGBi", "bi")
                .logLevel(CGLog.LogLevel.m)
                .eTag(eventName.name())
                .eventParams(new JSONObject(eventParams).toString())
                .build());
    }
}
