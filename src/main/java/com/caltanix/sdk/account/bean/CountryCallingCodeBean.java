package com.caltanix.sdk.account.bean;

/**
 * A country that a mobile number can belong to: its calling code (csc, e.g. "1") and its region
 * code (country_name, e.g. "US").
 */
public class CountryCallingCodeBean {
    public String csc;
    public String country_name;
}
