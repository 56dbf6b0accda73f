/*
 * Shows the signed-in user's account center. The constructor finds the buttons, wires each to a
 * presenter or WindowManager action, and shows the optional buttons that CGDataControl or
 * presenter flags enable. It then calls reload. reload fills the ID and bound-account text from
 * the current session. It also chooses bind and change-password visibility by account type. reload
 * can run again on the same instance; it only shows the switch button and never hides it again.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGLoginSession;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class UserCenterWindow extends BaseWindow {
    private Button closeBtn;
    private Button bindBtn;
    private Button switchBtn;
    private Button changePasswordBtn;
    private Button supportBtn;
    private Button fanpageBtn;
    private TextView logoutClickable;
    private TextView fpidField;
    private TextView boundInfoField;

    public UserCenterWindow() {
        super(WindowId.UserCenter, "fp__account_user_center");

        final Activity activity = ContextConstantUtils.getCurrentActivity();

        // The views are kept in fields because reload, which runs after construction, updates them
        // again.
        closeBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_close_button"));
        bindBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_account_button"));
        switchBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));
        changePasswordBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_change_password_button"));
        supportBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_support_button"));
        fanpageBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_fanpage_button"));
        logoutClickable = view.findViewById(ResourceUtils.getId(activity, "fp__account_logout_clickable"));
        fpidField = view.findViewById(ResourceUtils.getId(activity, "fp__account_fpid"));
        boundInfoField = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_info"));

        closeBtn.setTransformationMethod(null);
        bindBtn.setTransformationMethod(null);
        switchBtn.setTransformationMethod(null);
        changePasswordBtn.setTransformationMethod(null);
        supportBtn.setTransformationMethod(null);
        fanpageBtn.setTransformationMethod(null);

        // The user center is reported closed before logout starts.
        logoutClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccountGlobalPresenter.getInstance().onCloseUserCenter();
                CGAccountGlobalPresenter.getInstance().logout();
            }
        });
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccountGlobalPresenter.getInstance().bind();
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the confirmation window instead of switching right away.
                WindowManager.getInstance().showSwitchAccount();
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showChangePassword();
            }
        });

        // Queued presenter jobs run first. Then the close is reported and the window is dismissed.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccountGlobalPresenter.getInstance().runJobsInQueue();
                CGAccountGlobalPresenter.getInstance().onCloseUserCenter();
                UserCenterWindow.this.dismiss();
            }
        });

        // The support button appears only when the support module's helpshift helper is enabled.
        // Otherwise it keeps its layout visibility and has no click handler.
        if (CGDataControl.isModuleHelperEnabled("support", "helpshift")) {
            supportBtn.setVisibility(View.VISIBLE);
            supportBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The support entry point is looked up by class and method name at run time.
                    // It is called with the arguments "helpshift" and "showConversation".
                    ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.support.CGSupport",
                            "openSupportMethod", new Class<?>[]{String.class, String.class}, "helpshift", "showConversation");
                }
            });
        }

        // Only this flag controls the logout link. reload does not change it.
        if (CGAccountGlobalPresenter.getInstance().isEnableLogoutInUserCenter()) {
            logoutClickable.setVisibility(View.VISIBLE);
        }

        if (CGAccountGlobalPresenter.getInstance().isEnableFanpage()){
            fanpageBtn.setVisibility(View.VISIBLE);
            fanpageBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The presenter's URL is opened with a generic view intent, so whatever app
                    // handles it opens the page.
                    Uri uri = Uri.parse(CGAccountGlobalPresenter.getInstance().getFanpageUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ContextConstantUtils.getCurrentActivity().startActivity(intent);
                }
            });
        }

        // Runs last, so the session text and visibility rules apply to views that are already
        // wired.
        reload();
    }

    /**
     * Re-reads the session on each call, so the text reflects the current login.
     */
    @Override
    public void reload() {
        CGAccountGlobalPresenter presenter = CGAccountGlobalPresenter.getInstance();
        CGLoginSession session = presenter.getSession();

        String str = LanguageResourceUtils.getStringBean().fp__account_usercenter_your_fpid;
        // Each {} in the localized text becomes the ID wrapped in braces. For example, "ID: {}"
        // with ID 1001 becomes "ID: {1001}".
        fpidField.setText(str.replace("{}", String.format("{%s}", session.getFpid())));

        // When bind is disabled, the bound info, bind button and change-password button are left
        // as the layout set them.
        if (CGAccountGlobalPresenter.getInstance().isEnableBindAccountInUserCenter()) {
            // 绑定文本内容判断
            CGAccountType accountType = session.getAccountType();
            // Express and Platform logins count as guests. They can bind an account but have no
            // password to change.
            if (accountType.equals(CGAccountType.Express) || accountType.equals(CGAccountType.Platform)) {
                boundInfoField.setText("(Guest)");
                bindBtn.setVisibility(View.VISIBLE);
                changePasswordBtn.setVisibility(View.GONE);
            } else if (accountType.equals(CGAccountType.Email)) {
                boundInfoField.setText("(" + session.getEmail() + ")");
                bindBtn.setVisibility(View.VISIBLE);
                if (presenter.isEnableChangePassword()) {
                    changePasswordBtn.setVisibility(View.VISIBLE);
                }
            } else if (accountType.equals(CGAccountType.Mobile)) {
                // The country code and number are joined with no separator. For example, 82 and
                // 1012345678 give "(+821012345678)".
                boundInfoField.setText("(+" + session.getCsc() + session.getMobile() + ")");
                bindBtn.setVisibility(View.VISIBLE);
                if (presenter.isEnableChangePassword()) {
                    changePasswordBtn.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other type is treated as social. It shows "platform:name" and falls back to
                // the email when the name is empty.
                String displayName = session.getSnsName();
                boundInfoField.setText("(" + accountType.getSocialPlatform() + ":" + (TextUtils.isEmpty(displayName) ? session.getEmail() : displayName) + ")");

                Set<CGAccountType> socialSet = new HashSet<>();
                List<String> loginTypeList = CGDataControl.getSocialTypeList();
                if (loginTypeList != null && loginTypeList.size() > 0) {
                    for (String loginType : loginTypeList) {
                        if (loginType.equals(CGAccountType.Facebook.name().toLowerCase(Locale.getDefault()))) {
                            socialSet.add(CGAccountType.Facebook);
                        } else if (loginType.equals(CGAccountType.Google.name().toLowerCase(Locale.getDefault()))) {
                            socialSet.add(CGAccountType.Google);
                        } else if (loginType.equals(CGAccountType.Naver.name().toLowerCase(Locale.getDefault()))) {
                            socialSet.add(CGAccountType.Naver);
                        } else if (loginType.equals(CGAccountType.Twitter.name().toLowerCase(Locale.getDefault()))) {
                            socialSet.add(CGAccountType.Twitter);
                        } else if (loginType.equals(CGAccountType.Huawei.name().toLowerCase(Locale.getDefault()))) {
                            socialSet.add(CGAccountType.Huawei);
                        }
                    }
                }
                // Social accounts also get the bind button. Change password is always hidden for
                // them.
                bindBtn.setVisibility(View.VISIBLE);
                changePasswordBtn.setVisibility(View.GONE);
            }
        }
        // Like logout, this only ever makes the button visible.
        if (CGAccountGlobalPresenter.getInstance().isEnableSwitchAccountInUserCenter()) {
            switchBtn.setVisibility(View.VISIBLE);
        }
        // Checked last, so it overrides any change-password visibility chosen above.
        if (!CGAccountGlobalPresenter.getInstance().showEmail) {
            changePasswordBtn.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
