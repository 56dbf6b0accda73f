package com.caltanix.sdk.account;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.account.bean.MobileLoginBean;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.account.views.WindowId;
import com.caltanix.sdk.account.views.WindowManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the account windows ask of the SDK: the session, the user center's switches from the
 * settings, the choices of the bound-account and mismatch windows, the mobile requests, and the
 * results held back while the user center is open.
 */
public class CGAccountGlobalPresenter {

    private static CGAccountGlobalPresenter instance;

    /** Whether email (binding it, changing its password) is offered; settings user_center.show_email. */
    public boolean showEmail = userCenter().optBoolean("show_email", true);
    /** A player is logged in and playing: a social login that gives another player asks first. */
    private boolean active;
    private final List<Runnable> jobs = new ArrayList<>();
    /** A social sign-in that another player has bound. */
    private CGAccountType boundType;
    private JSONObject boundProfile;
    /** A social login's reply for another player than the one logged in. */
    private JSONObject mismatchReply;

    public static synchronized CGAccountGlobalPresenter getInstance() {
        if (instance == null) {
            instance = new CGAccountGlobalPresenter();
        }
        return instance;
    }

    public CGLoginSession getSession() {
        return CGLoginSession.getInstance();
    }

    private static JSONObject userCenter() {
        JSONObject userCenter = CGDataControl.getSettings().optJSONObject("user_center");
        return userCenter != null ? userCenter : new JSONObject();
    }

    public boolean isEnableLogoutInUserCenter() {
        return userCenter().optBoolean("logout");
    }

    public boolean isEnableBindAccountInUserCenter() {
        return userCenter().optBoolean("bind");
    }

    public boolean isEnableSwitchAccountInUserCenter() {
        return userCenter().optBoolean("switch_account");
    }

    public boolean isEnableChangePassword() {
        return userCenter().optBoolean("change_password");
    }

    public boolean isEnableFanpage() {
        return userCenter().optBoolean("fanpage") && !getFanpageUrl().isEmpty();
    }

    public String getFanpageUrl() {
        return CGDataControl.getSettings().optString("fanpage_url");
    }

    void setActive(boolean active) {
        this.active = active;
    }

    /** The current session stops counting as the player to keep: the next login starts afresh. */
    public void deActive() {
        active = false;
    }

    /** Opens the bind window. */
    public void bind() {
        WindowManager.getInstance().showWindow(WindowId.BindAccount);
    }

    /** Ends the session: the windows close and the game is told. */
    public void logout() {
        CGLoginSession session = CGLoginSession.getInstance();
        session.fpid = null;
        session.accountType = null;
        session.email = null;
        session.csc = null;
        session.mobile = null;
        session.snsPlatform = null;
        session.snsName = null;
        session.socialBindList.clear();
        CGRemoveAccountManager.getInstance().logout();
        active = false;
        WindowManager.getInstance().clearWindows();
        CGAccount.getInstance().report(new CGAccount.Result() {
            @Override
            public void tell(CGAccount.CGAccountListener listener) {
                listener.onLogoutCallback(null);
            }
        });
    }

    /** On the main thread: runs the job, or holds it while the user center is open. */
    void runOrHold(final Runnable job) {
        WindowManager.getInstance().runInMain(new Runnable() {
            @Override
            public void run() {
                if (WindowManager.getInstance().isUserCenterInStack()) {
                    jobs.add(job);
                } else {
                    job.run();
                }
            }
        });
    }

    /** Tells the game the results held while the user center was open. */
    public void runJobsInQueue() {
        List<Runnable> held = new ArrayList<>(jobs);
        jobs.clear();
        for (Runnable job : held) {
            job.run();
        }
    }

    /** The user center is leaving (WindowManager calls it as it leaves the stack): nothing stays held. */
    public void onCloseUserCenter() {
        runJobsInQueue();
    }

    void onLoginReply(CGAccountType accountType, JSONObject data) {
        String fpid = ContextConstantUtils.getUserId();
        if (active && CGAccountType.Group.Social.equals(accountType.getGroup()) && !fpid.isEmpty()
                && !fpid.equals(data.optString("fpid"))) {
            mismatchReply = data;
            WindowManager.getInstance().showWindow(WindowId.AccountMismatch);
        } else {
            CGAccount.getInstance().onLoggedIn(data, false);
        }
    }

    /** Keeps the current session. */
    public void onAccountMismatchContinue() {
        mismatchReply = null;
        WindowManager.getInstance().clearWindows();
        final CGLoginSession session = CGLoginSession.getInstance();
        CGAccount.getInstance().report(new CGAccount.Result() {
            @Override
            public void tell(CGAccount.CGAccountListener listener) {
                listener.onLoginCallback(session, null);
            }
        });
    }

