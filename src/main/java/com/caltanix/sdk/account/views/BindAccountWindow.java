/*
 * Shows the bind-account popup: the user's ID, an optional switch-account button, an optional link
 * to bind an email, and one button for each social account type that can still be bound. reload()
 * rebuilds all of this from the current login session and CGDataControl's lists, and runs both at
 * construction and on every show. Social types appear as full-width labelled buttons when fewer
 * than three are offered, and as a row of small icons otherwise. Each button carries its type name
 * as a tag, which both prevents duplicates and tells the click handler which type to bind.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.CGLoginSession;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BindAccountWindow extends BaseWindow {

    /**
     * Container for the full-width labelled buttons; only one of this and mSmallLy is visible at a
     * time.
     */
    private LinearLayout mLargeLy;
    /**
     * Container for the icon-only buttons used when three or more types are offered.
     */
    private LinearLayout mSmallLy;
    private ImageButton switchAccountButton;
    private TextView fpidText;
    private TextView bindEmailClickable;

    public BindAccountWindow() {
        super(WindowId.BindAccount, "dd__account_bind");

        Activity activity = ContextConstantUtils.getCurrentActivity();

        mLargeLy = view.findViewById(ResourceUtils.getId(activity, "dd__account_bind_large_ly"));
        mSmallLy = view.findViewById(ResourceUtils.getId(activity, "dd__account_bind_small_ly"));
        switchAccountButton = view.findViewById(ResourceUtils.getId(activity, "fp__account_switch_account_button"));
        fpidText = view.findViewById(ResourceUtils.getId(activity, "fp__account_fpid"));
        bindEmailClickable = view.findViewById(ResourceUtils.getId(activity, "fp__account_bind_email_clickable"));

        switchAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.SwitchAccount);
            }
        });

        bindEmailClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.BindAccountWithEmail);
            }
        });

        // The base constructor's loadContent() ran before these fields were looked up, so the
        // content is filled here rather than there.
        reload();
    }

    public void reload() {
        // Both containers are emptied first, so repeated reloads rebuild the buttons instead of
        // adding duplicates.
        mLargeLy.removeAllViews();
        mSmallLy.removeAllViews();

        CGLoginSession session = CGAccountGlobalPresenter.getInstance().getSession();
        String fpidString = LanguageResourceUtils.getStringBean().fp__account_usercenter_your_fpid;
        // The placeholder is replaced by the ID wrapped in braces: a template "ID: {}" with ID
        // 12345 becomes "ID: {12345}".
        fpidString = fpidString.replace("{}", String.format(Locale.getDefault(), "{%s}", session.getFpid()));
        fpidText.setText(fpidString);

        // Switch-account is hidden whenever the user center is already on the window stack.
        if (WindowManager.getInstance().isUserCenterInStack()) {
            switchAccountButton.setVisibility(View.GONE);
        } else {
            switchAccountButton.setVisibility(View.VISIBLE);
        }

        setButtonsVisibility();
    }

    /**
     * Builds the list of types to offer and picks a layout. A type from the global list is offered
     * when it differs from the current login type, maps through fromAccountType to a non-empty
     * name, and that name is not in the bound list. For example, with global [facebook, google,
     * twitter], current type Facebook and only google's name bound, only twitter is offered,
     * giving one large button.
     */
    private void setButtonsVisibility() {
        Activity activity = ContextConstantUtils.getCurrentActivity();

        CGAccountType currentType = CGAccountGlobalPresenter.getInstance().getSession().getAccountType();

        List<String> globalList = CGDataControl.getSocialTypeList();
        List<String> startList = new ArrayList<>();
        List<String> accountBind = CGDataControl.getSocialBindList();

        for (String type : globalList) {
            CGAccountType itemType = CGAccountType.fromString(type);
            String otherType = CGAccountType.fromAccountType(itemType);
            if ((!currentType.equals(itemType)) && (accountBind != null) && (!TextUtils.isEmpty(otherType)) && (!accountBind.contains(otherType))) {
                startList.add(type);
            }
        }

        // The email link is hidden once email is bound; otherwise it shows only when the
        // presenter's showEmail flag is set and the session did not log in with email.
        if (accountBind.contains("email")) {
            bindEmailClickable.setVisibility(View.GONE);
        } else if (CGAccountGlobalPresenter.getInstance().showEmail && !currentType.equals(CGAccountType.Email)) {
            bindEmailClickable.setVisibility(View.VISIBLE);
        } else {
            bindEmailClickable.setVisibility(View.GONE);
        }

        // Three or more offered types switch to the small icon row: for example, two types give
        // two large buttons, and four give four icons.
        if (startList.size() >= 3) {
            mLargeLy.setVisibility(View.GONE);
            mSmallLy.setVisibility(View.VISIBLE);
            for (String type : startList) {
                addSmallBt(activity, CGAccountType.fromString(type));
            }
        } else if (startList.size() < 3) {
            mLargeLy.setVisibility(View.VISIBLE);
            mSmallLy.setVisibility(View.GONE);
            for (String type : startList) {
                addLargeBt(activity, CGAccountType.fromString(type));
            }
        }
    }

    /**
     * Adds one labelled bind button for the type. Null types, and types whose tag is already in
     * the large container, are skipped, so each type appears at most once.
     */
    private void addLargeBt(Activity activity, final CGAccountType accountType) {
        if (accountType == null) {
            return;
        }
        if (isInLayout(accountType.name().toLowerCase(Locale.getDefault()), mLargeLy)) {
            return;
        }

        final String tagString = accountType.name().toLowerCase(Locale.getDefault());

        Button button = new Button(activity);
        String smallLogo = String.format(Locale.getDefault(), "dd__account_%s_sm_logo", tagString);
        Drawable drawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, smallLogo));
        // The icon bounds are fixed at 60 by 60 pixels and are not scaled by screen density.
        drawable.setBounds(0, 0, 60, 60);
        button.setCompoundDrawables(drawable, null, null, null);

        int height = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,
                "fp__account_user_center_button_height"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int margin = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        params.setMargins(0, margin, 0, margin);
        button.setLayoutParams(params);

        button.setBackgroundResource(ResourceUtils.getDrawableId(activity, "dd__account_google_lg_bt"));
        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_padding"));
        button.setPadding(padding, 0, padding, 0);

        // The label defaults to the Facebook text for any tag not listed below; googlepgs reuses
        // the Google text with that word replaced.
        String bindString = LanguageResourceUtils.getStringBean().dd__account_bind_facebook;
        switch (tagString) {
            case "facebook":
                bindString = LanguageResourceUtils.getStringBean().dd__account_bind_facebook;
                break;
            case "google":
                bindString = LanguageResourceUtils.getStringBean().dd__account_bind_google;
                break;
            case "twitter":
                bindString = LanguageResourceUtils.getStringBean().dd__account_bind_twitter;
                break;
            case "naver":
                bindString = LanguageResourceUtils.getStringBean().dd__account_bind_naver;
                break;
            case "huawei":
                bindString = LanguageResourceUtils.getStringBean().dd__account_bind_huawei;
                break;
            case "mobile":
                bindString = LanguageResourceUtils.getStringBean().dd__account_bind_mobile;
                break;
            case "googlepgs":
                bindString = LanguageResourceUtils.getStringBean().dd__account_bind_google.replace("Google", "Play Game");
                break;
        }
        button.setText(bindString);
        // The lowercase type name serves both as the duplicate key for isInLayout and as the value
        // the click handler turns back into a type.
        button.setTag(tagString);
        button.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "dd__black")));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGAccountType type = CGAccountType.fromString(button.getTag().toString());
                // Binding a mobile number opens its own window rather than calling bind directly.
                if (CGAccountType.Mobile.equals(type)) {
                    WindowManager.getInstance().showWindow(WindowId.BindAccountWithMobile);
                } else {
                    CGAccount.getInstance().bind(type);
                }
            }
        });

        mLargeLy.addView(button);
    }

    /**
     * Matches by comparing the tag string of each child, so every child in the container must
     * carry a tag.
     */
    private boolean isInLayout(String tag, ViewGroup layout) {
        int size = layout.getChildCount();
        for (int i = 0; i < size; i++) {
            if (tag.equals(layout.getChildAt(i).getTag().toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Icon version of addLargeBt, with the same null and duplicate checks and the same click
     * routing; each icon is a fixed 90 by 90 pixel view with horizontal margins.
     */
    private void addSmallBt(Activity activity, final CGAccountType accountType) {
        if (accountType == null) {
            return;
        }

        if (isInLayout(accountType.name().toLowerCase(Locale.getDefault()), mSmallLy)) {
            return;
        }

        String tagString = accountType.name().toLowerCase(Locale.getDefault());

        final ImageView imageView = new ImageView(activity);
        imageView.setImageResource(ResourceUtils.getDrawableId(activity,
                String.format(Locale.getDefault(), "dd__account_%s_sm_logo", tagString)));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, 90);
        int margin = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        params.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(params);
        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,
                "dd__account_main_small_buttons_button_padding"));
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setTag(tagString);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CGAccountType type = CGAccountType.fromString(imageView.getTag().toString());
                if (CGAccountType.Mobile.equals(type)) {
                    WindowManager.getInstance().showWindow(WindowId.BindAccountWithMobile);
                } else {
                    CGAccount.getInstance().bind(type);
                }
            }
        });

        mSmallLy.addView(imageView);
    }
}
