package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.account.CGAccountType;

/** The verified account that verifyUserIdentity hands to the game; the game adds the email and passes it to removeAccount. */
public abstract class CGBaseRemovalAccountInfo {

    private String fpid;
    private String region;
    private CGAccountType accountType;
    private String email;

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(CGAccountType accountType) {
        this.accountType = accountType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
