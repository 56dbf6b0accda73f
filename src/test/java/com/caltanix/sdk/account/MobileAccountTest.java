/*
 * Covers the mobile-number windows: picking a country code, requesting a verification code with
 * its countdown, registering, logging in, resetting the password and binding a number to a guest.
 * The country list loads asynchronously, so countries() waits until the code field shows "US+1".
 * The second entry in the list is "GB+44". The AccountServer stores each sent code in
 * Accounts.smsCodes under "<type>:+<code> <number>". Register and bind use type "0" and reset uses
 * "1". Each test instance builds a new number from nanoTime, so tests do not register the same
 * number.
 */
package com.caltanix.sdk.account;

import static com.caltanix.sdk.CGError.getLocalizedErrorMsg;
import static com.velrazo.yggp.DDUnityLaunchActivityTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caltanix.sdk.account.views.WindowId;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.utils.LanguageResourceUtils;
import com.caltanix.sdk.utils.ResourceUtils;
import com.caltanix.sdk.utils.StringBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import accountserver.Accounts;

@RunWith(RobolectricTestRunner.class)
public class MobileAccountTest extends AccountTestBase {

    private static final String CODE = "fp__account_verify_code_button";
    private static final String SUBMIT = "fp__account_register_button";
    private static final String REGISTER = "fp__account_register_tv";
    private static final String COUNTRY = "fp__account_country_calling_code";
    private static final String[] NUMBER = {"mobile_field"};
    private static final String[] FORM = {"mobile_field", "code_field", "password_field", "confirm_password_field"};

    private StringBean texts;
    /**
     * Four fixed digits followed by the six characters at positions 4 to 9 of nanoTime's decimal
     * text, which gives a ten-digit number.
     */
    private final String mobile = "2015" + String.valueOf(System.nanoTime()).substring(4, 10);

    @Before
    public void texts() {
        texts = LanguageResourceUtils.getStringBean();
    }

    /**
     * Takes an explicit window because the country list opens above the form, and the form's
     * fields must still be reached.
     */
    private View find(PopupWindow w, String id) {
        return w.getContentView().findViewById(ResourceUtils.getId(activity, id));
    }

    private String text(PopupWindow w, String id) {
        return ((TextView) find(w, id)).getText().toString();
    }

    /** The mobile login window or the one its link opens, if asked once it shows the first country. */
    private PopupWindow mobileWindow(String link, boolean countries) throws InterruptedException {
        account.login();
        top().getContentView().findViewWithTag("mobile").performClick();
        if (link != null) {
            find(top(), link).performClick();
        }
        return countries ? countries(top()) : top();
    }

    private PopupWindow countries(PopupWindow w) throws InterruptedException {
        idleUntil(() -> "US+1".equals(text(w, COUNTRY)));
        return w;
    }

    private void pickSecond(PopupWindow w) {
        // The picker's content view is a ListView. A click at position 1 selects the second
        // country.
        find(w, COUNTRY).performClick();
        ((ListView) top().getContentView()).performItemClick(null, 1, 1);
    }

    /** Types c into the fields, taps the button; a text more is the toast it must get. */
    private void submit(PopupWindow w, String button, String[] fields, String... c) throws InterruptedException {
        for (int i = 0; i < fields.length; i++) {
            ((EditText) find(w, "fp__account_" + fields[i])).setText(c[i]);
        }
        find(w, button).performClick();
        if (c.length > fields.length) {
            idleUntil(() -> c[fields.length].equals(ShadowToast.getTextOfLatestToast()));
            ShadowToast.reset();
        }
    }

    /**
     * Requests a code for the current number under "+1" and waits until the server has stored it,
     * for example under "0:+1 " followed by the number. It then returns that code.
     */
    private String code(PopupWindow w, String type) throws InterruptedException {
        submit(w, CODE, NUMBER, mobile);
        idleUntil(() -> Accounts.smsCodes.containsKey(type + ":+1 " + mobile));
        return Accounts.smsCodes.get(type + ":+1 " + mobile);
    }

    /**
     * Registers the number with "secret1", saves the new fpid and logs out. Later tests log in to
     * that account again.
     */
    private String registered() throws InterruptedException {
        PopupWindow window = mobileWindow(REGISTER, true);
        submit(window, SUBMIT, FORM, mobile, code(window, "0"), "secret1", "secret1");
        idleUntil(account::isUserLoggedIn);
        String fpid = session.getFpid();
        presenter.logout();
        return fpid;
    }

    @Test
    public void eachMobileWindowShowsTheFirstCountryAndPicksAnother() throws Exception {
        PopupWindow register = mobileWindow(REGISTER, true);
        pickSecond(register);
        // Position 1 of the list reads "GB+44". The picker closes after the choice, and the form
        // shows the new code.
        assertEquals("GB+44", ((TextView) ((ListView) top().getContentView()).getAdapter().getView(1, null, null)).getText());
        assertFalse(top().isShowing());
        assertEquals("GB+44", text(register, COUNTRY));
    }

