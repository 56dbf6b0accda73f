/*
 * Carries an SDK error as a fixed code and message plus a settable extra. It serializes the error
 * to JSON for callers and finds text for the player by code in the Android string resources of the
 * active context.
 */
package com.caltanix.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An SDK error: a code, a message for developers and an optional extra. The readable text for
 * players is the string resource "cg__error_<code>", else "cg__error_general".
 */
public class CGError {

    public static final int NETWORK_ERROR = 100;
    public static final int SOCIAL_LOGIN_FAILED = 1002;

    public static final CGError UserNotLoggedIn = new CGError(1001, "user not logged in");
    public static final CGError AdmobLoadingAdFail = new CGError(3001, "admob ad failed to load");
    public static final CGError AdmobShowAdFail = new CGError(3002, "admob ad failed to show");

    private final int code;
    private final String message;
    private String extra;

    public CGError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrCode() {
        return code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String toJsonString() {
        try {
            // putOpt leaves out a null extra, so an error without one serializes to just code and
            // msg.
            return new JSONObject().put("code", code).put("msg", message).putOpt("extra", extra).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getLocalizedErrorMsg(int code) {
        Context context = ContextConstantUtils.getActiveContext();
        // Resolves the resource by name: code 2002, for example, looks for cg__error_2002.
        // getIdentifier returns 0 when no such string exists, which switches to the general text.
        // The active context must be set, so CGSdk.onCreate has to have run first.
        int id = context.getResources().getIdentifier("cg__error_" + code, "string", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier("cg__error_general", "string", context.getPackageName());
        }
        return context.getString(id);
    }
}
