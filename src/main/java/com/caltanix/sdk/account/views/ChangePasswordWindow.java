/*
 * Shows a form for changing the account password. It reads the old password, the new one and a
 * repeated new one. The constructor clears all three fields and masks the old-password field. The
 * click handler rejects the input, with one toast, if any field is empty, if any field is shorter
 * than MIN_PASSWORD_LEN, or if the repeat differs from the new password, checking in that order.
 * Only when all checks pass does it call CGAccount.changePassword with the old and new values.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class ChangePasswordWindow extends BaseWindow {

    public ChangePasswordWindow() {
        super(WindowId.ChangePassword, "fp__account_change_password");
        final Activity activity = ContextConstantUtils.getCurrentActivity();

        final EditText oldPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_old_password_field"));
        final EditText newPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_new_password_field"));
        final EditText confirmNewPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_re_enter_new_password_field"));
        Button updateButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_change_password_button"));

        // Only the old-password field gets masking set here; the other two fields keep whatever
        // input type their layout gives them.
        oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        oldPasswordField.setText("");
        newPasswordField.setText("");
        confirmNewPasswordField.setText("");
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmNewPassword = confirmNewPasswordField.getText().toString();

                // Empty fields get the same minimum-length message as short ones, so the user sees
                // one message for both cases.
                if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmNewPassword.isEmpty()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_min_password_len, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The length rule also covers the old password, so an old password under six
                // characters is refused here and never sent.
                if (oldPassword.length() < MIN_PASSWORD_LEN || newPassword.length() < MIN_PASSWORD_LEN || confirmNewPassword.length() < MIN_PASSWORD_LEN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_min_password_len, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Equality is checked only after both lengths pass. A repeat such as "secret1"
                // against a new password of "secret2" gets the not-match message.
                if (confirmNewPassword.isEmpty() || !confirmNewPassword.equals(newPassword)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_password_not_match, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The repeated value is not sent; only the old and new passwords go to CGAccount.
                CGAccount.getInstance().changePassword(oldPassword, newPassword);
            }
        });
    }


    /**
     * This is the same six-character minimum that the other account windows in this package
     * define.
     */
    private static final int MIN_PASSWORD_LEN = 6;
}
