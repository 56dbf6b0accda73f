/*
 * Builds its choices once, in the constructor. login_types from the settings is mapped through
 * CGAccountType.fromString, dropping unknown names and repeats, and each kept type gets a view
 * whose tag carries the type's lower-case name. A click turns the tag back into the type, and
 * choose routes it either to the email or mobile window through WindowManager or straight to
 * CGAccount.login. Labels come from the current language's StringBean, and logos are looked up by
 * name through ResourceUtils.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The first login window: one choice per login type of the settings, as full-width buttons for
 * fewer than three and as icons for three or more. Guest and social choices log in at once; email
 * and mobile open their windows; the register link opens email registration.
 */
public class MainLoginWindow extends BaseWindow {

    public MainLoginWindow() {
        super(WindowId.MainLogin, "dd__account_main_login");

        // The current activity is used for every resource lookup by name and as the context of the
        // new views.
        Activity activity = ContextConstantUtils.getCurrentActivity();
        LinearLayout largeLy = view.findViewById(ResourceUtils.getId(activity, "dd__account_main_large_ly"));
        LinearLayout smallLy = view.findViewById(ResourceUtils.getId(activity, "dd__account_main_small_ly"));
        TextView registerClickable = view.findViewById(ResourceUtils.getId(activity, "fp__account_register_clickable"));

        List<CGAccountType> types = new ArrayList<>();
        // A missing login_types gives null, which the loop guard turns into no choices.
        // ["google","GOOGLE","fb"] yields only Google, since the second repeats it and "fb" is not
        // an enum name.
        JSONArray loginTypes = CGDataControl.getSettings().optJSONArray("login_types");
        for (int i = 0; loginTypes != null && i < loginTypes.length(); i++) {
            CGAccountType type = CGAccountType.fromString(loginTypes.optString(i));
            if (type != null && !types.contains(type)) {
                types.add(type);
            }
        }

        // The count decides the form of every choice: two types give full-width buttons in
        // largeLy, three give icons in smallLy, and the other container is hidden.
        largeLy.setVisibility(types.size() < 3 ? View.VISIBLE : View.GONE);
        smallLy.setVisibility(types.size() < 3 ? View.GONE : View.VISIBLE);
        for (CGAccountType type : types) {
            View choice = types.size() < 3 ? largeButton(activity, type) : smallButton(activity, type);
            // fromString ignores case, so the lower-case tag maps back to the same type on click.
            choice.setTag(type.getSocialType());
            choice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choose(CGAccountType.fromString(v.getTag().toString()));
                }
            });
            (types.size() < 3 ? largeLy : smallLy).addView(choice);
        }

        // Registration is offered only when email is among the choices.
        registerClickable.setVisibility(types.contains(CGAccountType.Email) ? View.VISIBLE : View.GONE);
        WindowDecorate.decorViewText(registerClickable);
        registerClickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.Register);
            }
        });
    }

    private static void choose(CGAccountType type) {
        if (CGAccountType.Email.equals(type)) {
            WindowManager.getInstance().showWindow(WindowId.EmailLogin);
        } else if (CGAccountType.Mobile.equals(type)) {
            WindowManager.getInstance().showWindow(WindowId.MobileLogin);
        } else {
            // Express, Platform and every social type log in directly, with null as the second
            // argument.
            CGAccount.getInstance().login(type, null);
        }
    }

    private static String label(CGAccountType type) {
        if (CGAccountType.Express.equals(type)) {
            return LanguageResourceUtils.getStringBean().dd__account_login_guest;
        }
        // GooglePgs is labelled "Play Games"; other types use their enum name, so Facebook
        // replaces {} in the login_with text.
        String name = CGAccountType.GooglePgs.equals(type) ? "Play Games" : type.name();
        return LanguageResourceUtils.getStringBean().dd__account_login_with.replace("{}", name);
    }

    private static Button largeButton(Activity activity, CGAccountType type) {
        Button button = new Button(activity);
        Drawable drawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, logo(type)));
        // setCompoundDrawables draws nothing unless the bounds are set, so the logo is fixed at 60
        // by 60 raw pixels, not density-scaled.
        drawable.setBounds(0, 0, 60, 60);
        button.setCompoundDrawables(drawable, null, null, null);
        int height = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_user_center_button_height"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        int margin = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        params.setMargins(0, margin, 0, margin);
        button.setLayoutParams(params);
        button.setBackgroundResource(ResourceUtils.getDrawableId(activity, "dd__account_google_lg_bt"));
        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_padding"));
        button.setPadding(padding, 0, padding, 0);
        // Clearing the transformation stops the button's default all-caps display, so the label
        // keeps its case.
        button.setTransformationMethod(null);
        button.setText(label(type));
        button.setTextColor(activity.getResources().getColor(ResourceUtils.getColorId(activity, "dd__black")));
        button.setTypeface(Typeface.DEFAULT_BOLD);
        return button;
    }

    private static ImageView smallButton(Activity activity, CGAccountType type) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(ResourceUtils.getDrawableId(activity, logo(type)));
        // An icon has no text, so its label becomes the content description read by accessibility
        // services.
        imageView.setContentDescription(label(type));
        // 90 by 90 raw pixels, not scaled by density.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(90, 90);
        int margin = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_button_margin_top"));
        params.setMargins(margin, 0, margin, 0);
        imageView.setLayoutParams(params);
        int padding = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "dd__account_main_small_buttons_button_padding"));
        imageView.setPadding(padding, padding, padding, padding);
        return imageView;
    }

    private static String logo(CGAccountType type) {
        // Locale.ROOT keeps the resource name stable under any default locale; for example,
        // Facebook gives dd__account_facebook_sm_logo.
        return String.format(Locale.ROOT, "dd__account_%s_sm_logo", type.getSocialType());
    }
}
