package com.caltanix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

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
}
