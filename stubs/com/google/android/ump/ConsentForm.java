// Stand-in for Google's User Messaging Platform, the consent SDK (not the real SDK): only what CGSAdGdprManager calls.
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/** The consent form: a dialog over the activity that keeps the user's choice. */
public class ConsentForm {

    static void show(Activity activity, ConsentInformation information, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Privacy")
                .setMessage("This app and its partners use your data to show you ads.")
                .setCancelable(false)
                .setPositiveButton("Consent", (dialog, which) -> {
                    information.setConsent(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (dialog, which) -> {
                    information.setConsent(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }

    public interface OnConsentFormDismissedListener {
        /** formError is null when the form was shown and answered, or was not required. */
        void onConsentFormDismissed(FormError formError);
    }
}
