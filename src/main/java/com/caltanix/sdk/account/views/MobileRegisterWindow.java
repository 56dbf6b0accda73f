/*
 * Serves three flows from one layout, chosen by windowId: mobile password reset, binding an
 * account to a mobile number, and otherwise mobile registration. Setup follows a fixed order:
 * fetch the calling codes and preselect the first, let the user change country, then send an SMS
 * code, which starts a countdown on the verify button. On submit, the form is validated and handed
 * to the presenter call for the flow. The click handlers, the list callback and the countdown
 * runnable share the fields list, bean, mCountdown and getVerifyCodeBtn. If there is no current
 * activity, the constructor returns before wiring anything, leaving the view without handlers.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.caltanix.sdk.account.adapter.CountryCallingCodeAdapter;
import com.caltanix.sdk.account.bean.CountryCallingCodeBean;
import com.caltanix.sdk.account.bean.MobileLoginBean;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.List;

public class MobileRegisterWindow extends BaseWindow {

    private static final int MIN_PASSWORD_LEN = 6;

    private Button getVerifyCodeBtn;
    private  TextView countryCallingCode;
    private List<CountryCallingCodeBean> list;
    /**
     * Seconds left before a new SMS code may be requested. Each tap on the verify button resets it
     * to 60, and the countdown runnable counts it down.
     */
    private int mCountdown = 60; // seconds
    /**
     * The selected country entry. It supplies csc for the SMS and submit requests, and
     * country_name for mobile validation.
     */
    private CountryCallingCodeBean bean=null;


    public MobileRegisterWindow(WindowId windowId) {
        super(windowId, "fp__account_register_mobile");
        Activity activity = ContextConstantUtils.getCurrentActivity();
        if (activity==null){
            return;
        }

        EditText mobileField = view.findViewById(ResourceUtils.getId(activity, "fp__account_mobile_field"));
        EditText codeField = view.findViewById(ResourceUtils.getId(activity, "fp__account_code_field"));
        EditText passwordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        EditText confirmPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_confirm_password_field"));
        Button registerButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_register_button"));
        getVerifyCodeBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_verify_code_button"));
        countryCallingCode = view.findViewById(ResourceUtils.getId(activity, "fp__account_country_calling_code"));
        TextView title = view.findViewById(ResourceUtils.getId(activity, "register_mobile"));
        title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Medium.ttf"));
        registerButton.setTransformationMethod(null);
        mobileField.setText("");
        mobileField.requestFocus();
        codeField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        int iconSize = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_button_icon_size"));
        WindowDecorate.decorateViewDrawable(codeField, iconSize, iconSize, "fp__account_lock");
        WindowDecorate.decorateViewDrawable(confirmPasswordField, iconSize, iconSize, "fp__account_lock");
        WindowDecorate.decorateViewDrawable(passwordField, iconSize, iconSize, "fp__account_lock");
        WindowDecorate.decorButtonStyle(registerButton, 10.0f);
        WindowDecorate.decorButtonStyle(getVerifyCodeBtn, 10.0f);
        // Picks the title and button text by flow, using the same branch order as the submit
        // dispatch below. Any windowId that is neither reset nor bind gets the registration texts.
        if (windowId.equals(WindowId.ResetPasswordMobile)){
            title.setText(LanguageResourceUtils.getStringBean().fp__account_reset_password);
            registerButton.setText(LanguageResourceUtils.getStringBean().fp__account_reset_password);
        }else if (windowId.equals(WindowId.BindAccountWithMobile)){
            title.setText(LanguageResourceUtils.getStringBean().dd__account_bind_mobile);
            registerButton.setText(LanguageResourceUtils.getStringBean().dd__account_bind_mobile);
        }else {
            title.setText(LanguageResourceUtils.getStringBean().cg__account_mainlogin_register_by_mobile);
            registerButton.setText(LanguageResourceUtils.getStringBean().fp__account_register);
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileField.getText().toString();
                String verifyCode = codeField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                // The checks run in a fixed order: country, mobile, code present, password length,
                // confirmation match. The first failure shows its toast and stops. Example:
                // password "secret" with confirmation "secreT" passes every check up to the last
                // and shows the not-match toast.
                if (bean==null||bean.csc.isEmpty()){
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_country_code);
                    return;
                }
                if (TextUtils.isEmpty(mobile)||!WindowManager.getInstance().isMobile(mobile,bean.country_name)){
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_mobile);
                    return;
                }

                if (TextUtils.isEmpty(verifyCode)){
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_verify_code_hint);
                    return;
                }

                if (password.length() < MIN_PASSWORD_LEN) {
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_min_password_len);
                    return;
                }

                if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_password_not_match);
                    return;
                }


                // One bean carries code, mobile, password and csc for all three flows.
                MobileLoginBean mobileBean = new MobileLoginBean();
                mobileBean.code = verifyCode;
                mobileBean.mobile = mobile;
                mobileBean.password = password;
                mobileBean.csc = bean.csc;

                // Only the reset flow attaches a result listener here. On success it toasts and
                // calls clearWindows. The bind and register calls pass no listener.
                if (windowId.equals(WindowId.ResetPasswordMobile)){
                    CGAccountGlobalPresenter.getInstance().resetMobilePasswordOnLinstener(mobileBean, new CGAccount.ResetMobilePasswordListener() {
                        @Override
                        public void onSuccess(String data) {
                            WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_reset_password_success);
                            WindowManager.getInstance().clearWindows();
                        }

                        @Override
                        public void onError(CGError error) {
                            WindowManager.getInstance().showToast(ContextConstantUtils.getCurrentActivity(), CGError.getLocalizedErrorMsg(error.getErrCode()));
                        }
                    });
                }else if (windowId.equals(WindowId.BindAccountWithMobile)){
                    CGAccountGlobalPresenter.getInstance().bindMobile(mobileBean);
                }else {
                    CGAccountGlobalPresenter.getInstance().registerMobile(mobileBean);
                }


            }
        });

        getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileField.getText().toString();
                // The reset happens before validation, so even a rejected tap restores the full 60
                // seconds.
                mCountdown = 60;
                if (bean==null||TextUtils.isEmpty(bean.csc)){
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_country_code);
                    return;
                }
                if (TextUtils.isEmpty(mobile)||!WindowManager.getInstance().isMobile(mobile,bean.country_name)){
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_mobile);
                    return;
                }
                // Disabling the button before sending blocks repeat requests. It is re-enabled
                // only by onError, or by the runnable when the countdown reaches zero.
                getVerifyCodeBtn.setEnabled(false);
                // The third argument is "1" for the reset flow and "0" for both bind and register.
                CGAccountGlobalPresenter.getInstance().sendSmsCodeOnListener(mobile,bean.csc,windowId.equals(WindowId.ResetPasswordMobile)?"1":"0", new CGAccount.SendSmsCodeListener() {
                    @Override
                    public void onSuccess(String data) {
                        // A zero delay starts the countdown on the main thread immediately.
                        WindowManager.getInstance().runInMainDelayed(0,runnable);
                    }

                    @Override
                    public void onError(CGError error) {
                        WindowManager.getInstance().showToast(ContextConstantUtils.getCurrentActivity(), CGError.getLocalizedErrorMsg(error.getErrCode()));
                        getVerifyCodeBtn.setEnabled(true);
                    }
                });

            }
        });

        countryCallingCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list!=null){
                    showPopuList(activity,list);
                }
            }
        });
        getCallingCode(activity);

    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * Mirrors the login window: on success it stores the list and preselects entry 0 with its
     * "name+csc" label. An empty list leaves bean null, so both buttons show the invalid country
     * code toast.
     */
    public void getCallingCode(Activity activity) {
        CGAccountGlobalPresenter.getInstance().countryCallingCodeOnListener(new CGAccount.CountryCallingCodeListener() {
            @Override
            public void onSuccess(List<CountryCallingCodeBean> dataBeans) {
                list=dataBeans;
                if (list!=null&&list.size()>0){
                    bean=list.get(0);
                    countryCallingCode.setText(list.get(0).country_name+"+"+list.get(0).csc);
                }
            }

            @Override
            public void onError(CGError error) {
                WindowManager.getInstance().showToast(ContextConstantUtils.getCurrentActivity(), CGError.getLocalizedErrorMsg(error.getErrCode()));
            }
        });
    }

    /**
     * Shows a focusable 300 by 300 pixel popup listing the countries below the label. Picking row
     * i replaces bean and the label, then closes the popup.
     */
    public void showPopuList(Activity activity, List<CountryCallingCodeBean> list){
        ListView listView = new ListView(activity);
        listView.setBackground(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity,"fp__account_window_bg")));
        listView.setAdapter(new CountryCallingCodeAdapter(list, activity));
        final PopupWindow popupWindow = new PopupWindow(listView, 300, 300, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                bean=list.get(i);
                countryCallingCode.setText(bean.country_name+"+"+bean.csc);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(countryCallingCode);

    }

    /**
     * Each run with mCountdown above 0 reschedules itself one second later, decrements, and shows
     * the remaining seconds while keeping the button disabled. From 60, the first run shows
     * "(59S)", and the sixtieth run shows "(0S)". One second after that, the else branch restores
     * the "get verification code" label and re-enables the button.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mCountdown > 0) {
                WindowManager.getInstance().runInMainDelayed(1000, this);
                mCountdown --;
                // The count is formatted through %s and appended after the localized countdown
                // text.
                getVerifyCodeBtn.setText(String.format(LanguageResourceUtils.getStringBean().fp_count_down + "(%sS)", mCountdown));
                getVerifyCodeBtn.setEnabled(false);
            } else {
                getVerifyCodeBtn.setText(LanguageResourceUtils.getStringBean().cg__account_mainlogin_get_verification_code);
                getVerifyCodeBtn.setEnabled(true);
            }
        }
    };
}
