/*
 * Drives the account windows the way a player would: it taps the choice buttons, fills fields,
 * presses buttons, and checks toasts, the login session, the window stack and the strings recorded
 * by AccountTestBase. submit() is the common step. It types one case into the named fields, taps a
 * button and, when the case has one extra string, waits for that toast. Each test instance uses a
 * new email taken from nanoTime, so accounts left on the AccountServer by other tests cannot clash
 * with it. Results arrive asynchronously, so each check waits with idleUntil before asserting.
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.CGError.getLocalizedErrorMsg;
import static com.velrazo.yggp.DDUnityLaunchActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.CGDataControl;
import com.caltanix.sdk.account.views.WindowId;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.StringBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import accountserver.Accounts;
import socialsignin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class AccountWindowsTest extends AccountTestBase {

    private StringBean texts;
    /**
     * nanoTime makes the address differ on each instance, so register never meets an account from
     * an earlier test.
     */
    private final String email = "p" + System.nanoTime() + "@example.com";

    @Before
    public void texts() {
        texts = LanguageResourceUtils.getStringBean();
    }

    private void choose(String type) {
        // The choice buttons are found by their view tag, which equals the type name, such as
        // "facebook", "email" or "express".
        top().getContentView().findViewWithTag(type).performClick();
    }

    /** Types c's texts into the fields and taps the button; a text more is the toast it must get. */
    private void submit(String button, String[] fields, String... c) throws InterruptedException {
        // Each field name gets the "fp__account_" prefix. c needs at least as many entries as
        // there are fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) find("fp__account_" + fields[i])).setText(c[i]);
        }
        find(button).performClick();
        // Example: fields has 2 entries and c is {"p@example", "secret1", invalid-email text}, so
        // the test waits for c[2] as the toast. The reset keeps the next case from matching this
        // toast again.
        if (c.length > fields.length) {
            idleUntil(() -> c[fields.length].equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
    }

    /**
     * Registering logs the player in. Logging out and opening the login choice again leaves the
     * email window on top for an existing account whose password is "secret1".
     */
    private void emailWindowForAnAccount() throws InterruptedException {
        account.register(email, "secret1");
        idleUntil(account::isUserLoggedIn);
        presenter.logout();
        account.login();
        choose("email");
    }

    private void emailLogin(String password) {
        // Logs in through the API with an email and password map, without any window.
        account.login(CGAccountType.Email, Map.of("email", email, "password", password));
    }

    @Test
    public void logInAsSocialOrGuestOrOpenTheEmailWindow() throws Exception {
        // Sets who the facebook sign-in returns. The id is new on each run, so the login creates a
        // new account.
        SocialSignIn.setPlayer("facebook", "fb" + System.nanoTime(), "Fay", "fay@example.com");
        account.login();
        choose("facebook");
        idleUntil(account::isUserLoggedIn);
        assertEquals(CGAccountType.Facebook, session.getAccountType());
        assertEquals("Fay", session.getSnsName());
        assertEquals(Collections.singletonList("facebook"), CGDataControl.getSocialBindList());
        // A successful login closes every account window.
        assertEquals(0, WindowManager.getInstance().getStackSize());
        assertEquals("login " + session.getFpid(), last());
        String social = session.getFpid();

        // The email choice opens the email window. Its back button returns to the choice, where a
        // guest ("express") login gives a different fpid than the facebook one.
        account.login();
        choose("email");
        assertTrue(find("fp__account_email_login_button").isShown());
        find("com_caltanix_sdk_account_back_button").performClick();
        choose("express");
        idleUntil(() -> CGAccountType.Express.equals(session.getAccountType()));
        assertNotEquals(social, session.getFpid());
        assertEquals(0, WindowManager.getInstance().getStackSize());
        assertEquals("login " + session.getFpid(), last());
    }

    @Test
    public void emailLoginTakesTheRightPasswordOnly() throws Exception {
        emailWindowForAnAccount();
        String[] form = {"email_field", "password_field"};
        // In order: a malformed email and a short password are rejected with texts from the string
        // bean. An unknown address and a wrong password are rejected with the server's error
        // codes. Only the last case has no toast and logs in.
        String[][] cases = {
                {"p@example", "secret1", texts.fp__account_error_invalid_email},
                {email, "12345", texts.fp__account_error_min_password_len},
                {"x" + email, "secret1", getLocalizedErrorMsg(Accounts.NO_SUCH_ACCOUNT)},
                {email, "secret2", getLocalizedErrorMsg(Accounts.WRONG_PASSWORD)},
                {email, "secret1"}};
        for (String[] c : cases) {
            // Checked before every case, so a login by any case except the last makes the test
            // fail.
            assertFalse(account.isUserLoggedIn());
            submit("fp__account_email_login_button", form, c);
        }
        idleUntil(account::isUserLoggedIn);
        assertEquals(CGAccountType.Email, session.getAccountType());
        assertEquals(email, session.getEmail());
        assertEquals(0, WindowManager.getInstance().getStackSize());
    }

    @Test
    public void registerMakesAnAccountOnce() throws Exception {
        account.login();
        find("fp__account_register_clickable").performClick();
        String[] form = {"email_field", "password_field", "confirm_password_field"};
        // The first three cases fail with an invalid email, a short password and mismatched
        // confirmation. The fourth registers the account.
        String[][] cases = {
                {"p@", "secret1", "secret1", texts.fp__account_error_invalid_email},
                {email, "abc", "abc", texts.fp__account_error_min_password_len},
                {email, "secret1", "secret2", texts.fp__account_error_password_not_match},
                {email, "secret1", "secret1"}};
        for (String[] c : cases) {
            submit("fp__account_register_button", form, c);
        }
        idleUntil(account::isUserLoggedIn);
        assertEquals(email, session.getEmail());
        // A successful register reports register first and then login, both with the same fpid.
        assertEquals(List.of("register " + session.getFpid(), "login " + session.getFpid()), told.subList(told.size() - 2, told.size()));

        presenter.logout();
        account.login();
        find("fp__account_register_clickable").performClick();
        // The same address again gets the TAKEN toast, the register callback receives that code,
        // and nobody is logged in.
        submit("fp__account_register_button", form, email, "secret3", "secret3", getLocalizedErrorMsg(Accounts.TAKEN));
        assertFalse(account.isUserLoggedIn());
        assertEquals("register " + Accounts.TAKEN, last());
    }

    @Test
    public void resetPasswordByEmail() throws Exception {
        emailWindowForAnAccount();
        find("fp__account_reset_password_clickable").performClick();
        String[] form = {"reset_email_field"};
        submit("fp__account_reset_button", form, "x" + email, getLocalizedErrorMsg(Accounts.NO_SUCH_ACCOUNT));

        // The known address passes, and the button is then tapped a second time. After the wait,
        // the 300 ms sleep and another idle, exactly one dialog may be shown.
        submit("fp__account_reset_button", form, email);
        find("fp__account_reset_button").performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(texts.fp__account_reset_password_success,
                ((TextView) dialog.findViewById(ResourceUtils.getId(activity, "msg"))).getText().toString());

        // The reset stores the mailed text under the address in Accounts.mails, and logging in
        // with that text as the password must succeed.
        emailLogin(Accounts.mails.get(email));
        idleUntil(account::isUserLoggedIn);
    }

    @Test
    public void changePassword() throws Exception {
        account.register(email, "secret1");
        idleUntil(account::isUserLoggedIn);
        WindowManager.getInstance().showWindow(WindowId.UserCenter);
        // The change-password window opens on top of the user center.
        WindowManager.getInstance().showChangePassword();
        // The old password is masked like the new one.
        assertTrue(((EditText) find("fp__account_old_password_field")).getTransformationMethod() instanceof PasswordTransformationMethod);
        String[] form = {"old_password_field", "new_password_field", "re_enter_new_password_field"};
        // Two cases fail on the client checks, one is rejected by the server for a wrong old
        // password, and the last changes the password to "secret2" and shows the changed toast.
        String[][] cases = {
                {"secret1", "abc", "abc", texts.fp__account_error_min_password_len},
                {"secret1", "secret2", "secret3", texts.fp__account_error_password_not_match},
                {"secret9", "secret2", "secret2", getLocalizedErrorMsg(Accounts.WRONG_PASSWORD)},
                {"secret1", "secret2", "secret2", texts.fp__account_password_changed}};
        for (String[] c : cases) {
            submit("fp__account_change_password_button", form, c);
        }
        // Held while the user center is open; the back key on it lets them through, in order.
        assertTrue(last().startsWith("login "));
        top().dismiss();
        // Once the user center is dismissed, the two held server answers arrive in order: first
        // the wrong-password error, then the change. The window stack ends empty.
        assertEquals(List.of("password " + Accounts.WRONG_PASSWORD, "password changed"), told.subList(told.size() - 2, told.size()));
        assertEquals(0, WindowManager.getInstance().getStackSize());

        // The old password is now rejected with WRONG_PASSWORD, and the new one logs in.
        presenter.logout();
        emailLogin("secret1");
        idleUntil(() -> last().equals("login " + Accounts.WRONG_PASSWORD));
        emailLogin("secret2");
        idleUntil(account::isUserLoggedIn);
    }

    @Test
    public void resultsReachTheGameOnTheMainThread() throws Exception {
        int before = told.size();
        // login(null, null) fails because no account type is given. The callback is not run on the
        // calling thread; it waits in the main looper until that looper is idled.
        Thread game = new Thread(() -> account.login(null, null));
        game.start();
        game.join();
        assertEquals(before, told.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("login " + CGAccountError.AccountTypeError().getErrCode(), last());
    }

    @Test
    public void everyWindowOpensWithItsTexts() throws Exception {
        // Logging in first lets the windows that need a session open as well. Every WindowId is
        // then shown in turn and checked with assertTexts.
        account.login(CGAccountType.Facebook, null);
        idleUntil(account::isUserLoggedIn);
        for (WindowId id : WindowId.values()) {
            WindowManager.getInstance().showWindow(id);
            assertTrue(id.name(), top().isShowing());
            assertTexts(top().getContentView());
        }
    }

    /**
     * Walks the view tree recursively. Every TextView that has a tag must have a non-empty text,
     * or a non-empty hint for an EditText, and the tag names the failing view in the message.
     */
    private static void assertTexts(View view) {
        if (view instanceof TextView && view.getTag() != null) {
            TextView text = (TextView) view;
            assertFalse(view.getTag().toString(), TextUtils.isEmpty(text instanceof EditText ? text.getHint() : text.getText()));
        }
        // The loop condition repeats the instanceof check, so a leaf view makes zero passes.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void backReturnsToTheWindowBelowButNotPastTheFirst() {
        // Dismissing the first window leaves it showing. Opening the email window hides the first
        // window, and back restores that same PopupWindow with one entry on the stack.
        account.login();
        PopupWindow main = top();
        main.dismiss();
        assertTrue(main.isShowing());
        choose("email");
        PopupWindow email = top();
        assertFalse(main.isShowing());
        find("com_caltanix_sdk_account_back_button").performClick();
        assertFalse(email.isShowing());
        assertSame(main, top());
        assertTrue(main.isShowing());
        assertEquals(1, WindowManager.getInstance().getStackSize());

        // When the email window is the first window, its back button is invisible, and dismissing
        // it closes it and empties the stack.
        WindowManager.getInstance().clearWindows();
        WindowManager.getInstance().showWindow(WindowId.EmailLogin);
        assertEquals(View.INVISIBLE, find("com_caltanix_sdk_account_back_button").getVisibility());
        top().dismiss();
        assertFalse(top().isShowing());
        assertEquals(0, WindowManager.getInstance().getStackSize());
    }
}
