package com.caltanix.sdk.utils;

import android.util.Log;

import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Writes reports to the device log under their tag and level; RUM reports of black-listed tags are dropped. */
public class LogUtil {

    private static final Set<String> rumBlackList = ConcurrentHashMap.newKeySet();

    public static void setRumBlackListKey(String tag) {
        rumBlackList.add(tag);
    }

    public static void terminal(CGNormalReportLog log) {
        if (log.logType == CGLog.LogType.rum && rumBlackList.contains(log.tag)) {
            return;
        }
        switch (log.logLevel) {
            case e:
                Log.e(log.tag, log.toString());
                break;
            case m:
                Log.i(log.tag, log.toString());
                break;
            default:
                Log.d(log.tag, log.toString());
        }
    }

    /** The title, then the JSON object or array indented; the text as it is if it is no JSON. */
    public static String getJsonFormate(String json, String title) {
        try {
            String text = json.trim();
            return title + "\n" + (text.startsWith("[") ? new JSONArray(text).toString(2) : new JSONObject(text).toString(2));
        } catch (JSONException e) {
            return title + json;
        }
    }
}