    /** Logs in as the player of the social login instead. */
    public void onAccountMismatchCancel() {
        JSONObject reply = mismatchReply;
        mismatchReply = null;
        if (reply != null) {
            CGAccount.getInstance().onLoggedIn(reply, false);
        }
    }

    /** After a bind the windows go back to the user center, or close when it is not open. */
    void onBound() {
        WindowManager windowManager = WindowManager.getInstance();
        if (windowManager.isUserCenterInStack()) {
            for (int i = windowManager.getStackSize(); i > 1; i--) {
                windowManager.popWindow();
            }
        } else {
            windowManager.clearWindows();
        }
    }

    /** Offers to play as the player whom the social account is bound to. */
    void onBoundToOther(CGAccountType accountType, JSONObject profile) {
        CGLoginSession session = CGLoginSession.getInstance();
        String ownPlatform = session.snsPlatform;
        String ownName = session.snsName;
        boundType = accountType;
        boundProfile = profile;
        // The window reads the bound player's names from the session as it is built, here on the
        // main thread (the server's reply comes there); then the session's own are back.
        session.snsPlatform = accountType.name();
        session.snsName = profile.optString("name");
        WindowManager.getInstance().showWindow(WindowId.SwitchToBoundAccount);
        session.snsPlatform = ownPlatform;
        session.snsName = ownName;
    }

    /** Stays with the current player, back on the bind window. */
    public void onSwitchToSocialLoginCancel() {
        boundType = null;
        boundProfile = null;
        WindowManager.getInstance().popWindow();
    }

    /** Logs in as the player whom the social account is bound to. */
    public void socialReLogin() {
        if (boundType == null) {
            return;
        }
        CGAccountType accountType = boundType;
        JSONObject profile = boundProfile;
        boundType = null;
        boundProfile = null;
        active = false;
        CGAccount.getInstance().loginSocialProfile(accountType, profile);
    }

    public void countryCallingCodeOnListener(final CGAccount.CountryCallingCodeListener listener) {
        RequestHelper.requestUrlErrorDataReceived(CGAccount.params("get_country_calling_codes", null), false,
                new RequestHelper.OnRequestListenerErrorDataReceived() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        List<CountryCallingCodeBean> list = new ArrayList<>();
                        JSONArray array = data.optJSONArray("list");
                        for (int i = 0; array != null && i < array.length(); i++) {
                            CountryCallingCodeBean bean = new CountryCallingCodeBean();
                            bean.csc = array.optJSONObject(i).optString("csc");
                            bean.country_name = array.optJSONObject(i).optString("country_name");
                            list.add(bean);
                        }
                        listener.onSuccess(list);
                    }

                    @Override
                    public void onErrorDataReceived(CGError error, JSONObject result) {
                        listener.onError(error);
                    }
                });
    }

    /** type "1" for a password reset, "0" to register or bind. */
    public void sendSmsCodeOnListener(String mobile, String csc, String type, final CGAccount.SendSmsCodeListener listener) {
        Map<String, Object> params = CGAccount.params("send_sms_code", CGAccountType.Mobile);
        params.put("mobile", mobile);
        params.put("csc", csc);
        params.put("type", type);
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                listener.onSuccess(data.toString());
            }

            @Override
            public void onErrorDataReceived(CGError error, JSONObject result) {
                listener.onError(error);
            }
        });
    }

    public void resetMobilePasswordOnLinstener(MobileLoginBean bean, final CGAccount.ResetMobilePasswordListener listener) {
        Map<String, Object> params = CGAccount.params("reset_password", CGAccountType.Mobile);
        params.putAll(mobileData(bean));
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                listener.onSuccess(data.toString());
            }

            @Override
            public void onErrorDataReceived(CGError error, JSONObject result) {
                listener.onError(error);
            }
        });
    }

    public void registerMobile(MobileLoginBean bean) {
        Map<String, Object> params = CGAccount.params("register", CGAccountType.Mobile);
        params.putAll(mobileData(bean));
        CGAccount.getInstance().register(params);
    }

    public void bindMobile(MobileLoginBean bean) {
        CGAccount.getInstance().bind(CGAccountType.Mobile, mobileData(bean));
    }

    private static Map<String, String> mobileData(MobileLoginBean bean) {
        Map<String, String> data = new HashMap<>();
        data.put("mobile", bean.mobile);
        data.put("csc", bean.csc);
        data.put("code", bean.code);
        data.put("password", bean.password);
        return data;
    }
}
