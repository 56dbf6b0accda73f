/*
 * Offers a choice when the current login has a bound social account. The session's platform and
 * name are put into the placeholders of the alert text and the bound-account button. One button
 * cancels the social switch and the other re-logs in with the bound account, both through
 * CGAccountGlobalPresenter.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.caltanix.sdk.account.CGLoginSession;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.regex.Matcher;

public class SwitchToBoundAccountWindow extends BaseWindow {
    public SwitchToBoundAccountWindow() {
        super(WindowId.SwitchToBoundAccount, "fp__account_switch_to_bound_account");
        final Activity activity = ContextConstantUtils.getCurrentActivity();

        TextView boundTv = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_switch_alert"));
        Button playNormalAccountBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_quick_play_anyway_button"));
        Button playBoundAccountBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_bound_play_with_bound_account_button"));
        playNormalAccountBtn.setTransformationMethod(null);
        playBoundAccountBtn.setTransformationMethod(null);

        CGLoginSession session = CGAccountGlobalPresenter.getInstance().getSession();
        // Quoted, so that a name or platform holding $ or \ goes into the text as it is written.
        String snsPlatform = Matcher.quoteReplacement(session.getSnsPlatform());
        String snsName = Matcher.quoteReplacement(session.getSnsName());
        // Each replaceFirst fills the next {} in order: platform, then name, then platform again.
        // For example, "Log in with {} as {}? {} linked" becomes "Log in with Facebook as player1?
        // Facebook linked". If there are fewer than three placeholders, the extra calls change
        // nothing.
        String str = boundTv.getText().toString().replaceFirst("\\{\\}", snsPlatform).replaceFirst("\\{\\}", snsName).replaceFirst("\\{\\}", snsPlatform);
        boundTv.setText(str);
        // Unlike the alert text, every {} in the button label becomes the platform name.
        String bindBtnStr = playBoundAccountBtn.getText().toString().replaceAll("\\{\\}", snsPlatform);
        playBoundAccountBtn.setText(bindBtnStr);

        playNormalAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the current normal account and cancels the switch to the social login.
                CGAccountGlobalPresenter.getInstance().onSwitchToSocialLoginCancel();
            }
        });
        playBoundAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CGAccountGlobalPresenter.getInstance().socialReLogin();
            }
        });
    }
}
