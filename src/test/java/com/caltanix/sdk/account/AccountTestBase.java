/*
 * Gives each account test a fresh start: it runs the AccountServer, builds the launch activity,
 * logs out, and records every account-listener callback in told as a short string. A successful
 * callback is recorded with the fpid ("login <fpid>"), a failed one with the error code ("login
 * <code>"). Bind results are recorded as "bind <type> ok" or "bind <type> <code>". Subclasses
 * check these strings through last() or a subList of told. They reach widgets in the newest popup
 * through top() and find(). After each test the window stack is cleared, so no popup carries over
 * into the next test.
 */
package com.caltanix.sdk.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.account.views.WindowManager;
import com.caltanix.sdk.utils.ResourceUtils;
import com.velrazo.yggp.DDUnityLaunchActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

/** Starts the app and the account server stand-in with no one logged in, and keeps what the game is told. */
abstract class AccountTestBase {

    protected Activity activity;
    /**
     * Strings are appended in callback order. JUnit makes a new instance for each test method, so
     * the list starts empty every time.
     */
    protected final List<String> told = new ArrayList<>();
    /**
     * The three fields are process-wide singletons shared by all tests. State is reset by logging
     * out in start(), not by making new objects.
     */
    protected final CGAccount account = CGAccount.getInstance();
    protected final CGAccountGlobalPresenter presenter = CGAccountGlobalPresenter.getInstance();
    protected final CGLoginSession session = CGLoginSession.getInstance();

    @Before
    public void start() throws Exception {
        AccountServer.start();
        activity = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        // Logging out happens before the new listener is installed, so the logout is not recorded
        // in this test's told.
        presenter.logout();
        account.setAccountListener(new CGAccount.CGAccountListener() {
            public void onLoginCallback(CGLoginSession s, CGError e) {
                // A null error means success, and the session's fpid is recorded. Otherwise the
                // error code is recorded.
                told.add("login " + (e == null ? s.getFpid() : e.getErrCode()));
            }

            public void onLogoutCallback(CGError e) {
                told.add("logout");
            }

            public void onBindCallback(CGAccountType type, CGError e) {
                told.add("bind " + type + " " + (e == null ? "ok" : e.getErrCode()));
            }

            public void onRegisterCallback(CGLoginSession s, CGError e) {
                told.add("register " + (e == null ? s.getFpid() : e.getErrCode()));
            }

            public void onChangePasswordCallback(CGError e) {
                told.add("password " + (e == null ? "changed" : e.getErrCode()));
            }
        });
    }

    @After
    public void closeWindows() {
        // Removes every account window the test left open, so the next test starts with an empty
        // stack.
        WindowManager.getInstance().clearWindows();
    }

    protected PopupWindow top() {
        // The popup most recently shown by the application. It may already be dismissed, which is
        // why tests check isShowing() on it.
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    protected View find(String id) {
        // Turns an id name into a resource id through ResourceUtils. The result is null when the
        // newest popup has no such view.
        return top().getContentView().findViewById(ResourceUtils.getId(activity, id));
    }

    protected String last() {
        // Throws IndexOutOfBoundsException if nothing has been recorded yet.
        return told.get(told.size() - 1);
    }
}
