/*
 * Builds the password-reset screen and its follow-up dialog. The constructor checks the typed
 * email and passes it to CGAccount.resetPassword. The outcome comes back through the static
 * onResetPasswordPending or onResetPasswordError callbacks. The pending callback opens a
 * confirmation dialog and sizes it to the window. It offsets the dialog by half the navigation
 * bar, using getNavigationBarHeight and getNavigationBarLocation. The static isClick flag is
 * shared by the click handler and both callbacks. It allows one request in flight at a time.
 */
package com.caltanix.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Patterns;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.databinding.DdResetPasswordSuccessDialogBinding;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;

public class ResetPasswordWindow extends BaseWindow {
    /**
     * Set just before a reset request is sent. Only onResetPasswordPending and
     * onResetPasswordError clear it. Until then, further taps on the button send nothing.
     */
    private static boolean isClick;

    /**
     * Return codes of getNavigationBarLocation. NON_NAVIGATION means no navigation bar view was
     * found in the decor view.
     */
    private static final  int NON_NAVIGATION = -1;
    private static final  int LEFT_NAVIGATION = 0;
    private static final  int RIGHT_NAVIGATION = 1;

    public ResetPasswordWindow() {
        super(WindowId.ResetPassword, "fp__account_reset_password");
        final Activity activity = ContextConstantUtils.getCurrentActivity();
        Button resetPasswordBtn = view.findViewById(ResourceUtils.getId(activity, "fp__account_reset_button"));
        final EditText emailField = view.findViewById(ResourceUtils.getId(activity, "fp__account_reset_email_field"));
        TextView tv = view.findViewById(ResourceUtils.getId(activity, "forget_pass"));
        Typeface customFont = Typeface.createFromAsset(activity.getAssets(), "font/Roboto-Medium.ttf");
        tv.setTypeface(customFont);
        // With no transformation method, the button shows its label exactly as written, not in a
        // theme-forced case.
        resetPasswordBtn.setTransformationMethod(null);
        emailField.setText("");
        emailField.requestFocus();
        int iconSize = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity, "fp__account_button_icon_size"));
        WindowDecorate.decorateViewDrawable(emailField, iconSize, iconSize, "fp__account_user");
        WindowDecorate.decorButtonStyle(resetPasswordBtn, 10.0f);
        resetPasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emailText = emailField.getText().toString();
                // An empty field and a string that fails the platform's email pattern get the same
                // toast. No request is sent in either case.
                if (emailText.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                    // Posted to the UI thread, so the toast is always made and shown there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(activity, LanguageResourceUtils.getStringBean().fp__account_error_invalid_email, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                } else {
                    // Ignores repeat taps while a request is outstanding. The flag is static, so
                    // it also holds across new instances of this window.
                    if (!isClick) {
                        isClick = true;
                        CGAccount.getInstance().resetPassword(emailText);
                    }
                }
            }
        });
    }

    public static void onResetPasswordPending(String msg) {
        isClick = false;
        Activity activity = ContextConstantUtils.getCurrentActivity();
        // Inflates the confirmation layout with no parent. Setting the string bean gives the
        // layout's bound text its localized strings.
        DdResetPasswordSuccessDialogBinding binding = DataBindingUtil.inflate(
                (LayoutInflater)ContextConstantUtils.getCurrentActivity().getBaseContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                )
                , ResourceUtils.getLayoutId(ContextConstantUtils.getCurrentActivity(), "dd_reset_password_success_dialog"), null, false);
        binding.setStringBean(LanguageResourceUtils.getStringBean());
        View layout = binding.getRoot() ;
        //以下是字体加阴影
        BlurMaskFilter bmf = new BlurMaskFilter(5.0f, BlurMaskFilter.Blur.NORMAL);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setMaskFilter(bmf);
        // A software layer applies the blur mask filter to the whole layout when it is drawn.
        layout.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);

        final Button enterButton = layout.findViewById(ResourceUtils.getId(activity, "enter"));
        TextView tv = layout.findViewById(ResourceUtils.getId(activity, "msg"));
        Typeface customFont = Typeface.createFromAsset(activity.getAssets(), "font/arial.ttf");
        tv.setTypeface(customFont);
        WindowDecorate.decorButtonStyle(enterButton, 10.0f);
        AlertDialog.Builder builder = new AlertDialog.Builder(
                ContextConstantUtils.getCurrentActivity()
        ).setView(layout);
        final AlertDialog alertDialog = builder.create();
        // The user must press the enter button to close the dialog. Tapping outside does not
        // dismiss it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window dialogWindow = alertDialog.getWindow();
        // The attributes are read after show() and written back with setAttributes below. That
        // replaces the width and offsets the dialog was shown with.
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // getNavigationBarHeight gives half the bar's height. In landscape that moves the dialog
        // sideways: negative x for a left bar, positive x for a right bar, and x untouched when no
        // bar is found.
        int halfNavigationBarHeight = getNavigationBarHeight();
        int dialogWidth;
        // The width comes from one of two dimension resources, chosen by orientation. For example,
        // in landscape with a 48px bar on the left, the half height is 24 and lp.x becomes -24.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialogWidth = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"fp__account_land_dialog_location"));
            if (getNavigationBarLocation(activity) == LEFT_NAVIGATION) {
                lp.x = -halfNavigationBarHeight;
            } else if (getNavigationBarLocation(activity) == RIGHT_NAVIGATION) {
                lp.x = halfNavigationBarHeight;
            }
        } else {
            dialogWidth = activity.getResources().getDimensionPixelSize(ResourceUtils.getDimenId(activity,"fp__account_dialog_location"));
            // A bottom bar starts at x 0, so getNavigationBarLocation reports it as
            // LEFT_NAVIGATION. That is why this branch tests only NON_NAVIGATION and a zero height
            // before setting lp.y.
            if (getNavigationBarLocation(activity) == NON_NAVIGATION || halfNavigationBarHeight == 0) {

            } else {
                lp.y = halfNavigationBarHeight;
            }
        }

        lp.width = dialogWidth;
        dialogWindow.setAttributes(lp);

        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Clears the request guard so the user can retry. It then shows the localized message for the
     * error code.
     */
    public static void onResetPasswordError(CGError error) {
        isClick = false;
        Toast toast = Toast.makeText(
                ContextConstantUtils.getCurrentActivity(),
                CGError.getLocalizedErrorMsg(error.getErrCode()), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Reads the platform's navigation_bar_height dimension by name and returns half of it. The int
     * cast truncates, so 125px gives 62.
     */
    private static int getNavigationBarHeight() {
        Resources resources = ContextConstantUtils.getCurrentActivity().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        if (height == 0) {
            return 0;
        } else {
            return (int) (height * 0.5);
        }
    }

    /**
     * Returns true only when the device has neither a hardware back key nor a permanent menu key.
     */
    private static boolean isNavigationBar() {
        boolean hasMenuKey = ViewConfiguration.get(ContextConstantUtils.getCurrentActivity()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasBackKey && !hasMenuKey;
    }

    /**
     * Scans the decor view's direct children for the view whose resource entry name is
     * navigationBarBackground. The first match decides the result.
     */
    public static int getNavigationBarLocation(Activity act) {
        ViewGroup decorView = (ViewGroup) act.getWindow().getDecorView();
        if (decorView != null) {
            for (int i = 0; i < decorView.getChildCount(); i++) {
                final View child = decorView.getChildAt(i);
                if (child.getId() != View.NO_ID && "navigationBarBackground".equals(act.getResources().getResourceEntryName(child.getId()))) {
                    // A bar whose left edge is past 0 sits on the right side. Anything else,
                    // including a bar at the bottom, counts as left.
                    if (child.getLeft() > 0) {
                        return RIGHT_NAVIGATION;
                    } else {
                        return LEFT_NAVIGATION;
                    }
                }
            }
        }
        return NON_NAVIGATION;
    }

    /**
     * Flags are first reset to visible, then the full-screen set is applied. IMMERSIVE_STICKY lets
     * a swipe show the bars for a while without clearing these flags.
     */
    public static void hideBottomNav(Activity act) {
        act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        act.getWindow().getDecorView().setSystemUiVisibility(
                (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN //hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
    }
}
