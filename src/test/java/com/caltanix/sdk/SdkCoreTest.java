/*
 * Checks SDK pieces that need no account window: settings lookups and localized texts, the request
 * helper against the in-process AccountServer, social sign-in through SocialSignIn, the reflection
 * helpers and the filtering of RUM logs. Every test runs after @Before has built the launch
 * activity, and the static getters are read only after that. The AccountServer, the SocialSignIn
 * failure setting and the log black list are static and shared between tests. The request and
 * social-login tests put the server and the failure setting back as they were. Answers arrive
 * asynchronously, so each test stores them in an array slot and waits on that slot with idleUntil.
 */
package com.caltanix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.caltanix.sdk.account.RequestHelper;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.LogUtil;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.bean.CGNormalReportLog;
import com.caltanix.sdk.utils.ReflectionUtils;
import com.velrazo.yggp.DDUnityLaunchActivity;
import com.velrazo.yggp.DDUnityLaunchActivityTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import accountserver.AccountServer;
import socialsignin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest {

    @Before
    public void startApp() {
        // setup() creates, starts and resumes the activity. Every static lookup in the tests comes
        // after this.
        Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
    }

    @Test
    public void settingsTextsAndErrors() {
        assertEquals("yggp", ContextConstantUtils.getGameId());
        // With nobody logged in, the user id is the empty string, not null.
        assertEquals("", ContextConstantUtils.getUserId());
        assertTrue(CGDataControl.getSocialTypeList().contains("facebook"));
        // The settings switch one advertising helper on and the support helper off. UserCenterTest
        // puts the support module into the settings to make the support button show.
        assertTrue(CGDataControl.isModuleHelperEnabled("advertising", "admob"));
        assertFalse(CGDataControl.isModuleHelperEnabled("support", "helpshift"));

        // The raw text keeps its "{}" placeholder. The user center later shows the fpid inside
        // those braces.
        assertEquals("Your ID: {}", LanguageResourceUtils.getStringBean().fp__account_usercenter_your_fpid);
        assertEquals("Please log in first.", CGError.getLocalizedErrorMsg(CGError.UserNotLoggedIn.getErrCode()));
        // Error code -7 gets the generic message.
        assertEquals("Something went wrong. Please try again later.", CGError.getLocalizedErrorMsg(-7));
    }

    @Test
    public void requestAnsweredWithDataServerErrorOrNetworkError() throws Exception {
        AccountServer.start();
        // The handler returns the request params unchanged, so the success data echoes game_id
        // back.
        AccountServer.register("test_echo", params -> params);
        // Slot 0 holds the data or the error, slot 1 holds the raw error result and slot 2 holds
        // the looper the callback ran on. An array is used because the anonymous listener cannot
        // assign to local variables.
        final Object[] answer = new Object[3];
        RequestHelper.OnRequestListenerErrorDataReceived listener = new RequestHelper.OnRequestListenerErrorDataReceived() {
            @Override
            public void onSuccess(JSONObject data) {
                answer[0] = data;
                answer[2] = Looper.myLooper();
            }

            @Override
            public void onErrorDataReceived(CGError error, JSONObject result) {
                answer[0] = error;
                answer[1] = result;
                answer[2] = Looper.myLooper();
            }
        };
        Map<String, Object> params = new HashMap<>();
        params.put("method", "test_echo");
        params.put("game_id", ContextConstantUtils.getGameId());
        RequestHelper.requestUrlErrorDataReceived(params, false, listener);
        // Waits until one of the two callbacks has filled slot 0.
        DDUnityLaunchActivityTest.idleUntil(() -> answer[0] != null);
        assertEquals("yggp", ((JSONObject) answer[0]).getString("game_id"));
        // Results are delivered on the main looper, not on the thread that made the request.
        assertSame(Looper.getMainLooper(), answer[2]);

        // The same params are reused with a method the server does not know. The server's error
        // code then reaches both the CGError and the "code" field of the raw result.
        params.put("method", "no_such_method");
        // Clearing the slot makes the wait below see only the new answer, not the previous one.
        answer[0] = null;
        RequestHelper.requestUrlErrorDataReceived(params, false, listener);
        DDUnityLaunchActivityTest.idleUntil(() -> answer[0] != null);
        assertEquals(AccountServer.UNKNOWN_METHOD, ((CGError) answer[0]).getErrCode());
        assertEquals(AccountServer.UNKNOWN_METHOD, ((JSONObject) answer[1]).getInt("code"));

        // With the server stopped, the request fails before any reply arrives, so the error is
        // NETWORK_ERROR and no result JSON is passed. The finally block restarts the server so
        // later tests find it running.
        AccountServer.stop();
        try {
            answer[0] = null;
            RequestHelper.requestUrlErrorDataReceived(params, false, listener);
            DDUnityLaunchActivityTest.idleUntil(() -> answer[0] != null);
            assertEquals(CGError.NETWORK_ERROR, ((CGError) answer[0]).getErrCode());
            assertNull(answer[1]);
        } finally {
            AccountServer.start();
        }
    }

    @Test
    public void socialLoginAnswersTheProfileOrAnError() throws Exception {
        final Object[] answer = new Object[1];
        CGCallback callback = new CGCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                answer[0] = result;
            }

            @Override
            public void onError(CGError error) {
                answer[0] = error;
            }
        };
        // On success the profile carries social_type, uid and access_token. SocialSignIn.verify
        // must map the token back to the same uid.
        CGDataControl.loginSocial("google", callback);
        DDUnityLaunchActivityTest.idleUntil(() -> answer[0] != null);
        JSONObject profile = (JSONObject) answer[0];
        assertEquals("google", profile.getString("social_type"));
        assertEquals(profile.getString("uid"), SocialSignIn.verify("google", profile.getString("access_token")));

        // The next google sign-in fails with the reason "cancelled". The failure is cleared right
        // after the wait, before the asserts, so a failing assert cannot leave it set for other
        // tests.
        SocialSignIn.setFailure("google", "cancelled");
        answer[0] = null;
        CGDataControl.loginSocial("google", callback);
        DDUnityLaunchActivityTest.idleUntil(() -> answer[0] != null);
        SocialSignIn.setFailure("google", null);
        assertEquals(CGError.SOCIAL_LOGIN_FAILED, ((CGError) answer[0]).getErrCode());
        // The failure reason is kept in the error's JSON text.
        assertTrue(((CGError) answer[0]).toJsonString().contains("cancelled"));
    }

    @Test
    public void reflectionReachesHiddenClassesAndFailsUnchecked() {
        String name = Hidden.class.getName();
        // Hidden and its members are private, so only reflection by class name reaches them.
        // add(2) raises total by 2 and addTwice(3) raises it by 6, which gives the 8 checked
        // below.
        ReflectionUtils.invokeStaticMethod(name, "add", new Class<?>[]{int.class}, 2);
        ReflectionUtils.invokeInstanceMethod(name, "addTwice", new Class[]{int.class}, new Object[]{3});
        assertEquals(8, Hidden.total);
        try {
            // A class that is not on the test classpath. The helper must wrap the checked
            // ClassNotFoundException in an unchecked RuntimeException, and fail() catches the case
            // where nothing is thrown.
            ReflectionUtils.invokeStaticMethod("com.caltanix.sdk.support.CGSupport", "openSupportMethod",
                    new Class<?>[]{String.class, String.class}, "helpshift", "showConversation");
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void rumReportsOfBlackListedTagsAreNotWritten() {
        // Log lines whose tag is "Quiet" become subject to the black list. The first report is of
        // rum type and must be dropped. The second report keeps the builder's default type and
        // must be written once, with its error code in front of the text, for example "code=3001
        // kept".
        LogUtil.setRumBlackListKey("Quiet");
        LogUtil.terminal(new CGNormalReportLog.Builder("Quiet", CGNormalReportLog.ADVERTISING_MODULE)
                .logType(CGLog.LogType.rum).logLevel(CGLog.LogLevel.e).logs("dropped").build());
        LogUtil.terminal(new CGNormalReportLog.Builder("Quiet", CGNormalReportLog.ADVERTISING_MODULE)
                .logLevel(CGLog.LogLevel.e).errorCode(3001).logs("kept").build());
        // ShadowLog collects what android.util.Log printed, grouped by tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Quiet");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg.contains("code=3001 kept"));
    }

    /**
     * A private nested class with private members, so the reflection helpers are the only way the
     * test reaches them. total is static and adds up across calls.
     */
    private static class Hidden {
        static int total;
        private static final Hidden INSTANCE = new Hidden();

        private static void add(int n) {
            total += n;
        }

        private static Hidden getInstance() {
            return INSTANCE;
        }

        private void addTwice(int n) {
            total += 2 * n;
        }
    }
}
