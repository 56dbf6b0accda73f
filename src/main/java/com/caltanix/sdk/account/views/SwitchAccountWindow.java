/*
 * Asks the user to confirm switching accounts. Cancel steps back to the previous window. Confirm
 * closes the user center, deactivates the presenter, clears all windows and then starts a new
 * login, in that order.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.caltanix.sdk.utils.ResourceUtils;

public class SwitchAccountWindow extends BaseWindow {
    public SwitchAccountWindow() {
        super(WindowId.SwitchAccount, "fp__account_switch_account");
        final Activity activity = ContextConstantUtils.getCurrentActivity();
        Button cancelBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_cancel_button"));
        Button switchBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));
        // Without a transformation method, both labels show as written.
        cancelBtn.setTransformationMethod(null);
        switchBtn.setTransformationMethod(null);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchAccountWindow.this.back();
            }
        });
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user center is closed and the window stack emptied before login() runs. This
                // way the login flow does not start with stale account windows still open.
                CGAccountGlobalPresenter.getInstance().onCloseUserCenter();
                CGAccountGlobalPresenter.getInstance().deActive();
                WindowManager.getInstance().clearWindows();
                CGAccount.getInstance().login();
            }
        });
    }
}
