/*
 * Runs the account flows. Each public request builds a base map with params(), adds its fields and
 * sends it through RequestHelper. A login reply goes to CGAccountGlobalPresenter.onLoginReply,
 * which either opens the mismatch window or comes back to onLoggedIn. onLoggedIn fills the shared
 * CGLoginSession through updateSession and updateBinds. Failures show a toast and are reported.
 * Every call to the game's listener goes through report, so it runs on the main thread and waits
 * while the user center is in the window stack.
 */
package com.caltanix.sdk.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.caltanix.sdk.CGCallback;
import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.account.views.ResetPasswordWindow;
import com.caltanix.sdk.account.views.WindowId;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.LanguageResourceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's account entry: the login windows and the account server's login, register, password
 * and bind requests. Every result also reaches the game through the one listener that it sets; a
 * result that comes while the user center is open waits until it closes.
 */
public class CGAccount {

    /** The account results, on the main thread; error is null on success. */
    public interface CGAccountListener {
        /**
         * On failure the session is null and the error is set. The mismatch window's continue
         * choice also reports the kept session here.
         */
        void onLoginCallback(CGLoginSession session, CGError error);

        void onLogoutCallback(CGError error);

        /**
         * accountType is whatever bind was given, so it can be null when bind was called with
         * null.
         */
        void onBindCallback(CGAccountType accountType, CGError error);

        /**
         * A successful register gets this call first and then onLoginCallback with the same
         * session.
         */
        void onRegisterCallback(CGLoginSession session, CGError error);

        void onChangePasswordCallback(CGError error);
    }

    /**
     * This and the two listeners below are called straight from the request callbacks in
     * CGAccountGlobalPresenter, not through report, so the user center never holds them.
     */
    public interface CountryCallingCodeListener {
        void onSuccess(List<CountryCallingCodeBean> list);

        void onError(CGError error);
    }

    public interface ResetMobilePasswordListener {
        void onSuccess(String data);

        void onError(CGError error);
    }

    public interface SendSmsCodeListener {
        void onSuccess(String data);

        void onError(CGError error);
    }

    /**
     * A call to the game's listener wrapped so that it can be queued. The listener is read only
     * when the call runs.
     */
    interface Result {
        void tell(CGAccountListener listener);
    }

    /** The server's code for a social account that another player has bound already. */
    public static final int SOCIAL_BOUND_TO_OTHER = 4104;

    /**
     * Built eagerly with the class, so every caller shares this one instance and its listener.
     */
    private static final CGAccount instance = new CGAccount();
    /**
     * Only one listener at a time: setting a new one replaces the old one, and while it is null,
     * reported results are dropped.
     */
    private CGAccountListener listener;

    public static CGAccount getInstance() {
        return instance;
    }

    public void setAccountListener(CGAccountListener listener) {
        this.listener = listener;
    }

    /**
     * True exactly when the session's fpid is non-empty. After logout the fpid is null, which
     * getUserId turns into "", so this answers false.
     */
    public boolean isUserLoggedIn() {
        return !TextUtils.isEmpty(ContextConstantUtils.getUserId());
    }

    /** Starts the login windows. */
    public void login() {
        // Clearing first leaves the main login window as the only window in the stack.
        WindowManager.getInstance().clearWindows();
        WindowManager.getInstance().showWindow(WindowId.MainLogin);
    }

    /** Guest: no data; email: email, password; mobile: mobile, csc, password; social: signs in first. */
    public void login(final CGAccountType accountType, Map<String, String> data) {
        // A null type is reported as a login error (2003) without any request.
        if (accountType == null) {
            onLoginError(CGAccountError.AccountTypeError());
            return;
        }
        // Social types sign in with the platform first. The profile arrives asynchronously and
        // only then is the server login sent, in loginSocialProfile.
        if (CGAccountType.Group.Social.equals(accountType.getGroup())) {
            CGDataControl.loginSocial(accountType.getSocialType(), new CGCallback() {
                @Override
                public void onSuccess(JSONObject profile) {
                    loginSocialProfile(accountType, profile);
                }

                @Override
                public void onError(CGError error) {
                    onLoginError(error);
                }
            });
            return;
        }
        Map<String, Object> params = params("login", accountType);
        // Guest (Express) logins send only the device id kept on this device. Email and mobile
        // need their data map, and any other type is rejected with 2003.
        if (CGAccountType.Express.equals(accountType)) {
            params.put("device_id", getDeviceId());
        } else if (!CGAccountType.Email.equals(accountType) && !CGAccountType.Mobile.equals(accountType)) {
            onLoginError(CGAccountError.AccountTypeError());
            return;
        } else if (data == null) {
            onLoginError(CGAccountError.CGErrorMissingParams());
            return;
        } else {
            // The caller's fields are copied in after the base params, so a data key such as
            // "method" would replace the base value.
            params.putAll(data);
        }
        sendLogin(params, accountType);
    }

