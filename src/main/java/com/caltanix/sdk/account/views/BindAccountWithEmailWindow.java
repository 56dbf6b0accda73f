/*
 * Shows a form for binding an email and password to the current account, built on the inherited
 * view. The constructor looks up the three input fields and the button by resource name, clears
 * them and focuses the email field. On a click, the handler checks the email format, then the
 * password length, then that the confirmation matches. Only the first failing check shows a toast,
 * and nothing is sent. When all three pass, the email and password go to CGAccount as an Email
 * bind request.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class BindAccountWithEmailWindow extends BaseWindow {
    /**
     * Passwords must have at least this many characters. For example, "abc12" (5) is rejected and
     * "abc123" (6) is accepted.
     */
    private static final int MIN_PASSWORD_LEN = 6;

    public BindAccountWithEmailWindow() {
        super(WindowId.BindAccountWithEmail, "fp__account_bind_account_with_email");
        // The activity is captured once here and reused by the click handler for toasts and
        // runOnUiThread, so every toast goes to the activity that was current when the window was
        // built.
        final Activity activity = ContextConstantUtils.getCurrentActivity();

        final EditText emailField = view.findViewById(ResourceUtils.getId(activity, "fp__account_email_field"));
        final EditText passwordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        final EditText confirmPasswordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_confirm_password_field"));
        Button bindEmailButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_with_email_button"));

        // Clearing the fields means text left from an earlier use of this layout is not shown
        // again.
        emailField.setText("");
        passwordField.setText("");
        confirmPasswordField.setText("");
        emailField.requestFocus();

        bindEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_email, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                if (password.length() < MIN_PASSWORD_LEN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_min_password_len, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Requiring an exact match with the first field catches typing mistakes, because
                // the password is entered twice.
                if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_password_not_match, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // The keys "email" and "password" are the only data passed along with
                // CGAccountType.Email to bind.
                Map<String, String> data = new HashMap<>();
                data.put("email", email);
                data.put("password", password);
                CGAccount.getInstance().bind(CGAccountType.Email, data);
            }
        });
    }
}
