/*
 * Handles email registration. The constructor finds the email, password and confirmation fields
 * and the register button in the inflated layout, styles them, and attaches one click handler.
 * That handler checks email format, then password length, then confirmation match. The first
 * failure shows a short toast and returns; only a fully valid form reaches CGAccount.register.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class RegisterWindow extends BaseWindow {


    /**
     * The password must be at least 6 characters. "12345" is rejected and "123456" is accepted.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    public RegisterWindow() {
        super(WindowId.Register, "fp__account_register");
        Activity activity = ContextConstantUtils.getCurrentActivity();

        EditText emailField = view.findViewById(ResourceUtils.getId(activity, "fp__account_email_field"));
        EditText passwordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        EditText confirmPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_confirm_password_field"));
        Button registerButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_register_button"));

        TextView title = view.findViewById(ResourceUtils.getId(activity, "register_email"));
        title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Medium.ttf"));

        registerButton.setTransformationMethod(null);
        emailField.setText("");
        emailField.requestFocus();
        passwordField.setText("");
        confirmPasswordField.setText("");
        int iconSize = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_button_icon_size"));
        WindowDecorate.decorateViewDrawable(emailField, iconSize, iconSize, "fp__account_user");
        WindowDecorate.decorateViewDrawable(confirmPasswordField, iconSize, iconSize, "fp__account_lock");
        WindowDecorate.decorateViewDrawable(passwordField, iconSize, iconSize, "fp__account_lock");
        WindowDecorate.decorButtonStyle(registerButton, 10.0f);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                if (email.isEmpty() || ! Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // runOnUiThread runs the toast at once when called from the UI thread, where
                    // click handlers already execute.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_email,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    return;
                }

                if (password.length() < MIN_PASSWORD_LEN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_min_password_len,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    return;
                }

                // The comparison is exact and case-sensitive. With a password of at least 6
                // characters, an empty confirmation can never match and is rejected.
                if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_password_not_match,
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    return;
                }

                // register
                CGAccount.getInstance().register(email, password);
            }
        });
    }

    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }
}
