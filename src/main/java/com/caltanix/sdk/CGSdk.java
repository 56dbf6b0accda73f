package com.caltanix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.caltanix.sdk.utils.ReflectionUtils;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * The SDK's entry points, called from the game's activity.
 */
public class CGSdk {

    private static final String TAG = "CGSdk";

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        ContextConstantUtils.setCurrentActivity(activity);
        CGDataControl.loadSettings(activity);
        // The ad module, reached by name: its open-ad function, handed this activity (created before
        // the function is), loads and shows a stored open ad at launch; the helper starts with the
        // module's config from the settings and asks for consent where it is needed.
        if (CGDataControl.isModuleHelperEnabled("advertising", "admob")) {
            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.advertising.admob.AdmobOpenFunction",
                    "onActivityCreated", new Class[]{Activity.class, Bundle.class}, new Object[]{activity, savedInstanceState});
            ReflectionUtils.invokeInstanceMethod("com.caltanix.sdk.advertising.admob.CGAdmobHelper",
                    "initialize", new Class[]{JSONObject.class}, new Object[]{CGDataControl.getSettings().optJSONObject("admob")});
        }
        Log.d(TAG, "onCreate " + activity.getClass().getName());
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode=" + requestCode
                + " permissions=" + Arrays.toString(permissions) + " grantResults=" + Arrays.toString(grantResults));
    }
}
