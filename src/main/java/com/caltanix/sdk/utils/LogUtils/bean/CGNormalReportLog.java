/*
 * An immutable report made through its Builder. The constructor copies the tag, type and level
 * that LogUtil routes on, then renders the other fields once into a single line that toString
 * returns. Only the fields that were set appear, always in the same fixed order, after the module
 * in brackets.
 */
package com.caltanix.sdk.utils.LogUtils.bean;

import com.caltanix.sdk.utils.LogUtils.CGLog;

/** One report: its tag, type and level, and the line that it writes. */
public class CGNormalReportLog {

    public static final String ACCOUNT_MODULE = "account";
    public static final String ADVERTISING_MODULE = "advertising";

    public final String tag;
    public final CGLog.LogType logType;
    public final CGLog.LogLevel logLevel;
    /**
     * Rendered once when the report is built, so later calls on the builder do not change a report
     * that already exists.
     */
    private final String line;

    private CGNormalReportLog(Builder builder) {
        tag = builder.tag;
        logType = builder.logType;
        logLevel = builder.logLevel;
        // For example, module advertising, type rum, method load, eTag load-fail and logs timeout
        // give "[advertising] type=rum method=load eTag=load-fail timeout".
        StringBuilder sb = new StringBuilder("[").append(builder.module).append(']');
        if (logType != null) sb.append(" type=").append(logType);
        if (builder.methodName != null) sb.append(" method=").append(builder.methodName);
        if (builder.eTag != null) sb.append(" eTag=").append(builder.eTag);
        if (builder.currentState != null) sb.append(" state=").append(builder.currentState);
        if (builder.errorCode != null) sb.append(" code=").append(builder.errorCode);
        // The free text is the only field written without a key, just after a space.
        if (builder.logs != null) sb.append(' ').append(builder.logs);
        if (builder.eventParams != null) sb.append(" params=").append(builder.eventParams);
        line = sb.toString();
    }

    @Override
    public String toString() {
        return line;
    }

    public static class Builder {
        private final String tag;
        private final String module;
        /**
         * Stays null unless set. LogUtil applies its black list only to reports whose type is rum.
         */
        private CGLog.LogType logType;
        /**
         * The level is d when logLevel is never called; LogUtil writes d as debug.
         */
        private CGLog.LogLevel logLevel = CGLog.LogLevel.d;
        /**
         * Boxed so that an unset code, left null, is kept out of the line, while an explicit 0
         * still prints as code=0.
         */
        private Integer errorCode;
        private String eTag;
        private String currentState;
        private String eventParams;
        private String methodName;
        private String logs;

        /**
         * Only the tag and module are required; every other field may be left unset.
         */
        public Builder(String tag, String module) {
            this.tag = tag;
            this.module = module;
        }

        public Builder logType(CGLog.LogType logType) {
            this.logType = logType;
            return this;
        }

        public Builder logLevel(CGLog.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder errorCode(int errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public Builder eTag(String eTag) {
            this.eTag = eTag;
            return this;
        }

        public Builder currentState(String currentState) {
            this.currentState = currentState;
            return this;
        }

        public Builder eventParams(String eventParams) {
            this.eventParams = eventParams;
            return this;
        }

        public Builder methodName(String methodName) {
            this.methodName = methodName;
            return this;
        }

        public Builder logs(String logs) {
            this.logs = logs;
            return this;
        }

        public CGNormalReportLog build() {
            return new CGNormalReportLog(this);
        }
    }
}
