package com.caltanix.sdk.utils.LogUtils;

public class CGLog {

    /** d: debug, e: error, m: a metric or event worth keeping. */
    public enum LogLevel {
        d, e, m
    }

    public enum LogType {
        rum
    }
}
