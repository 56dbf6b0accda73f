/*
 * Shows the email login form and links to the password reset window. The constructor looks up the
 * fields, button and reset link on the inherited view, and applies the localized link text, a
 * Roboto font and icon decorations. It then clears and focuses the inputs. A login click checks
 * the email format, then the password length, and shows a toast for the first failure. If both
 * pass, it sends the email and password to CGAccount as an Email login. Tapping the reset link
 * asks WindowManager to show the ResetPassword window. The user may close this window.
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
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class EmailLoginWindow extends BaseWindow {

    public EmailLoginWindow() {
        super(WindowId.EmailLogin, "fp__account_email_login");

        final Activity activity = ContextConstantUtils.getCurrentActivity();
        final EditText emailField = view.findViewById(ResourceUtils.getId(activity, "fp__account_email_field"));
        final EditText passwordField = view.findViewById(ResourceUtils.getId(activity, "fp__account_password_field"));
        final Button loginButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_email_login_button"));
        final TextView forgotPassword = view.findViewById(ResourceUtils.getId(activity, "fp__account_reset_password_clickable"));
        forgotPassword.setText(LanguageResourceUtils.getStringBean().fp__account_forgot_your_password);
        TextView loginEmail = view.findViewById(ResourceUtils.getId(activity, "login_email"));
        // The font is loaded from the app's assets on each construction, so the file must exist at
        // this path, or createFromAsset throws.
        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Medium.ttf");
        loginEmail.setTypeface(typeface);

        // Clearing the transformation method removes any transformation the button's theme applies
        // to its label, such as all caps.
        loginButton.setTransformationMethod(null);
        emailField.setText("");
        passwordField.setText("");
        emailField.requestFocus();

        // The pixel size comes from a dimension resource, so the icons scale with screen density.
        // The same size is used for both width and height.
        int size = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_button_icon_size"));

        // decorate input field
        WindowDecorate.decorateViewDrawable(emailField, size, size, "fp__account_user");
        // Each field gets an icon drawable, found by resource name, at the computed square size.
        WindowDecorate.decorateViewDrawable(passwordField, size, size, "fp__account_lock");
        // decorate button
        WindowDecorate.decorButtonStyle(loginButton, 10f);
        // decorate text
        WindowDecorate.decorViewText(forgotPassword);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();


                // The email check comes first. With a bad email and a short password, only the
                // invalid-email toast appears.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_email, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // A password of five characters, such as "abc12", is rejected; six or more pass.
                // The password's content is not checked here.
                if (password.length() < MIN_PASSWORD_LEN) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_min_password_len, Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // This is the same key layout that the bind window sends, but here it goes to
                // login instead of bind.
                Map<String, String> data = new HashMap<>();
                data.put("email", email);
                data.put("password", password);
                CGAccount.getInstance().login(CGAccountType.Email, data);
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset window is shown through the WindowManager singleton, and the handler
                // itself does nothing more to this window.
                WindowManager.getInstance().showWindow(WindowId.ResetPassword);
            }
        });

    }


    /**
     * Returning true lets the user dismiss the login window. How the dismissal is done is left to
     * BaseWindow.
     */
    @Override
    protected boolean canBeClosedByUser() {
        return true;
    }

    /**
     * This is the minimum password length for login, checked on the client before any request is
     * made.
     */
    private static final int MIN_PASSWORD_LEN = 6;
}
