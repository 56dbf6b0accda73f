/*
 * Robolectric tests that drive the account-removal manager against a local account server and
 * check what reaches the game's delegate. Each test logs in through the account presenter, makes
 * one manager call through call, and waits until the delegate installed in start has written that
 * callback into told. The tests change removal status codes directly on the server's in-memory
 * Accounts records between calls, then check both the callbacks and what the manager caches in
 * local storage. Identity must be verified before removal, and a removal must have started before
 * it can be revoked.
 */
package com.caltanix.sdk.account.removal;

import static com.velrazo.yggp.DDUnityLaunchActivityTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.account.CGAccount;
import com.caltanix.sdk.account.CGAccountGlobalPresenter;
import com.caltanix.sdk.account.CGAccountType;
import com.caltanix.sdk.account.removal.global.CGGlobalRemovalAccountInfo;
import com.caltanix.sdk.account.removal.global.CGRemoveAccountManager;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.velrazo.yggp.DDUnityLaunchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import accountserver.AccountServer;
import accountserver.Accounts;
import accountserver.Removals;
import socialsignin.SocialSignIn;

@RunWith(RobolectricTestRunner.class)
public class AccountRemovalTest {

    /**
     * One singleton is shared by every test; start replaces its delegate each time, so callbacks
     * reach the current test's told.
     */
    private final CGRemoveAccountManager manager = CGRemoveAccountManager.getInstance();
    private Activity activity;
    /**
     * The last callback as a tag followed by its arguments, for example {"status", fpid, general
     * status, status code, error}; every callback puts the error last.
     */
    private Object[] told;

    @Before
    public void start() throws Exception {
        // The account server is started and any login left by an earlier test is logged out, so
        // every test begins with no player logged in.
        AccountServer.start();
        activity = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        CGAccountGlobalPresenter.getInstance().logout();
        // Each of the five callbacks overwrites told, so only the latest one is ever seen; index 1
        // holds the fpid, list or info, which is what code checks for null.
        manager.setRemoveAccountDelegate(new CGRemoveAccountDelegate() {
            public void onRequestAccountRemovalStatusCallback(String fpid, CGAccountRemoveGeneralStatus g, int s, CGError e) {
                told = new Object[]{"status", fpid, g, s, e};
            }

            public void onRevokeAccountRemovalCallback(String fpid, CGAccountRemoveGeneralStatus g, int s, CGError e) {
                told = new Object[]{"revoke", fpid, g, s, e};
            }

            public void onRequestValidSocialListCallback(List<CGAccountType> list, CGError e) {
                told = new Object[]{"list", list, e};
            }

            public void onVerifyUserIdentityCallback(CGBaseRemovalAccountInfo info, CGError e) {
                told = new Object[]{"verify", info, e};
            }

            public void onRemoveAccountCallback(String fpid, CGAccountRemoveGeneralStatus g, int s, CGError e) {
                told = new Object[]{"remove", fpid, g, s, e};
            }
        });
    }

    /** Logs in anew as the game does; a social type signs in as the platform's player uid. */
    private String login(CGAccountType type, String uid) throws InterruptedException {
        CGAccountGlobalPresenter.getInstance().logout();
        // A null uid means no social player is set, which is how the Express (guest) logins below
        // are made.
        if (uid != null) {
            SocialSignIn.setPlayer(type.getSocialType(), uid, "name " + uid, uid + "@example.com");
        }
        CGAccount.getInstance().login(type, null);
        // The login finishes asynchronously, so the looper is run until a user is logged in; the
        // returned user id is what the tests compare with each fpid.
        idleUntil(() -> CGAccount.getInstance().isUserLoggedIn());
        return ContextConstantUtils.getUserId();
    }

    private Object[] call(Runnable call) throws InterruptedException {
        // Clearing told first makes the wait end only on the callback this call causes, not on one
        // left over from an earlier call.
        told = null;
        call.run();
        idleUntil(() -> told != null);
        return told;
    }

    /** A refusal's code (CGAccountError: 2001 status, 2003 type, 2004 process, 2005-2006 email, 2007-2008 list). */
    private int code(Runnable call) throws InterruptedException {
        Object[] result = call(call);
        // A refusal carries either no fpid, list or info, or the Unknown general status.
        assertTrue(result[1] == null || result[2] == CGAccountRemoveGeneralStatus.Unknown);
        return ((CGError) result[result.length - 1]).getErrCode();
    }

