/*
 * Checks what the user center shows for each account type and for each settings switch. It also
 * covers binding a social type or an email, switching accounts, resolving a social account that
 * belongs to another player, opening the fan page and logging out. Before each test, the facebook
 * sign-in is set to a player with a new uid. After each test, presenter.showEmail is switched back
 * on. Bind and login results reach told only after the user center closes, so the tests compare
 * told before and after closing. Most checks open the window through openUserCenter() and read
 * views through text(), shown() and buttons().
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.account.CGAccountType.*;
import static com.velrazo.yggp.DDUnityLaunchActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.account.views.WindowId;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.StringBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import accountserver.Accounts;
import socialsignin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AccountTestBase {

    /**
     * Used both as the facebook id and as the local part of the test's email address, so each
     * instance gets an account of its own.
     */
    private final String uid = String.valueOf(System.nanoTime());

    @Before
    public void player() {
        SocialSignIn.setPlayer("facebook", uid, "Fay", uid + "@example.com");
    }

    @After
    public void showEmailAgain() {
        // The first test switches showEmail off. Restoring it lets later tests see the
        // change-password button.
        presenter.showEmail = true;
    }

    private String text(String id) {
        return ((TextView) find(id)).getText().toString();
    }

    private boolean shown(String id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Lists the visible buttons in a fixed order, each followed by a space, for example
     * "bind_account switch_account fanpage logout ". Only the logout id ends in "_clickable".
     */
    private String buttons() {
        String seen = "";
        for (String b : new String[]{"bind_account", "switch_account", "change_password", "support", "fanpage", "logout"}) {
            seen += shown("fp__account_" + b + (b.equals("logout") ? "_clickable" : "_button")) ? b + " " : "";
        }
        return seen;
    }

    private void tap(String id) {
        find(id).performClick();
    }

    private void tapTag(String tag) {
        top().getContentView().findViewWithTag(tag).performClick();
    }

    /**
     * Waits for any new callback, success or failure, and then returns the session's fpid.
     */
    private String logIn(CGAccountType type) throws InterruptedException {
        int before = told.size();
        account.login(type, null);
        idleUntil(() -> told.size() > before);
        return session.getFpid();
    }

    private void waitFor(String id) throws InterruptedException {
        // top() can be null or not yet showing while an asynchronous window is on its way, so all
        // three checks are needed.
        idleUntil(() -> top() != null && top().isShowing() && find(id) != null);
    }

    private void openUserCenter() {
        WindowManager.getInstance().showWindow(WindowId.UserCenter);
    }

    private void assertClosed() {
        assertEquals(0, WindowManager.getInstance().getStackSize());
    }

    @Test
    public void userCenterShowsTheAccountAndTheButtonsThatTheSettingsSwitchOn() throws Exception {
        String guest = logIn(Express);
        openUserCenter();
        // The guest's fpid appears between the braces of the raw text.
        assertEquals("Your ID: {" + guest + "}", text("fp__account_fpid"));
        assertEquals("(Guest)", text("fp__account_bound_info"));
        // A guest gets no change-password button, and support is off in the settings.
        assertEquals("bind_account switch_account fanpage logout ", buttons());

        String email = uid + "@example.com";
        account.register(email, "secret1");
        idleUntil(() -> Email.equals(session.getAccountType()));
        openUserCenter();
        assertEquals("(" + email + ")", text("fp__account_bound_info"));
        assertTrue(buttons().contains("change_password"));

        // Gives the server's record for the email account a country code and number. loginMobile
        // with "secret1" then logs in to that same account.
        Accounts.byEmail(email).csc = "1";
        Accounts.byEmail(email).mobile = uid;
        account.loginMobile(uid, "1", "secret1");
        idleUntil(() -> Mobile.equals(session.getAccountType()));
        openUserCenter();
        assertEquals("(+1" + uid + ")", text("fp__account_bound_info"));
        assertTrue(buttons().contains("change_password"));
        // With showEmail off, the change-password button is hidden even for a mobile account.
        presenter.showEmail = false;
        openUserCenter();
        assertFalse(buttons().contains("change_password"));

        presenter.logout();
        logIn(Facebook);
        openUserCenter();
        assertEquals("(fb:Fay)", text("fp__account_bound_info"));
        assertFalse(buttons().contains("change_password"));
        // The settings JSON is changed in place. Turning the support module on and four
        // user-center switches off leaves only "support ", and the window is reopened to read the
        // new settings.
        JSONObject settings = CGDataControl.getSettings();
        settings.getJSONObject("modules").put("support", new JSONArray().put("helpshift"));
        settings.getJSONObject("user_center").put("bind", false).put("switch_account", false).put("fanpage", false).put("logout", false);
        openUserCenter();
        assertEquals("support ", buttons());
    }

    @Test
    public void bindingASocialTypeOrAnEmailFromTheUserCenterAndClosingIt() throws Exception {
        StringBean texts = LanguageResourceUtils.getStringBean();
        String guest = logIn(Express);
        int before = told.size();
        openUserCenter();
        tap("fp__account_bind_account_button");
        // The bind window hides switch-account. For a guest it shows three small bind choices and
        // the email entry. The mobile choice opens the mobile register window, and back returns to
        // the bind window.
        assertEquals(View.GONE, find("fp__account_switch_account_button").getVisibility());
        assertEquals(3, ((ViewGroup) find("dd__account_bind_small_ly")).getChildCount());
        assertTrue(shown("fp__account_bind_email_clickable"));
        tapTag("mobile");
        waitFor("register_mobile");
        tap("com_caltanix_sdk_account_back_button");

        tapTag("facebook");
        idleUntil(() -> session.getSocialBindList().contains("facebook"));
        // After the facebook bind the user center returns. Its bind window then shows two large
        // choices and hides the small layout.
        waitFor("fp__account_close_button");
        tap("fp__account_bind_account_button");
        assertEquals(2, ((ViewGroup) find("dd__account_bind_large_ly")).getChildCount());
        assertFalse(shown("dd__account_bind_small_ly"));

        tap("fp__account_bind_email_clickable");
        String email = uid + "@example.com";
        // Three cases fail on the client checks, and the fourth binds the email.
        String[][] cases = {{"p@", "secret1", "secret1", texts.fp__account_error_invalid_email},
                {email, "abc", "abc", texts.fp__account_error_min_password_len},
                {email, "secret1", "secret2", texts.fp__account_error_password_not_match},
                {email, "secret1", "secret1", texts.fp__account_bind_success}};
        String[] fields = {"email", "password", "confirm_password"};
        for (String[] c : cases) {
            for (int i = 0; i < 3; i++) {
                ((EditText) find("fp__account_" + fields[i] + "_field")).setText(c[i]);
            }
            tap("fp__account_bind_with_email_button");
            idleUntil(() -> c[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertTrue(session.getSocialBindList().contains("email"));
        tap("fp__account_bind_account_button");
        // Once the email is bound, its bind entry is hidden.
        assertFalse(shown("fp__account_bind_email_clickable"));
        tap("com_caltanix_sdk_account_back_button");
        // Nothing has been told while the user center is open. Closing it releases both bind
        // results in order, named by the enum values.
        assertEquals(before, told.size());

        tap("fp__account_close_button");
        assertEquals(List.of("bind Facebook ok", "bind Email ok"), told.subList(before, told.size()));
        assertClosed();
        presenter.logout();
        // Logging in with the bound email reaches the guest's fpid, which shows the email was
        // attached to the guest account.
        account.login(Email, Map.of("email", email, "password", "secret1"));
        idleUntil(() -> guest.equals(session.getFpid()));
    }

    @Test
    public void switchAccountLogsInAgain() throws Exception {
        String guest = logIn(Express);
        openUserCenter();
        // Two taps on switch-account take the user center out of the stack and leave the login
        // choice on top. There, facebook logs in as a new account.
        tap("fp__account_switch_account_button");
        tap("fp__account_switch_account_button");
        assertFalse(WindowManager.getInstance().isUserCenterInStack());
        tapTag("facebook");
        idleUntil(() -> Facebook.equals(session.getAccountType()));
        assertNotEquals(guest, session.getFpid());
        assertEquals("login " + session.getFpid(), last());
        assertClosed();
    }

    @Test
    public void aSocialAccountBoundToAnotherPlayerOffersToPlayAsThatPlayer() throws Exception {
        // The name contains "$", so the pattern below escapes it together with the parentheses.
        SocialSignIn.setPlayer("facebook", uid, "Ca$h G", uid + "@example.com");
        // Facebook is first logged in as its own account, and a guest then tries to bind it. "Play
        // anyway" and back both return to the small bind layout, keep the guest and set no social
        // name.
        String player = logIn(Facebook);
        presenter.logout();
        String guest = logIn(Express);
        openUserCenter();
        tap("fp__account_bind_account_button");
        tapTag("facebook");
        waitFor("fp__account_bound_switch_alert");
        assertTrue(text("fp__account_bound_switch_alert").matches("This Facebook account \\(Ca\\$h G\\) .* binding Facebook\\?"));
        assertEquals("Play with the Facebook account", text("fp__account_bound_play_with_bound_account_button"));
        tap("fp__account_bound_quick_play_anyway_button");
        assertTrue(shown("dd__account_bind_small_ly"));
        assertEquals(guest, session.getFpid());
        tapTag("facebook");
        waitFor("fp__account_bound_switch_alert");
        tap("com_caltanix_sdk_account_back_button");
        assertTrue(shown("dd__account_bind_small_ly"));
        assertEquals(null, session.getSnsName());

        tapTag("facebook");
        waitFor("fp__account_bound_switch_alert");
        // Playing with the bound account reports the bind error BOUND_TO_OTHER and then logs in as
        // that player.
        tap("fp__account_bound_play_with_bound_account_button");
        idleUntil(() -> player.equals(session.getFpid()));
        assertEquals(List.of("bind Facebook " + Accounts.BOUND_TO_OTHER, "login " + player),
                told.subList(told.size() - 2, told.size()));
        assertClosed();
    }

    @Test
    public void aSocialLoginOfAnotherPlayerAsksFirst() throws Exception {
        String player = logIn(Facebook);
        presenter.logout();
        String guest = logIn(Express);
        // A facebook login while a guest is logged in asks first. "Use current" keeps the guest,
        // and "switch" logs in as the facebook player.
        account.login(Facebook, null);
        waitFor("fp__account_bound_use_current_account_button");
        tap("fp__account_bound_use_current_account_button");
        assertEquals("login " + guest, last());
        assertClosed();

        account.login(Facebook, null);
        waitFor("fp__account_bound_switch_account_button");
        tap("fp__account_bound_switch_account_button");
        assertEquals("login " + player, last());
        assertClosed();
    }

    @Test
    public void fanPageOpensTheSettingsAddress() throws Exception {
        logIn(Express);
        openUserCenter();
        tap("fp__account_fanpage_button");
        // The fan page button starts an ACTION_VIEW intent with the address taken from the
        // settings.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/yggp", intent.getDataString());
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        logIn(Express);
        openUserCenter();
        // The logout button ends the session at once, reports "logout" and closes every window.
        tap("fp__account_logout_clickable");
        assertFalse(account.isUserLoggedIn());
        assertEquals("logout", last());
        assertClosed();
    }
}
