/*
 * Builds the phone-number login screen inside the layout that the base window inflated. The
 * constructor looks up and styles the views, attaches the click handlers, and then asks the
 * presenter for the country calling code list. Three places share two fields: the list callback,
 * the popup picker and the login click all use the fetched list and the selected entry in bean.
 * Login is refused until bean holds a non-empty csc. The register and reset-password links only
 * open other windows through WindowManager.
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
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.List;

public class MobileLoginWindow extends BaseWindow {


    /**
     * Passwords shorter than this are rejected before any request is sent: "abc12" (5 chars) shows
     * the min-length toast, and "abc123" passes.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    private TextView countryCallingCode;
    /**
     * Stays null until the calling code request succeeds. Until then, taps on the country code
     * label do nothing.
     */
    List<CountryCallingCodeBean> list;
    /**
     * The country entry used for login. It is set to the first list entry when the list loads, or
     * to whichever row the user picks in the popup.
     */
    private CountryCallingCodeBean bean = null;

    public MobileLoginWindow() {
        super(WindowId.MobileLogin, "fp__account_mobile_login");
        Activity activity = ContextConstantUtils.getCurrentActivity();

        EditText mobileField = view.findViewById(ResourceUtils.getId(activity, "fp__account_mobile_field"));
        EditText passwordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        Button loginButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_mobile_login_button"));
        TextView registerTV = view.findViewById(ResourceUtils.getId(activity, "fp__account_register_tv"));
        TextView resetPasswordTV = view.findViewById(ResourceUtils.getId(activity, "fp__account_reset_password_tv"));
        countryCallingCode = view.findViewById(ResourceUtils.getId(activity, "fp__account_country_calling_code"));

        TextView login_title=view.findViewById(ResourceUtils.getId(activity, "login_title"));
        login_title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Medium.ttf"));
        // Clearing the transformation method shows the button label exactly as set, instead of
        // transformed (for example upper-cased) by the theme.
        loginButton.setTransformationMethod(null);
        mobileField.setText("");
        passwordField.setText("");
        mobileField.requestFocus();
        int iconSize = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_button_icon_size"));
        registerTV.setText(LanguageResourceUtils.getStringBean().fp__account_register);
        resetPasswordTV.setText(LanguageResourceUtils.getStringBean().fp__account_reset_password);
        WindowDecorate.decorateViewDrawable(passwordField, iconSize, iconSize, "fp__account_lock");
        WindowDecorate.decorButtonStyle(loginButton, 10.0f);
        WindowDecorate.decorViewText(registerTV);
        WindowDecorate.decorViewText(resetPasswordTV);
        countryCallingCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard covers taps that come before the asynchronous list has arrived.
                if (list!=null){
                    showPopuList(activity,list);
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mobileField.getText().toString();
                String password = passwordField.getText().toString();
                // The country check comes first because both isMobile and loginMobile below need
                // fields of bean.
                if (bean==null||bean.csc.isEmpty()){
                    WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_country_code);
                    return;
                }
                // The mobile number is checked against the selected country's name before the
                // password length. An invalid number therefore shows the invalid-mobile toast even
                // if the password is also too short.
                if (!TextUtils.isEmpty(mobile)&&WindowManager.getInstance().isMobile(mobile, bean.country_name)){
                    if (password.length() < MIN_PASSWORD_LEN) {
                        WindowManager.getInstance().showToast(activity, LanguageResourceUtils.getStringBean().fp__account_error_min_password_len);
                        return;
                    }

                    // mobile login
                    CGAccount.getInstance().loginMobile(mobile,bean.csc,password);
                }else {
                    WindowManager.getInstance().showToast(activity,LanguageResourceUtils.getStringBean().fp__account_error_invalid_mobile);
                    return;
                }

            }
        });

        resetPasswordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.ResetPasswordMobile);
            }
        });

        registerTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.RegisterMobile);
            }
        });

        // Runs after all listeners are attached. The result arrives later and fills list and bean,
        // so login stays blocked until it does.
        getCallingCode(activity);
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * On success, stores the list and preselects its first entry, labelling the view "name+csc".
     * For an entry with country_name "X" and csc "1", the label is "X+1". An empty list is stored
     * but leaves bean null, so login keeps showing the invalid country code toast. On failure,
     * shows the localized error toast.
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

    public void showPopuList(Activity activity, List<CountryCallingCodeBean> list){
        ListView listView = new ListView(activity);
        listView.setBackground(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity,"fp__account_window_bg")));
        listView.setAdapter(new CountryCallingCodeAdapter(list, activity));
        // The popup is 300 by 300 pixels, is focusable, and wraps the list of countries.
        final PopupWindow popupWindow = new PopupWindow(listView, 300, 300, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i indexes the list passed in. That list is the same field the click handler
                // passes, so the adapter rows and the selection stay aligned.
                CountryCallingCodeBean dataBean = list.get(i);
                bean=dataBean;
                countryCallingCode.setText(dataBean.country_name+"+"+dataBean.csc);
                popupWindow.dismiss();
            }
        });

        // The picker is anchored just below the country code label.
        popupWindow.showAsDropDown(countryCallingCode);

    }
}
