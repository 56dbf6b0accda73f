package com.caltanix.sdk.account.bean;

/**
 * What a mobile window sends: the number, its calling code, the SMS code and the password.
 */
public class MobileLoginBean {
    public String code;
    public String mobile;
    public String password;
    public String csc;
}