    @Test
    public void aValidNumberGetsACodeAndTheButtonCountsDown() throws Exception {
        PopupWindow window = mobileWindow(REGISTER, false);
        // gb is four other digits followed by the last six digits of mobile. Before the list
        // loads, the request fails on the country code. Under "+1" the number is invalid and no
        // code is stored for it.
        String gb = "7400" + mobile.substring(4);
        submit(window, CODE, NUMBER, gb, texts.fp__account_error_invalid_country_code);
        countries(window);
        submit(window, CODE, NUMBER, gb, texts.fp__account_error_invalid_mobile);
        assertFalse(Accounts.smsCodes.toString().contains(gb));

        pickSecond(window);
        submit(window, CODE, NUMBER, gb);
        // After the code is sent, the button counts down from 59 seconds.
        idleUntil(() -> text(window, CODE).equals(texts.fp_count_down + "(59S)"));
        assertTrue(Accounts.smsCodes.containsKey("0:+44 " + gb));
        // Each idleMainLooper call moves the clock forward. After 1 s the button shows 58S. After
        // 59 s in all it is still disabled. At 60 s it is enabled again with the get-code label.
        ShadowLooper.idleMainLooper(1000);
        assertEquals(texts.fp_count_down + "(58S)", text(window, CODE));
        ShadowLooper.idleMainLooper(58000);
        assertFalse(find(window, CODE).isEnabled());
        ShadowLooper.idleMainLooper(1000);
        assertTrue(find(window, CODE).isEnabled());
        assertEquals(texts.cg__account_mainlogin_get_verification_code, text(window, CODE));

        PopupWindow reset = mobileWindow("fp__account_reset_password_tv", true);
        submit(reset, CODE, NUMBER, mobile, getLocalizedErrorMsg(Accounts.NO_SUCH_ACCOUNT));
        // The reset window refuses a number that has no account. The button stays enabled because
        // no countdown started.
        assertTrue(find(reset, CODE).isEnabled());
    }

    @Test
    public void registerByMobileWithTheRightCode() throws Exception {
        PopupWindow window = mobileWindow(REGISTER, true);
        String code = code(window, "0");
        // Chooses a six-digit code that is sure to differ from the real one, so the server must
        // answer WRONG_CODE.
        submit(window, SUBMIT, FORM, mobile, code.equals("000000") ? "111111" : "000000", "secret1", "secret1",
                getLocalizedErrorMsg(Accounts.WRONG_CODE));
        submit(window, SUBMIT, FORM, mobile, code, "abc", "abc", texts.fp__account_error_min_password_len);
        submit(window, SUBMIT, FORM, mobile, code, "secret1", "secret2", texts.fp__account_error_password_not_match);
        submit(window, SUBMIT, FORM, mobile, code, "secret1", "secret1");
        idleUntil(account::isUserLoggedIn);
        // The session stores the country code "1" and the number separately.
        assertEquals("1" + mobile, session.getCsc() + session.getMobile());
        assertEquals("login " + session.getFpid(), last());
    }

    @Test
    public void mobileLoginTakesTheRightPasswordOnly() throws Exception {
        String fpid = registered();
        PopupWindow window = mobileWindow(null, true);
        String[] form = {"mobile_field", "password_field"};
        String button = "fp__account_mobile_login_button";
        // "123" fails the number check on the client. The wrong password is rejected by the
        // server, and its code also reaches the login callback.
        submit(window, button, form, "123", "secret1", texts.fp__account_error_invalid_mobile);
        submit(window, button, form, mobile, "secret2", getLocalizedErrorMsg(Accounts.WRONG_PASSWORD));
        assertEquals("login " + Accounts.WRONG_PASSWORD, last());
        submit(window, button, form, mobile, "secret1");
        idleUntil(account::isUserLoggedIn);
        assertEquals(fpid, session.getFpid());
    }

    @Test
    public void resetByMobileChangesThePassword() throws Exception {
        String fpid = registered();
        PopupWindow window = mobileWindow("fp__account_reset_password_tv", true);
        // A reset code of type "1" together with a new password closes every window and shows the
        // success toast. After that only "secret2" logs in, and it reaches the same fpid.
        submit(window, SUBMIT, FORM, mobile, code(window, "1"), "secret2", "secret2", texts.fp__account_reset_password_success);
        assertEquals(0, WindowManager.getInstance().getStackSize());

        account.loginMobile(mobile, "1", "secret1");
        idleUntil(() -> last().equals("login " + Accounts.WRONG_PASSWORD));
        account.loginMobile(mobile, "1", "secret2");
        idleUntil(account::isUserLoggedIn);
        assertEquals(fpid, session.getFpid());
    }

    @Test
    public void aBoundNumberLogsInToTheAccount() throws Exception {
        // A guest binds the number from the user center. Logging in by that number then returns
        // the guest's fpid, and the user center shows the number with its "+1" code.
        account.login(CGAccountType.Express, null);
        idleUntil(account::isUserLoggedIn);
        String fpid = session.getFpid();
        WindowManager.getInstance().showWindow(WindowId.UserCenter);
        find(top(), "fp__account_bind_account_button").performClick();
        top().getContentView().findViewWithTag("mobile").performClick();
        PopupWindow window = countries(top());
        submit(window, SUBMIT, FORM, mobile, code(window, "0"), "secret1", "secret1", texts.fp__account_bind_success);
        assertTrue(session.getSocialBindList().contains("mobile"));

        presenter.logout();
        account.loginMobile(mobile, "1", "secret1");
        idleUntil(account::isUserLoggedIn);
        assertEquals(fpid, session.getFpid());
        WindowManager.getInstance().showWindow(WindowId.UserCenter);
        assertEquals("(+1" + mobile + ")", text(top(), "fp__account_bound_info"));
    }
}
