/*
 * Asks the user for ad consent through the consent SDK (UMP) and reports the outcome through a
 * UMPConsentCallback. loadUMPConsentInfo first refreshes the consent information for the current
 * activity, and only in that request's success listener shows a form, so the choice of form rests
 * on fresh status. Each failure reaches fail with a CGError of code 3003: a missing activity, a
 * failed update or a form that ends with an error. IsShouldShowConsentRevocation makes no request
 * and only reads the stored privacy-options status.
 */
package com.caltanix.sdk.advertising.gdpr;

import android.app.Activity;
import android.content.Context;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * The user's consent to ads, through the consent SDK (UMP): asked before the ads start, and
 * changeable later through the privacy options.
 */
public class CGSAdGdprManager {

    private static final String TAG = "CGSAdGdprManager";
    /**
     * The same code is used for every CGError this class reports, so callers tell consent failures
     * apart by the message and by the extra text, which is set only where UMP gave a FormError.
     */
    private static final int CONSENT_ERROR = 3003;
    private static final CGSAdGdprManager instance = new CGSAdGdprManager();

    public interface UMPConsentCallback {
        void fail(CGError e);

        void success();
    }

    public static CGSAdGdprManager getInstance() {
        return instance;
    }

    /**
     * Updates the consent information, then shows the consent form where it is required and not
     * yet answered, or with showRevocation the privacy options form, where the user may change it.
     */
    public void loadUMPConsentInfo(String platform, final boolean showRevocation, final UMPConsentCallback callback) {
        // Read once and captured by the listeners below, so the form is shown on the activity that
        // was current when the request began.
        final Activity activity = ContextConstantUtils.getCurrentActivity();
        LogUtil.terminal(new CGNormalReportLog.Builder(TAG, CGNormalReportLog.ADVERTISING_MODULE)
                .logs(String.format("loadUMPConsentInfo platform:%s, showRevocation:%s", platform, showRevocation))
                .build());
        // Without an activity neither the update nor a form can run, so the caller is told at once
        // and nothing is requested.
        if (activity == null) {
            callback.fail(error("no activity", null));
            return;
        }
        // Both form paths share this listener. A dismissal without a FormError counts as success
        // whatever the user chose, so success means the form ended, not that consent was granted.
        final ConsentForm.OnConsentFormDismissedListener dismissed = new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                if (formError == null) {
                    callback.success();
                } else {
                    callback.fail(error("consent form failed", formError));
                }
            }
        };
        // The update runs asynchronously, and the form is picked only once it succeeds.
        UserMessagingPlatform.getConsentInformation(activity).requestConsentInfoUpdate(activity,
                new ConsentRequestParameters.Builder().build(),
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // showRevocation selects the privacy options form, where an earlier answer
                        // can be changed. Otherwise the consent form appears only where UMP
                        // reports it is still required.
                        if (showRevocation) {
                            UserMessagingPlatform.showPrivacyOptionsForm(activity, dismissed);
                        } else {
                            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, dismissed);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        callback.fail(error("consent info update failed", formError));
                    }
                });
    }

    /** 1 when the privacy options (revocation) must be offered, 0 when not, -1 while not known. */
    public int IsShouldShowConsentRevocation() {
        // A context is enough here, since the status is read from stored consent information and
        // no form is shown.
        Context context = ContextConstantUtils.getActiveContext();
        if (context == null) {
            return -1;
        }
        // For example, after an update where the privacy options are required, REQUIRED gives 1.
        // Before any update the status is unknown, which falls to the default and gives -1.
        switch (UserMessagingPlatform.getConsentInformation(context).getPrivacyOptionsRequirementStatus()) {
            case REQUIRED:
                return 1;
            case NOT_REQUIRED:
                return 0;
            default:
                return -1;
        }
    }

    /**
     * The message names the step that failed. A FormError, when present, adds UMP's own code and
     * message as extra text.
     */
    private static CGError error(String message, FormError formError) {
        CGError error = new CGError(CONSENT_ERROR, message);
        if (formError != null) {
            error.setExtra(String.format("ump errCode:%d, errMsg:%s", formError.getErrorCode(), formError.getMessage()));
        }
        return error;
    }
}
