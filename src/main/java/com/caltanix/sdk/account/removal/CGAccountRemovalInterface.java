package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.account.CGAccountType;

import java.util.List;

/** The game's calls for removing the logged-in account; each result reaches the delegate. */
public interface CGAccountRemovalInterface {

    void setRemoveAccountDelegate(CGRemoveAccountDelegate delegate);

    void requestAccountRemovalStatus();

    void revokeAccountRemoval();

    void requestAvailableSocialList(List<CGAccountType> appAccountTypeList);

    void verifyUserIdentity(CGRemovalAccountVerifyData data);

    void removeAccount(CGBaseRemovalAccountInfo baseRemovalAccountInfo);
}
