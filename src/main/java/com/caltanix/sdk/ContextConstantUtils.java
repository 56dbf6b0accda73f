package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.caltanix.sdk.account.CGLoginSession;

/**
 * The activity and application that the SDK works in, recorded by CGSdk.onCreate.
 */
public class ContextConstantUtils {

    private static Activity currentActivity;
    private static Application application;

    static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        application = activity.getApplication();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Application getApplication() {
        return application;
    }

    /** The current activity while there is one, else the application. */
    public static Context getActiveContext() {
        return currentActivity != null ? currentActivity : application;
    }

    /** The logged-in fpid, "" when nobody is logged in. */
    public static String getUserId() {
        String fpid = CGLoginSession.getInstance().getFpid();
        return fpid == null ? "" : fpid;
    }

    public static String getGameId() {
        return CGDataControl.getSettings().optString("game_id");
    }
}
