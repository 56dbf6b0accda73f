// Stand-in for Google's User Messaging Platform, the consent SDK (not the real SDK): only what CGSAdGdprManager calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The user's consent, kept in the app's preferences. The stand-in has no server: an update takes
 * the region from the device's locale, and consent is asked (and may later be changed through the
 * privacy options) in the European Economic Area, the United Kingdom and Switzerland.
 */
public class ConsentInformation {

    private static final Set<String> CONSENT_REGION = new HashSet<>(Arrays.asList("AT", "BE", "BG",
            "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT",
            "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));
    private static final String PRIVACY_OPTIONS = "privacy_options";
    private static final String CONSENT = "consent";

    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("ump_consent", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        boolean inRegion = CONSENT_REGION.contains(Locale.getDefault().getCountry());
        new Handler(Looper.getMainLooper()).post(() -> {
            preferences.edit().putString(PRIVACY_OPTIONS, (inRegion ? PrivacyOptionsRequirementStatus.REQUIRED
                    : PrivacyOptionsRequirementStatus.NOT_REQUIRED).name()).apply();
            successListener.onConsentInfoUpdateSuccess();
        });
    }

    public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
        return PrivacyOptionsRequirementStatus.valueOf(preferences.getString(PRIVACY_OPTIONS,
                PrivacyOptionsRequirementStatus.UNKNOWN.name()));
    }

    boolean isConsentFormRequired() {
        return getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.REQUIRED
                && !preferences.contains(CONSENT);
    }

    void setConsent(boolean consent) {
        preferences.edit().putBoolean(CONSENT, consent).apply();
    }

    public enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED,
        UNKNOWN
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
