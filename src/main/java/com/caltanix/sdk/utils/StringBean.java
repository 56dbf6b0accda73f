/*
 * Holds the SDK's localized texts, one public String field for each string resource of the same
 * name. LanguageResourceUtils fills every public non-static String field by reflection, so each
 * field name must match a resource name exactly. A field that has no resource makes getStringBean
 * throw, and no bean is returned.
 */
package com.caltanix.sdk.utils;

/** The SDK's texts: each field is filled from the string resource of its name (LanguageResourceUtils). */
public class StringBean {
    /**
     * Field names keep their prefixes as they stand, because each name is the resource name
     * itself. Renaming a field breaks its lookup.
     */
    public String cg__account_mainlogin_get_verification_code;
    public String cg__account_mainlogin_register_by_mobile;
    public String dd__account_bind_facebook;
    public String dd__account_bind_google;
    public String dd__account_bind_huawei;
    public String dd__account_bind_mobile;
    public String dd__account_bind_naver;
    public String dd__account_bind_twitter;
    public String fp__account_error_invalid_country_code;
    public String fp__account_error_invalid_email;
    public String fp__account_error_invalid_mobile;
    public String fp__account_error_min_password_len;
    public String fp__account_error_password_not_match;
    public String fp__account_forgot_your_password;
    public String fp__account_register;
    public String fp__account_reset_password;
    public String fp__account_reset_password_success;
    public String fp__account_usercenter_your_fpid;
    public String fp__account_verify_code_hint;
    /**
     * Looked up like every other field, so the app must define this resource or building the bean
     * fails.
     */
    public String fp_count_down;
    // The account windows' own texts (values/account_strings.xml)
    public String dd__account_mainlogin_title;
    public String dd__account_login_guest;
    public String dd__account_login_with;
    public String fp__account_email_login_title;
    public String cg__account_mainlogin_login_by_mobile;
    public String fp__account_email_hint;
    public String fp__account_mobile_hint;
    public String fp__account_password_hint;
    public String fp__account_confirm_password_hint;
    public String fp__account_old_password_hint;
    public String fp__account_new_password_hint;
    public String fp__account_re_enter_new_password_hint;
    public String fp__account_login;
    public String fp__account_send;
    public String fp__account_ok;
    public String fp__account_cancel;
    public String fp__account_close;
    public String fp__account_change_password;
    public String fp__account_usercenter_title;
    public String fp__account_bind_account;
    public String fp__account_bind_email;
    public String fp__account_switch_account;
    public String fp__account_switch_account_alert;
    public String fp__account_support;
    public String fp__account_fanpage;
    public String fp__account_logout;
    public String fp__account_bound_switch_alert;
    public String fp__account_bound_quick_play_anyway;
    public String fp__account_bound_play_with_bound_account;
    public String fp__account_mismatch_alert;
    public String fp__account_bound_use_current_account;
    public String fp__account_password_changed;
    /**
     * A new text needs both a public String field here and a string resource with the same name.
     * The order of the fields does not matter, since the lookup goes by name only.
     */
    public String fp__account_bind_success;
}
