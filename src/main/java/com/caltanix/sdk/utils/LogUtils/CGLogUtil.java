/*
 * Keeps one module and tag pair so callers can start report builders without repeating them, and
 * hands finished reports to LogUtil.
 */
package com.caltanix.sdk.utils.LogUtils;

import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

/** Builds the reports of one module and tag. */
public class CGLogUtil {

    private final String module;
    private final String tag;

    public CGLogUtil(String module, String tag) {
        this.module = module;
        this.tag = tag;
    }

    /**
     * Same result as setBuilder: a fresh builder with this tag and module and no other field set.
     */
    public CGNormalReportLog.Builder setTerminalBuilder() {
        return new CGNormalReportLog.Builder(tag, module);
    }

    public CGNormalReportLog.Builder setBuilder() {
        return new CGNormalReportLog.Builder(tag, module);
    }

    /**
     * Goes through LogUtil.terminal, so rum reports of black-listed tags are dropped here too.
     */
    public void logToTerminal(CGNormalReportLog log) {
        LogUtil.terminal(log);
    }
}