    private CGBaseRemovalAccountInfo verify(CGAccountType type) throws InterruptedException {
        // verifyUserIdentity reports the verified account's info as index 1 of its callback.
        return (CGBaseRemovalAccountInfo) call(() -> manager.verifyUserIdentity(new CGRemovalAccountVerifyData(type, "global")))[1];
    }

    private int cachedGeneralStatus() {
        // -1 is returned when nothing is stored, so it is distinguishable from the -99 written at
        // logout.
        return LocalStorageUtils.retrieveInt(activity, CGRemoveAccountManager.REMOVE_STATUS_CODE_GENERAL, -1);
    }

    @Test
    public void statusComesFromTheServerAndIsCached() throws Exception {
        String fpid = login(CGAccountType.Express, null);
        assertArrayEquals(new Object[]{"status", fpid, CGAccountRemoveGeneralStatus.Normal, Removals.NOT_ASKED, null},
                call(manager::requestAccountRemovalStatus));

        // Changing the server record directly makes the next status request report Removing with
        // code ASKED, and the manager caches the general code.
        Accounts.Account stored = Accounts.accounts.get(fpid);
        stored.removeStatusCode = Removals.ASKED;
        stored.removeStatusCodeGeneral = Removals.REMOVING;
        assertArrayEquals(new Object[]{"status", fpid, CGAccountRemoveGeneralStatus.Removing, Removals.ASKED, null},
                call(manager::requestAccountRemovalStatus));
        assertEquals(Removals.REMOVING, cachedGeneralStatus());

        CGAccountGlobalPresenter.getInstance().logout();
        // Logging out replaces the cached general status with -99.
        assertEquals(-99, cachedGeneralStatus());
        // Logging in again as a guest gives back the same fpid, and the cached REMOVING value
        // returns without any status request.
        assertEquals(fpid, login(CGAccountType.Express, null));
        assertEquals(Removals.REMOVING, cachedGeneralStatus());
    }

    @Test
    public void socialListKeepsOfferedVerifiableBoundTypes() throws Exception {
        // System.nanoTime makes a new platform player, and so a new account, on every run.
        login(CGAccountType.Facebook, "f" + System.nanoTime());
        // Of three offered types, only Facebook, the type this player signed in with, comes back.
        assertArrayEquals(new Object[]{"list", Collections.singletonList(CGAccountType.Facebook), null},
                call(() -> manager.requestAvailableSocialList(Arrays.asList(CGAccountType.Facebook, CGAccountType.Google, CGAccountType.Twitter))));

        // An empty list is refused with 2007; a list holding no type the player can use is refused
        // with 2008.
        assertEquals(2007, code(() -> manager.requestAvailableSocialList(Collections.emptyList())));
        assertEquals(2008, code(() -> manager.requestAvailableSocialList(Arrays.asList(CGAccountType.Twitter, CGAccountType.Email))));
    }

    @Test
    public void guestAtOnceBoundSocialThroughSignInOtherPlayersRefused() throws Exception {
        String fpid = login(CGAccountType.Express, null);
        CGBaseRemovalAccountInfo info = verify(CGAccountType.Express);
        assertEquals(fpid, info.getFpid());
        assertEquals("global", info.getRegion());

        // A second Facebook player is logged in first so that, at the end, the platform can be
        // switched to a player who exists but is not the one logged in.
        String otherUid = "f" + System.nanoTime();
        login(CGAccountType.Facebook, otherUid);
        fpid = login(CGAccountType.Facebook, "f" + System.nanoTime());
        // The list request runs before verification, as in the other tests that verify a social
        // type; its result is not checked here.
        call(() -> manager.requestAvailableSocialList(Arrays.asList(CGAccountType.Facebook, CGAccountType.Google)));
        info = verify(CGAccountType.Facebook);
        assertEquals(fpid, info.getFpid());
        assertSame(CGAccountType.Facebook, info.getAccountType());

        // Once the account is a Facebook one, verifying as Express or as an unbound Google account
        // is refused with 2003.
        assertEquals(2003, code(() -> manager.verifyUserIdentity(new CGRemovalAccountVerifyData(CGAccountType.Express, "global"))));
        assertEquals(2003, code(() -> manager.verifyUserIdentity(new CGRemovalAccountVerifyData(CGAccountType.Google, "global"))));
        SocialSignIn.setPlayer("facebook", otherUid, "other", "other@example.com");
        // With the platform now signed in as the other player, even a Facebook verification is
        // refused with 2003.
        assertEquals(2003, code(() -> manager.verifyUserIdentity(new CGRemovalAccountVerifyData(CGAccountType.Facebook, "global"))));
    }