    public void loginMobile(String mobile, String csc, String password) {
        Map<String, String> data = new HashMap<>();
        data.put("mobile", mobile);
        data.put("csc", csc);
        data.put("password", password);
        login(CGAccountType.Mobile, data);
    }

    /**
     * Package-private so that socialReLogin can log in again with a profile it kept, without
     * signing in to the platform again.
     */
    void loginSocialProfile(CGAccountType accountType, JSONObject profile) {
        Map<String, Object> params = params("login", accountType);
        putProfile(params, accountType, profile);
        sendLogin(params, accountType);
    }

    /**
     * Success does not log in directly: the presenter first checks whether the reply is for a
     * different player than the one playing.
     */
    private void sendLogin(Map<String, Object> params, final CGAccountType accountType) {
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                CGAccountGlobalPresenter.getInstance().onLoginReply(accountType, data);
            }

            @Override
            public void onErrorDataReceived(CGError error, JSONObject result) {
                onLoginError(error);
            }
        });
    }

    /** The reply of a login or register becomes the session; the windows close and the game is told. */
    void onLoggedIn(JSONObject data, boolean registered) {
        // The session is filled before the account status update and before the listeners, so both
        // see the new player. Marking the presenter active makes a later social login for another
        // player open the mismatch window.
        updateSession(data);
        CGRemoveAccountManager.getInstance().updateAccountStatus(data);
        CGAccountGlobalPresenter.getInstance().setActive(true);
        // Closing the windows lets the results held by the user center through first.
        WindowManager.getInstance().clearWindows();
        final CGLoginSession session = CGLoginSession.getInstance();
        // Both results are queued through report in this order, so the game hears about the
        // register before the login.
        if (registered) {
            report(new Result() {
                @Override
                public void tell(CGAccountListener listener) {
                    listener.onRegisterCallback(session, null);
                }
            });
        }
        report(new Result() {
            @Override
            public void tell(CGAccountListener listener) {
                listener.onLoginCallback(session, null);
            }
        });
    }

    /**
     * Shows the error text as a toast, then tells the game with a null session.
     */
    private void onLoginError(final CGError error) {
        showError(error);
        report(new Result() {
            @Override
            public void tell(CGAccountListener listener) {
                listener.onLoginCallback(null, error);
            }
        });
    }

    public void register(String email, String password) {
        // Email registration. The mobile form comes through
        // CGAccountGlobalPresenter.registerMobile with its own params.
        Map<String, Object> params = params("register", CGAccountType.Email);
        params.put("email", email);
        params.put("password", password);
        register(params);
    }

    /**
     * A successful register counts as a login, with registered set. It goes straight to
     * onLoggedIn, so no mismatch check applies to it.
     */
    void register(Map<String, Object> params) {
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                onLoggedIn(data, true);
            }

            @Override
            public void onErrorDataReceived(final CGError error, JSONObject result) {
                showError(error);
                report(new Result() {
                    @Override
                    public void tell(CGAccountListener listener) {
                        listener.onRegisterCallback(null, error);
                    }
                });
            }
        });
    }

    /** Asks the server to mail a new password; the reset window shows the outcome. */
    public void resetPassword(String email) {
        // The outcome goes only to ResetPasswordWindow's static handlers. The game's listener is
        // not told.
        Map<String, Object> params = params("reset_password", CGAccountType.Email);
        params.put("email", email);
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                // The email is read from the server's reply, not from the argument.
                ResetPasswordWindow.onResetPasswordPending(data.optString("email"));
            }

            @Override
            public void onErrorDataReceived(CGError error, JSONObject result) {
                ResetPasswordWindow.onResetPasswordError(error);
            }
        });
    }

    public void changePassword(String oldPassword, String newPassword) {
        // Without a logged-in user no request is sent, and the shared UserNotLoggedIn error is
        // reported.
        if (!isUserLoggedIn()) {
            onChangePasswordError(CGError.UserNotLoggedIn);
            return;
        }
        // The session's account type fills account_type. If the session has no type, params leaves
        // the key out.
        Map<String, Object> params = params("change_password", CGLoginSession.getInstance().getAccountType());
        params.put("fpid", ContextConstantUtils.getUserId());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                // Pops only the top window, and only if the stack is not empty.
                if (WindowManager.getInstance().getStackSize() > 0) {
                    WindowManager.getInstance().popWindow();
                }
                showText(LanguageResourceUtils.getStringBean().fp__account_password_changed);
                report(new Result() {
                    @Override
                    public void tell(CGAccountListener listener) {
                        listener.onChangePasswordCallback(null);
                    }
                });
            }

            @Override
            public void onErrorDataReceived(CGError error, JSONObject result) {
                onChangePasswordError(error);
            }
        });
    }

    private void onChangePasswordError(final CGError error) {
        showError(error);
        report(new Result() {
            @Override
            public void tell(CGAccountListener listener) {
                listener.onChangePasswordCallback(error);
            }
        });
    }

    /** Binds a social type to the logged-in account, signing in with the platform first. */
    public void bind(final CGAccountType accountType) {
        // Only social types bind here. A password-group type without data gets 2002 (missing
        // params), and null or any other type gets 2003. For example, bind(Email) reports 2002.
        if (accountType == null || !CGAccountType.Group.Social.equals(accountType.getGroup())) {
            boolean passwordType = accountType != null && CGAccountType.Group.Password.equals(accountType.getGroup());
            onBindError(accountType, passwordType ? CGAccountError.CGErrorMissingParams() : CGAccountError.AccountTypeError());
            return;
        }
        // The platform profile is kept for sendBind, so that a "bound to another player" reply can
        // offer to switch to that player.
        CGDataControl.loginSocial(accountType.getSocialType(), new CGCallback() {
            @Override
            public void onSuccess(JSONObject profile) {
                Map<String, Object> params = params("bind", accountType);
                putProfile(params, accountType, profile);
                sendBind(params, accountType, profile);
            }

            @Override
            public void onError(CGError error) {
                onBindError(accountType, error);
            }
        });
    }

    /** Email: email, password; mobile: mobile, csc, code, password. */
    public void bind(CGAccountType accountType, Map<String, String> data) {
        // Falls back to the social form when data is null or the type is not in the password
        // group. So Email with null data ends in 2002, and a social type's data map is ignored.
        if (data == null || accountType == null || !CGAccountType.Group.Password.equals(accountType.getGroup())) {
            bind(accountType);
            return;
        }
        Map<String, Object> params = params("bind", accountType);
        params.putAll(data);
        sendBind(params, accountType, null);
    }

    private void sendBind(Map<String, Object> params, final CGAccountType accountType, final JSONObject profile) {
        // Login is checked here, after any platform sign-in, so a social bind without a user signs
        // in first and only then fails.
        if (!isUserLoggedIn()) {
            onBindError(accountType, CGError.UserNotLoggedIn);
            return;
        }
        params.put("fpid", ContextConstantUtils.getUserId());
        RequestHelper.requestUrlErrorDataReceived(params, false, new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                // Refreshes the session's email, mobile number and bound types from the reply. The
                // presenter then returns the windows to the user center or closes them.
                updateBinds(data);
                CGAccountGlobalPresenter.getInstance().onBound();
                showText(LanguageResourceUtils.getStringBean().fp__account_bind_success);
                report(new Result() {
                    @Override
                    public void tell(CGAccountListener listener) {
                        listener.onBindCallback(accountType, null);
                    }
                });
            }

            @Override
            public void onErrorDataReceived(final CGError error, JSONObject result) {
                // Only social binds (profile set) with code 4104 open the switch window. That path
                // shows no error toast, but the game still gets the error. Password binds with
                // 4104 take the plain error path.
                if (profile != null && error.getErrCode() == SOCIAL_BOUND_TO_OTHER) {
                    CGAccountGlobalPresenter.getInstance().onBoundToOther(accountType, profile);
                    report(new Result() {
                        @Override
                        public void tell(CGAccountListener listener) {
                            listener.onBindCallback(accountType, error);
                        }
                    });
                } else {
                    onBindError(accountType, error);
                }
            }
        });
    }

    private void onBindError(final CGAccountType accountType, final CGError error) {
        showError(error);
        report(new Result() {
            @Override
            public void tell(CGAccountListener listener) {
                listener.onBindCallback(accountType, error);
            }
        });
    }

    /** Tells the game, or holds it while the user center is open. */
    void report(final Result result) {
        // runOrHold posts to the main thread. The listener is read at that point, not when report
        // was called.
        CGAccountGlobalPresenter.getInstance().runOrHold(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    result.tell(listener);
                }
            }
        });
    }

    /**
     * account_type takes getSocialType() for every type, password types included. A null type
     * leaves the key out, as for the country calling codes request.
     */
    static Map<String, Object> params(String method, CGAccountType accountType) {
        Map<String, Object> params = new HashMap<>();
        params.put("method", method);
        params.put("game_id", ContextConstantUtils.getGameId());
        params.put("os", "android");
        if (accountType != null) {
            params.put("account_type", accountType.getSocialType());
        }
        return params;
    }

    private static void putProfile(Map<String, Object> params, CGAccountType accountType, JSONObject profile) {
        params.put("social_type", accountType.getSocialType());
        // Joins platform and uid with a colon, e.g. platform P and uid 7 give "P:7". A missing uid
        // gives "P:" because optString falls back to "".
        params.put("platform_id", accountType.getSocialPlatform() + ":" + profile.optString("uid"));
        params.put("access_token", profile.optString("access_token"));
        params.put("platform_name", profile.optString("name"));
        params.put("platform_email", profile.optString("email"));
    }

    /** Fills the session from a login or register reply. */
    static void updateSession(JSONObject data) {
        // The session's fields are written directly. A later reply overwrites all of them, so
        // nothing from the previous player is kept.
        CGLoginSession session = CGLoginSession.getInstance();
        session.fpid = data.optString("fpid");
        session.accountType = CGAccountType.fromString(data.optString("account_type"));
        boolean social = session.accountType != null && CGAccountType.Group.Social.equals(session.accountType.getGroup());
        // Only a social session records a platform (the enum name) and a platform name; any other
        // type sets both to null.
        session.snsPlatform = social ? session.accountType.name() : null;
        session.snsName = social ? opt(data, "platform_name") : null;
        updateBinds(data);
    }

    /** The account's email, mobile number and bound types, from a login, register or bind reply. */
    private static void updateBinds(JSONObject data) {
        CGLoginSession session = CGLoginSession.getInstance();
        session.email = opt(data, "email");
        session.csc = opt(data, "csc");
        session.mobile = opt(data, "mobile");
        // Cleared before refilling, so types missing from the reply drop out. Without a bind_list
        // the list stays empty.
        session.socialBindList.clear();
        JSONArray bindList = data.optJSONArray("bind_list");
        for (int i = 0; bindList != null && i < bindList.length(); i++) {
            session.socialBindList.add(bindList.optString(i));
        }
    }

    private static String opt(JSONObject data, String key) {
        // A missing or JSON-null field becomes null, rather than optString's text for it.
        return data.isNull(key) ? null : data.optString(key);
    }

    private static String getDeviceId() {
        // The id is created once and stored in the private "cg_account" preferences, so later
        // guest logins on this install send the same id. apply writes it in the background.
        SharedPreferences preferences = ContextConstantUtils.getActiveContext().getSharedPreferences("cg_account", Context.MODE_PRIVATE);
        String deviceId = preferences.getString("device_id", null);
        if (deviceId == null) {
            deviceId = DeviceUtils.createUuid();
            preferences.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    static void showError(CGError error) {
        // Shows the localized text for the code, e.g. 2003 reads cg__error_2003, or the general
        // text when that resource is missing.
        showText(CGError.getLocalizedErrorMsg(error.getErrCode()));
    }

    private static void showText(String text) {
        Activity activity = ContextConstantUtils.getCurrentActivity();
        // With no current activity the text is silently not shown.
        if (activity != null) {
            WindowManager.getInstance().showToast(activity, text);
        }
    }
}
