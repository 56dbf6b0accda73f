/*
 * Drives the account-removal flow for the logged-in user: querying removal status, listing which
 * social logins can prove identity, verifying identity, submitting a removal request with an
 * email, and revoking a pending removal. Each public operation first checks login, then builds a
 * parameter map whose "method" entry selects the server action and sends it through RequestHelper.
 * Server status codes are persisted with updateAccountStatus, and every outcome, success or
 * failure, is reported through reportToRum and handed to the delegate on the main thread. The
 * persisted general status gates the calls: revokeAccountRemoval needs Removing and removeAccount
 * needs Normal. The expected order is requestAvailableSocialList, then verifyUserIdentity, then
 * removeAccount with the info that verification produced.
 */
package com.caltanix.sdk.account.removal.global;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Patterns;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountError;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGLoginSession;
import com.caltanix.sdk.account.RequestHelper;
import com.caltanix.sdk.account.removal.CGAccountRemovalInterface;
import com.caltanix.sdk.account.removal.CGAccountRemoveGeneralStatus;
import com.caltanix.sdk.account.removal.CGBaseRemovalAccountInfo;
import com.caltanix.sdk.account.removal.CGRemovalAccountVerifyData;
import com.caltanix.sdk.account.removal.CGRemoveAccountDelegate;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CGRemoveAccountManager implements CGAccountRemovalInterface {

    /**
     * Key used both in the server response JSON and in local storage, so updateAccountStatus can
     * copy the value across unchanged.
     */
    public static final String REMOVE_STATUS_CODE = "remove_status_code";
    /**
     * The general status code, mapped to CGAccountRemoveGeneralStatus by getStatusFromInt;
     * revokeAccountRemoval and removeAccount read it back from local storage to decide whether
     * they may proceed.
     */
    public static final String REMOVE_STATUS_CODE_GENERAL = "remove_status_code_general";
    private static final String LOG_TAG = "DeleteAccountManager";
    /**
     * Parameter and profile keys whose values are replaced with "***" in the copies that
     * maskCredentials builds for logging.
     */
    private static final String[] CREDENTIAL_KEYS = {"access_token", "access_token_secret", "auth_code"};
    /**
     * Bound to the main looper, so every delegate callback posted through runInMain runs on the UI
     * thread regardless of which thread the network result arrived on.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    private CGRemoveAccountDelegate delegate;
    /**
     * Filled by requestAvailableSocialList and read by verifyUserIdentity. It starts as an empty
     * list and logout sets it to null; verifyUserIdentity treats both states as "no social
     * verification available".
     */
    private List<CGAccountType> mAvailableSocialList = new ArrayList<>();

    /**
     * Always posts rather than running inline, so the runnable runs on a later loop iteration even
     * when the caller is already on the main thread.
     */
    public static void runInMain(Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    private CGRemoveAccountManager() {
    }

    /**
     * The instance comes from the nested holder class, so it is created on first call under the
     * JVM's class-initialization locking.
     */
    public static CGRemoveAccountManager getInstance() {
        return SingleTon.instance;
    }

    @Override
    public void setRemoveAccountDelegate(CGRemoveAccountDelegate delegate) {
        this.delegate = delegate;
    }

    public CGRemoveAccountDelegate getDelegate() {
        return delegate;
    }

    /**
     * optInt yields 0 when a key is missing or not numeric, so a response without these keys
     * stores 0 rather than the -99 sentinel. For example, {"remove_status_code":3} stores 3 and 0.
     */
    public void updateAccountStatus(JSONObject result_json) {
        int removeStatusCode = result_json.optInt(REMOVE_STATUS_CODE);
        int removeStatusCodeGeneral = result_json.optInt(REMOVE_STATUS_CODE_GENERAL);

        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE, removeStatusCode);
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, removeStatusCodeGeneral);
    }

    /**
     * Dropping the cached list makes a later Express verification pass the "no social list" check
     * until requestAvailableSocialList runs again.
     */
    public void logout() {
        mAvailableSocialList = null;

        clearAccountStatus();
    }

    /**
     * -99 is the same sentinel the error callbacks report. Because the keys now exist, later
     * retrieveInt calls return -99 instead of their default of 2.
     */
    public void clearAccountStatus() {
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE, -99);
        LocalStorageUtils.save(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, -99);
    }


    /**
     * The log is at debug level by default. When an error is given, it switches to error level,
     * appends the error JSON and attaches the error code. eventParams is attached only when it is
     * non-empty.
     */
    private void reportToRum(String msg, String eventParams, CGError error) {
        String rumMsg = "[RemoveAccount-QA] " + msg;
        CGLog.LogLevel level = CGLog.LogLevel.d;

        CGNormalReportLog.Builder builder = new CGNormalReportLog.Builder(LOG_TAG, CGNormalReportLog.ACCOUNT_MODULE).logType(CGLog.LogType.rum);
        if (error != null) {
            rumMsg += ", error:" + error.toJsonString();
            level = CGLog.LogLevel.e;
            builder.errorCode(error.getErrCode());
        }
        if (!TextUtils.isEmpty(eventParams)) {
            builder.eventParams(eventParams);
        }

        builder.logLevel(level).logs(rumMsg);
        LogUtil.terminal(builder.build());
    }

    /**
     * Works on a copy so the live request map, still needed for the request, keeps the real
     * values. Only keys that are present are masked: {access_token=abc, game_id=7} becomes
     * {access_token=***, game_id=7}. HashMap.toString gives no fixed key order.
     */
    private static String maskCredentials(Map<String, Object> params) {
        Map<String, Object> copy = new HashMap<>(params);
        for (String key : CREDENTIAL_KEYS) {
            if (copy.containsKey(key)) {
                copy.put(key, "***");
            }
        }
        return copy.toString();
    }

    /**
     * Parsing the serialized text produces an independent object, so the profile later passed to
     * checkSnsToken keeps its real token. It returns "null" for null input and "{}" if re-parsing
     * fails.
     */
    private static String maskCredentials(JSONObject json) {
        if (json == null) {
            return "null";
        }
        try {
            JSONObject copy = new JSONObject(json.toString());
            for (String key : CREDENTIAL_KEYS) {
                if (copy.has(key)) {
                    copy.put(key, "***");
                }
            }
            return copy.toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * The delegate is checked before posting and again inside the runnable because it may be
     * replaced or cleared by setRemoveAccountDelegate before the post runs.
     */
    private void onRequestAccountRemovalStatusCallback(final String fpid, final CGAccountRemoveGeneralStatus accountRemoveGeneralStatus, final int accountRemoveStatus, final CGError cgError) {
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onRequestAccountRemovalStatusCallback(fpid, accountRemoveGeneralStatus, accountRemoveStatus, cgError);
                    }
                }
            });
        }
    }

    @Override
    public void requestAccountRemovalStatus() {
        reportToRum("getAccountDeleteStatus: start request", null, null);
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError cgError = CGError.UserNotLoggedIn;
            reportToRum("getAccountDeleteStatus error:" + cgError.toJsonString(), null, cgError);
            onRequestAccountRemovalStatusCallback(ContextConstantUtils.getUserId(),
                    CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }

        final CGLoginSession currentSession = CGLoginSession.getInstance();
        CGAccountType accountType = currentSession.getAccountType();
        final String fpidTemp = currentSession.getFpid();
        final Map<String, Object> params = new HashMap<>();
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("fpid", fpidTemp);
        params.put("method", "get_account_info");

        // Only accounts whose type belongs to the Social group add social_type. The platform "fb"
        // is translated to "fb-business", and other platform names are sent as is.
        if (accountType != null && CGAccountType.Group.Social.equals(accountType.getGroup())) {
            String socialType = accountType.getSocialPlatform();
            // Facebook is sent as "fb-business"
            params.put("social_type", socialType.equals("fb") ? "fb-business" : socialType);
            // The SNS display name is optional and is sent as platform_name only when non-empty.
            String sns_name = currentSession.getSnsName();
            if (!TextUtils.isEmpty(sns_name)) {
                params.put("platform_name", sns_name);
            }
        }

        RequestHelper.requestUrlErrorDataReceived(params, false,
                new RequestHelper.OnRequestListenerErrorDataReceived() {
                    @Override
                    public void onSuccess(JSONObject result_json) {
                        reportToRum("getAccountDeleteStatus:" + result_json, params.toString(), null);

                        // The raw codes are read for the callback while updateAccountStatus
                        // persists the same values. The general code is converted to the enum, and
                        // the detailed code is passed through as an int.
                        int accountRemoveStatus = result_json.optInt(REMOVE_STATUS_CODE);
                        int accountRemoveStatusGeneral = result_json.optInt(REMOVE_STATUS_CODE_GENERAL);
                        updateAccountStatus(result_json);

                        CGAccountRemoveGeneralStatus status = CGAccountRemoveGeneralStatus.getStatusFromInt(accountRemoveStatusGeneral);
                        onRequestAccountRemovalStatusCallback(fpidTemp, status, accountRemoveStatus, null);
                    }

                    @Override
                    public void onErrorDataReceived(CGError cgError, JSONObject result_json) {
                        // A failed status query leaves the stored codes untouched and reports
                        // Unknown and -99 with the server's error.
                        reportToRum("getAccountDeleteStatus error:" + cgError.toJsonString(), params.toString(), cgError);
                        onRequestAccountRemovalStatusCallback(fpidTemp, CGAccountRemoveGeneralStatus.Unknown
                                , -99, cgError);
                    }

                });
    }


    /**
     * Unlike the other callback helpers, this one posts without first checking the delegate. The
     * null check inside the runnable still prevents a call on a missing delegate.
     */
    private void onRevokeAccountRemovalCallback(final String fpid,
                                                final CGAccountRemoveGeneralStatus accountRemoveGeneralStatus, final int accountRemoveStatus,
                                                final CGError cgError) {
        runInMain(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onRevokeAccountRemovalCallback(fpid, accountRemoveGeneralStatus, accountRemoveStatus, cgError);
                }
            }
        });
    }


    @Override
    public void revokeAccountRemoval() {
        reportToRum("recoverUserAccount: start request", null, null);
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError cgError = CGError.UserNotLoggedIn;
            reportToRum("recoverUserAccount error:" + cgError.toJsonString(), null, cgError);
            onRevokeAccountRemovalCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }
        
        // Uses the locally cached status from an earlier status, remove or revoke response, not a
        // fresh server query. If the key was never stored, the default 2 is used.
        int removeStatusGeneral = LocalStorageUtils.retrieveInt(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, 2);
        // Any status other than Removing, including the -99 written by clearAccountStatus, is
        // rejected with CurrentAccountStatus before any request is sent.
        if (!CGAccountRemoveGeneralStatus.Removing.equals(CGAccountRemoveGeneralStatus.getStatusFromInt(removeStatusGeneral))) {
            CGError cgError = CGAccountError.CurrentAccountStatus();
            reportToRum("recoverUserAccount error:" + cgError.toJsonString(), null, cgError);
            onRevokeAccountRemovalCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }

        final String fpidTemp = CGLoginSession.getInstance().getFpid();
        final Map<String, Object> params = new HashMap<>();
        params.put("method", "cancelRemove");
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("fpid", fpidTemp);
        params.put("os", "android");


        RequestHelper.requestUrlErrorDataReceived(params, false,
                new RequestHelper.OnRequestListenerErrorDataReceived() {
                    @Override
                    public void onSuccess(JSONObject result_json) {
                        // The new codes are stored, so a successful revoke changes the gate that
                        // removeAccount checks next.
                        reportToRum("recoverUserAccount:" + result_json, params.toString(), null);
                        int accountRemoveStatus = result_json.optInt(CGRemoveAccountManager.REMOVE_STATUS_CODE);
                        int accountRemoveStatusGeneral = result_json.optInt(CGRemoveAccountManager.REMOVE_STATUS_CODE_GENERAL);
                        updateAccountStatus(result_json);
                        CGAccountRemoveGeneralStatus status =
                                CGAccountRemoveGeneralStatus.getStatusFromInt(accountRemoveStatusGeneral);
                        onRevokeAccountRemovalCallback(fpidTemp, status,
                                accountRemoveStatus, null);
                    }

                    @Override
                    public void onErrorDataReceived(CGError cgError, JSONObject result_json) {
                        reportToRum("recoverUserAccount error:" + cgError.toJsonString(), params.toString(), cgError);

                        // An error response may still carry status codes, so they are stored when
                        // a body is present, keeping the local gate in line with the server.
                        if (result_json != null) {
                            updateAccountStatus(result_json);
                        }
                        // The error path reports the current user id from ContextConstantUtils
                        // rather than the captured session fpid.
                        onRevokeAccountRemovalCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
                    }

                });
    }


    private void onRequestValidSocialListCallback(final List<CGAccountType> typeList,
                                                  final CGError cgError) {
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onRequestValidSocialListCallback(typeList, cgError);
                    }
                }
            });
        }
    }

    @Override
    public void requestAvailableSocialList(final List<CGAccountType> appAccountTypeList) {
        reportToRum("requestAvailableSocialList start Request :" + appAccountTypeList, null, null);
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError cgError = CGError.UserNotLoggedIn;
            reportToRum("requestAvailableSocialList error:" + cgError.toJsonString(), null, cgError);
            onRequestValidSocialListCallback(null, cgError);
            return;
        }

        // A null or empty input fails with CGAccountTypeListIsNull, and mAvailableSocialList keeps
        // its previous value.
        if (appAccountTypeList == null || appAccountTypeList.size() == 0) {
            CGError cgError = CGAccountError.CGAccountTypeListIsNull();
            reportToRum("requestAvailableSocialList error:" + cgError.toJsonString(), null, cgError);
            onRequestValidSocialListCallback(null, cgError);
            return;
        }

        // The caller's list is copied so that retainAll, which relies on CGAccountType equality,
        // does not change it.
        List<CGAccountType> resultList = new ArrayList<>(appAccountTypeList);
        List<CGAccountType> typeList = stringListToCGAccountTypeList(CGDataControl.getVerifiableSocialTypeList());

        resultList.retainAll(typeList);
        if (resultList.size() == 0) {
            CGError cgError = CGAccountError.UnmatchedSocialType();
            reportToRum("requestAvailableSocialList error:" + cgError.toJsonString(), null, cgError);
            onRequestValidSocialListCallback(null, cgError);
            return;
        }

        // The second filter keeps only the types the user has actually bound to this account.
        List<CGAccountType> socialTypeList = stringListToCGAccountTypeList(CGDataControl.getSocialBindList());
        resultList.retainAll(socialTypeList);

        // This cache is what verifyUserIdentity consults. A later call replaces it only after all
        // checks pass.
        mAvailableSocialList = resultList;
        reportToRum("requestAvailableSocialList resultList:" + resultList, null, null);
        onRequestValidSocialListCallback(resultList, null);
    }

    /**
     * Converts server type names to CGAccountType, silently skipping empty strings and names that
     * fromString does not recognize. Null or empty input yields an empty list, so the following
     * retainAll removes everything.
     */
    private List<CGAccountType> stringListToCGAccountTypeList(List<String> stringList) {
        List<CGAccountType> typeList = new ArrayList<>();

        if (stringList == null || stringList.size() == 0) {
            return typeList;
        }

        for (String tmp : stringList) {
            if (TextUtils.isEmpty(tmp)) {
                continue;
            }
            CGAccountType add = CGAccountType.fromString(tmp);
            if (add != null) {
                typeList.add(add);
            }
        }
        return typeList;
    }

    private void onVerifyUserIdentityCallback(final CGBaseRemovalAccountInfo cgBaseRemovalAccountInfo, final CGError cgError) {
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onVerifyUserIdentityCallback(cgBaseRemovalAccountInfo, cgError);
                    }
                }
            });
        }
    }

    @Override
    public void verifyUserIdentity(final CGRemovalAccountVerifyData data) {
        
        // The null check comes before the first log line because that line calls
        // data.toJsonString.
        if (data == null) {
            CGError error = CGAccountError.CGErrorMissingParams();
            reportToRum("verifyUserIdentity error:" + error.toJsonString(), null, error);
            onVerifyUserIdentityCallback(null, error);
            return;
        }
        reportToRum("verifyUserIdentity start request,accountType is " + data.toJsonString(), null, null);
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError cgError = CGError.UserNotLoggedIn;
            reportToRum("verifyUserIdentity error:" + cgError.toJsonString(), null, cgError);
            onVerifyUserIdentityCallback(null, cgError);
            return;
        }
        
        if (data.getAccountType() == null) {
            CGError cgError = CGAccountError.AccountTypeError();
            reportToRum("verifyUserIdentity accountType is null", null, cgError);
            onVerifyUserIdentityCallback(null, cgError);
            return;
        }
        
        // Express is accepted only when no social login is available. Any non-empty cached list
        // forces social verification and rejects Express with AccountTypeError.
        if (CGAccountType.Express.equals(data.getAccountType())) {
            
            if (mAvailableSocialList != null && mAvailableSocialList.size() > 0) {
                CGError cgError = CGAccountError.AccountTypeError();
                reportToRum("verifyUserIdentity-AccountType is Express but " +
                        "mAvailableSocialList is not null", null, cgError);
                onVerifyUserIdentityCallback(null, cgError);
                return;
            }

            
            reportToRum("verifyUserIdentity accountType is Express", null, null);

            // No server call is made for Express. The fpid is the local user id, so it always
            // passes removeAccount's fpid comparison.
            CGGlobalRemovalAccountInfo removalAccountInfo = new CGGlobalRemovalAccountInfo();
            removalAccountInfo.setFpid(ContextConstantUtils.getUserId());
            removalAccountInfo.setRegion(data.getRegion());
            removalAccountInfo.setAccountType(data.getAccountType());
            onVerifyUserIdentityCallback(removalAccountInfo, null);
            return;
        }
        
        // The requested type must be in the list cached by requestAvailableSocialList. If that
        // call was skipped or followed by logout, every social type fails here.
        if (mAvailableSocialList != null && mAvailableSocialList.contains(data.getAccountType())) {
            CGDataControl.loginSocial(data.getAccountType().getSocialType().toLowerCase(), new CGCallback() {
                @Override
                public void onSuccess(JSONObject userProfile) {
                    // The profile is logged masked, but the unmasked object is passed on because
                    // checkSnsToken must send the real token.
                    reportToRum("verifyUserIdentity loginSocial, userProfile:" + maskCredentials(userProfile), null, null);
                    checkSnsToken(data, userProfile);
                }

                @Override
                public void onError(CGError cgError) {
                    reportToRum("verifyUserIdentity loginSocial fail,CGError:" + cgError.toJsonString(), null, cgError);
                    onVerifyUserIdentityCallback(null, cgError);
                }
            });
        } else {
            CGError cgError = CGAccountError.AccountTypeError();
            reportToRum("verifyUserIdentity mAvailableSocialList cannot contains " + data.getAccountType(), null, cgError);
            onVerifyUserIdentityCallback(null, cgError);
        }
    }

    /**
     * Sends the fresh social token to the server with method checkSnsToken so it can return the
     * fpid bound to that social identity. platform_id joins platform and uid: platform "fb" with
     * uid "123" gives "fb:123". A missing access_token or uid is sent as an empty string, because
     * optString defaults to "".
     */
    private void checkSnsToken(final CGRemovalAccountVerifyData cgRemovalAccountVerifyData, JSONObject user_profile) {

        final String accessToken = user_profile.optString("access_token");
        final String uid = user_profile.optString("uid");

        final Map<String, Object> params = new HashMap<>();
        params.put("method", "checkSnsToken");
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("access_token", accessToken);
        params.put("platform_id", String.format("%s:%s",
                cgRemovalAccountVerifyData.getAccountType().getSocialPlatform(), uid));
        params.put("os", "android");

        // These fields are optional and added only when the profile contains them. The profile's
        // email and name keys are sent as platform_email and platform_name.
        if (user_profile.has("access_token_secret"))
            params.put("access_token_secret", user_profile.optString("access_token_secret"));
        if (user_profile.has("auth_code"))
            params.put("auth_code", user_profile.optString("auth_code"));
        if (user_profile.has("player_id"))
            params.put("player_id", user_profile.optString("player_id"));
        if (user_profile.has("email"))
            params.put("platform_email", user_profile.optString("email"));
        if (user_profile.has("name"))
            params.put("platform_name", user_profile.optString("name"));
        RequestHelper.requestUrlErrorDataReceived(params, false,
                new RequestHelper.OnRequestListenerErrorDataReceived() {
                    @Override
                    public void onSuccess(JSONObject result_json) {
                        // The request parameters contain the token, so only the masked copy is
                        // logged.
                        reportToRum("checkSnsToken:" + result_json, maskCredentials(params), null);
                        String fpidTemp = result_json.optString("fpid");
                        CGError cgError = null;
                        CGGlobalRemovalAccountInfo removalAccountInfo = null;
                        // Verification succeeds only when the server maps the token to the user
                        // currently logged in. A social account bound to another fpid yields
                        // AccountTypeError with an explanatory extra and no info object.
                        if (ContextConstantUtils.getUserId().equals(fpidTemp)) {
                            removalAccountInfo = new CGGlobalRemovalAccountInfo();
                            removalAccountInfo.setFpid(result_json.optString("fpid"));
                            removalAccountInfo.setRegion(cgRemovalAccountVerifyData.getRegion());
                            removalAccountInfo.setAccountType(cgRemovalAccountVerifyData.getAccountType());
                        } else {
                            cgError = CGAccountError.AccountTypeError();
                            cgError.setExtra("Login fpid is different from the current fpid");
                        }
                        onVerifyUserIdentityCallback(removalAccountInfo, cgError);
                    }

                    @Override
                    public void onErrorDataReceived(CGError cgError, JSONObject result_json) {
                        reportToRum("checkSnsToken error:" + cgError.toJsonString(), maskCredentials(params), cgError);
                        onVerifyUserIdentityCallback(null, cgError);
                    }
                });
    }

    /**
     * Delivers the removal result on the main thread. As in the other helpers, the delegate is
     * checked both before posting and when the runnable runs.
     */
    private void onRemoveAccountCallback(final String fpid, final CGAccountRemoveGeneralStatus accountRemoveGeneralStatus,
                                         final int accountRemoveStatus, final CGError cgError) {
        if (delegate != null) {
            runInMain(new Runnable() {
                @Override
                public void run() {
                    if (delegate != null) {
                        delegate.onRemoveAccountCallback(fpid, accountRemoveGeneralStatus, accountRemoveStatus, cgError);
                    }
                }
            });
        }
    }

    @Override
    public void removeAccount(final CGBaseRemovalAccountInfo baseRemovalAccountInfo) {

        reportToRum("RemoveAccount start request", null, null);
        if (!CGAccount.getInstance().isUserLoggedIn()) {
            CGError cgError = CGError.UserNotLoggedIn;
            reportToRum("RemoveAccount error:" + cgError.toJsonString(), null, cgError);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }

        if (baseRemovalAccountInfo == null) {
            CGError cgError = CGAccountError.CGErrorMissingParams();
            reportToRum("RemoveAccount error:" + cgError.toJsonString(), null, cgError);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }
        // The default 2 applies only when no status was ever stored. A status written by an
        // earlier response or by clearAccountStatus is compared as stored.
        int removeStatusGeneral = LocalStorageUtils.retrieveInt(ContextConstantUtils.getActiveContext(), REMOVE_STATUS_CODE_GENERAL, 2);
        // Info whose fpid differs from the current user, such as a result from a different login,
        // fails as WrongProcess along with any non-Normal status.
        if (!ContextConstantUtils.getUserId().equals(baseRemovalAccountInfo.getFpid())
                || !CGAccountRemoveGeneralStatus.Normal.equals(CGAccountRemoveGeneralStatus.getStatusFromInt(removeStatusGeneral))) {
            CGError cgError = CGAccountError.WrongProcess();
            reportToRum("RemoveAccount error:" + cgError.toJsonString(), null, cgError);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }
        
        String mail = baseRemovalAccountInfo.getEmail();
        if (TextUtils.isEmpty(mail)) {
            CGError cgError = CGAccountError.EmailIsNull();
            reportToRum("RemoveAccount error:" + cgError.toJsonString(), null, cgError);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }
        // Uses Android's built-in email pattern, so a value such as "a@b" without a domain suffix
        // is rejected with EmailFormatIncorrect.
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            CGError cgError = CGAccountError.EmailFormatIncorrect();
            reportToRum("RemoveAccount error:" + cgError.toJsonString(), null, cgError);
            onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
            return;
        }

        final Map<String, Object> params = new HashMap<>();
        params.put("method", "removeUser");
        params.put("game_id", ContextConstantUtils.getGameId());
        // The request always uses the current user id, not the fpid held in the info object; the
        // two are already known to be equal.
        params.put("fpid", ContextConstantUtils.getUserId());
        params.put("os", "android");
        params.put("email", mail);

        CGAccountType accountType = baseRemovalAccountInfo.getAccountType();
        // The same Social-group rule as the status request applies, with "fb" sent as
        // "fb-business". Express accounts send no social_type.
        if (accountType != null && CGAccountType.Group.Social.equals(accountType.getGroup())) {
            String socialType = accountType.getSocialPlatform();
            params.put("social_type", socialType.equals("fb") ? "fb-business" : socialType);
        }

        RequestHelper.requestUrlErrorDataReceived(params, false,
                new RequestHelper.OnRequestListenerErrorDataReceived() {
                    @Override
                    public void onSuccess(JSONObject result_json) {
                        reportToRum("RemoveAccount:" + result_json, params.toString(), null);
                        int accountRemoveStatus = result_json.optInt(CGRemoveAccountManager.REMOVE_STATUS_CODE);
                        int accountRemoveStatusGeneral = result_json.optInt(CGRemoveAccountManager.REMOVE_STATUS_CODE_GENERAL);
                        // Storing the new codes updates the local gate, so a repeated
                        // removeAccount fails as WrongProcess if the status is no longer Normal,
                        // and revokeAccountRemoval can proceed once the stored status is Removing.
                        updateAccountStatus(result_json);
                        CGAccountRemoveGeneralStatus status =
                                CGAccountRemoveGeneralStatus.getStatusFromInt(accountRemoveStatusGeneral);
                        // The success callback reports the fpid returned by the server, while
                        // every failure path reports the local user id.
                        onRemoveAccountCallback(result_json.optString("fpid"), status,
                                accountRemoveStatus, null);
                    }

                    @Override
                    public void onErrorDataReceived(CGError cgError, JSONObject result_json) {
                        reportToRum("RemoveAccount error:" + cgError.toJsonString(), params.toString(), cgError);
                        // Status codes in an error body are still persisted, as in
                        // revokeAccountRemoval.
                        if (result_json != null) {
                            updateAccountStatus(result_json);
                        }
                        onRemoveAccountCallback(ContextConstantUtils.getUserId(), CGAccountRemoveGeneralStatus.Unknown, -99, cgError);
                    }
                });
    }

    /**
     * Holder class: the instance is built when getInstance first touches this class.
     */
    private static class SingleTon {
        private static final CGRemoveAccountManager instance = new CGRemoveAccountManager();
    }
}