    @Test
    public void removalMarksTheVerifiedAccountWithItsEmail() throws Exception {
        // A Google account is verified and then left by logging in as a guest, so staleInfo
        // belongs to an account that is no longer current.
        String stale = login(CGAccountType.Google, "g" + System.nanoTime());
        call(() -> manager.requestAvailableSocialList(Collections.singletonList(CGAccountType.Google)));
        CGBaseRemovalAccountInfo staleInfo = verify(CGAccountType.Google);
        String fpid = login(CGAccountType.Express, null);
        CGBaseRemovalAccountInfo info = verify(CGAccountType.Express);

        // Removal needs an email: none gives 2005, and one without an at sign gives 2006.
        assertEquals(2005, code(() -> manager.removeAccount(info)));
        info.setEmail("no-at-sign.example.com");
        assertEquals(2006, code(() -> manager.removeAccount(info)));
        staleInfo.setEmail("p@example.com");
        assertEquals(stale, staleInfo.getFpid());
        // A valid email does not help info for an account other than the logged-in one: 2004.
        assertEquals(2004, code(() -> manager.removeAccount(staleInfo)));

        info.setEmail("p@example.com");
        Accounts.Account stored = Accounts.accounts.get(fpid);
        // While the server says REMOVING, it refuses with its own WRONG_STATUS code, and a second
        // attempt with the same info is then refused with 2004.
        stored.removeStatusCodeGeneral = Removals.REMOVING;
        assertEquals(Removals.WRONG_STATUS, code(() -> manager.removeAccount(info)));
        assertEquals(2004, code(() -> manager.removeAccount(info)));

        // With the server back to NORMAL and the status refreshed, the removal succeeds, and the
        // server stores the email given with it.
        stored.removeStatusCodeGeneral = Removals.NORMAL;
        call(manager::requestAccountRemovalStatus);
        assertArrayEquals(new Object[]{"remove", fpid, CGAccountRemoveGeneralStatus.Removing, Removals.ASKED, null},
                call(() -> manager.removeAccount(info)));
        assertEquals("p@example.com", stored.removalEmail);
    }

    @Test
    public void revokeRestoresAnAccountBeingRemoved() throws Exception {
        String fpid = login(CGAccountType.Express, null);
        // Revoking before any removal has been requested is refused with 2001.
        assertEquals(2001, code(manager::revokeAccountRemoval));

        CGBaseRemovalAccountInfo info = verify(CGAccountType.Express);
        info.setEmail("p@example.com");
        // The removal's callback is not checked; the call only puts the account into removal so
        // that the revoke has something to undo.
        call(() -> manager.removeAccount(info));
        assertArrayEquals(new Object[]{"revoke", fpid, CGAccountRemoveGeneralStatus.Normal, Removals.REVOKED, null},
                call(manager::revokeAccountRemoval));
        // Revoking reports Normal with code REVOKED and sets the server's general status back to
        // NORMAL.
        assertEquals(Removals.NORMAL, Accounts.accounts.get(fpid).removeStatusCodeGeneral);
    }

    @Test
    public void everyCallNeedsALoggedInPlayer() throws Exception {
        // start has logged out, so each of the five calls, even a removal with an empty info, must
        // end with the UserNotLoggedIn error as its last argument.
        Runnable[] calls = {manager::requestAccountRemovalStatus, manager::revokeAccountRemoval,
                () -> manager.requestAvailableSocialList(Collections.singletonList(CGAccountType.Google)),
                () -> manager.verifyUserIdentity(new CGRemovalAccountVerifyData(CGAccountType.Express, "global")),
                () -> manager.removeAccount(new CGGlobalRemovalAccountInfo())};
        for (Runnable call : calls) {
            Object[] result = call(call);
            assertSame(CGError.UserNotLoggedIn, result[result.length - 1]);
        }
    }
}
