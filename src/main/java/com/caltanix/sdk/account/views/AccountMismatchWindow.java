/*
 * Shows the account-mismatch prompt and passes the user's choice to the global account presenter:
 * one button reports continuing with the current account, the other reports cancelling.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.caltanix.sdk.utils.ResourceUtils;

public class AccountMismatchWindow extends BaseWindow {

    public AccountMismatchWindow() {
        // This layout name has a data-binding branch in BaseWindow, so the localized strings are
        // already bound when the buttons are looked up below.
        super(WindowId.AccountMismatch, "fp__account_account_mismatch");

        Activity activity = ContextConstantUtils.getCurrentActivity();
        Button continueButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_use_current_account_button"));
        Button cancelButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_switch_account_button"));

        // Clearing the transformation method shows the labels as written, without the button's
        // default all-caps styling.
        continueButton.setTransformationMethod(null);
        cancelButton.setTransformationMethod(null);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGAccountGlobalPresenter.getInstance().onAccountMismatchContinue();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGAccountGlobalPresenter.getInstance().onAccountMismatchCancel();
            }
        });
    }
}
