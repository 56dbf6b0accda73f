package com.caltanix.sdk;

import android.content.Context;

import com.caltanix.sdk.account.CGLoginSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import socialsignin.SocialSignIn;

/**
 * The SDK settings (assets/cg_settings.json), loaded by CGSdk.onCreate, and the data derived from
 * them and from the logged-in session.
 */
public class CGDataControl {

    private static final String SETTINGS_FILE = "cg_settings.json";

    private static JSONObject settings = new JSONObject();

    static void loadSettings(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            settings = new JSONObject(readString(in));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
        }
    }

    /** A stream's text (UTF-8), read with what every API level has. */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Keys: game_id, account_server, login_types, social_types, verifiable_social_types,
     *  user_center {logout, bind, switch_account, change_password, fanpage, show_email},
     *  fanpage_url, modules {module: [helper, ...]}, admob {is_send_revenue_to_bi, enable_rum_report,
     *  ad_test_device_list, network, debug} (the admob module's config). */
    public static JSONObject getSettings() {
        return settings;
    }

    public static List<String> getSocialTypeList() {
        return toList(settings.optJSONArray("social_types"));
    }

    public static List<String> getVerifiableSocialTypeList() {
        return toList(settings.optJSONArray("verifiable_social_types"));
    }

    /** The types bound to the current account, as the server's last login or bind reply gave them. */
    public static List<String> getSocialBindList() {
        return CGLoginSession.getInstance().getSocialBindList();
    }

    public static boolean isModuleHelperEnabled(String module, String helper) {
        JSONObject modules = settings.optJSONObject("modules");
        return modules != null && toList(modules.optJSONArray(module)).contains(helper);
    }

    /** Signs in with the social platform; the profile (uid, access_token, name, email) and social_type. */
    public static void loginSocial(final String socialType, final CGCallback callback) {
        SocialSignIn.signIn(socialType, new SocialSignIn.Callback() {
            @Override
            public void onSignedIn(Map<String, String> profile) {
                Map<String, String> result = new HashMap<>(profile);
                result.put("social_type", socialType);
                callback.onSuccess(new JSONObject(result));
            }

            @Override
            public void onFailed(String reason) {
                CGError error = new CGError(CGError.SOCIAL_LOGIN_FAILED, "social login failed");
                error.setExtra(reason);
                callback.onError(error);
            }
        });
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
