package com.caltanix.sdk.account.removal;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.CGAccountType;

import java.util.List;

/** The game's listener for the removal results, called on the main thread; cgError is null on success. */
public interface CGRemoveAccountDelegate {

    void onRequestAccountRemovalStatusCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int status, CGError cgError);

    void onRevokeAccountRemovalCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int status, CGError cgError);

    void onRequestValidSocialListCallback(List<CGAccountType> typeList, CGError cgError);

    void onVerifyUserIdentityCallback(CGBaseRemovalAccountInfo info, CGError cgError);

    void onRemoveAccountCallback(String fpid, CGAccountRemoveGeneralStatus generalStatus, int status, CGError cgError);
}
