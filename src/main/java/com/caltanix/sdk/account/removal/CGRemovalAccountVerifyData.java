/*
 * Holds the game's verification request in immutable fields and renders it as a JSON string for
 * the identity check.
 */
package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.account.CGAccountType;

import org.json.JSONException;
import org.json.JSONObject;

/** What the game asks verifyUserIdentity to check: the account type to verify with, and the region. */
public class CGRemovalAccountVerifyData {

    private final CGAccountType accountType;
    private final String region;

    public CGRemovalAccountVerifyData(CGAccountType accountType, String region) {
        this.accountType = accountType;
        this.region = region;
    }

    public CGAccountType getAccountType() {
        return accountType;
    }

    public String getRegion() {
        return region;
    }

    public String toJsonString() {
        try {
            // putOpt leaves out a null type or region, and the type is written as its enum name;
            // for example, Email with no region gives {"accountType":"Email"}.
            return new JSONObject().putOpt("accountType", accountType).putOpt("region", region).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
