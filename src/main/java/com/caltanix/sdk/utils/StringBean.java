package com.caltanix.sdk.utils;

/** The SDK's texts: each field is filled from the string resource of its name (LanguageResourceUtils). */
public class StringBean {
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
    public String fp_count_down;
}
