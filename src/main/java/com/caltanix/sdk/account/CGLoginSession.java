package com.caltanix.sdk.account;

import java.util.ArrayList;
import java.util.List;

/** The logged-in account, as the account server's login and bind replies give it. */
public class CGLoginSession {

    private static final CGLoginSession INSTANCE = new CGLoginSession();

    String fpid;
    CGAccountType accountType;
    String email;
    String csc;
    String mobile;
    String snsPlatform;
    String snsName;
    /** The bind names (CGAccountType.fromAccountType) of the types bound to the account. */
    final List<String> socialBindList = new ArrayList<>();

    public static CGLoginSession getInstance() {
        return INSTANCE;
    }

    public String getFpid() {
        return fpid;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public String getEmail() {
        return email;
    }

    public String getCsc() {
        return csc;
    }

    public String getMobile() {
        return mobile;
    }

    public String getSnsPlatform() {
        return snsPlatform;
    }

    public String getSnsName() {
        return snsName;
    }

    public List<String> getSocialBindList() {
        return socialBindList;
    }
}
