/*
 * Tests of the AdMob helper singleton through a proxy delegate that writes each callback as a line
 * in events. The tests run in name order because the helper starts only once per process, in
 * a_start, and the later tests rely on that start. Loads and shows are asynchronous, so the main
 * looper is drained with idle, and onScreen advances the clock until a fake full-screen ad closes.
 * The open-ad setting is stored under the package name plus AD_CONFIG_SUFFIX, and it is read when
 * the activity starts.
 */
package com.caltanix.sdk.advertising.admob;

import static com.caltanix.sdk.advertising.CGAdvertising.CGAdvertisingDuty.InterstitialAd;
import static com.caltanix.sdk.advertising.CGAdvertising.CGAdvertisingDuty.OpenAd;
import static com.caltanix.sdk.advertising.CGAdvertising.CGAdvertisingDuty.RewardAd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.caltanix.sdk.CGError;
import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.advertising.CGAdDelegate;
import com.caltanix.sdk.advertising.CGAdvertising;
import com.caltanix.sdk.advertising.CGAdvertising.CGAdvertisingDuty;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.google.android.gms.ads.FullScreenAd;
import com.velrazo.yggp.DDUnityLaunchActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The helper starts once per process, at the app's first start (a_start), with the settings' config; the tests share it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdmobTest {

    /**
     * Ad unit ids are this prefix plus text appended by string concatenation: ID + 3 is
     * "ca-app-pub-1/3", and ID + 5 + 1 is "ca-app-pub-1/51", not "/6".
     */
    private static final String ID = "ca-app-pub-1/";
    private final CGAdmobHelper helper = CGAdmobHelper.getInstance();
    private final List<String> events = new ArrayList<>();
    /** The game's delegate: each call as a line, an error as its code. */
    private final CGAdDelegate delegate = (CGAdDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{CGAdDelegate.class}, (proxy, method, args) -> {
                // For example, onAdFailedToShow(RewardAd, "ca-app-pub-1/2", error 3002) becomes
                // "onAdFailedToShow RewardAd ca-app-pub-1/2 3002".
                StringBuilder event = new StringBuilder(method.getName());
                for (Object arg : args == null ? new Object[0] : args) {
                    event.append(' ').append(arg instanceof CGError ? ((CGError) arg).getErrCode() : arg);
                }
                // On a load, the helper's own answer at that moment is added, so the tests also
                // check that isAdLoaded agrees with the callback.
                if (method.getName().equals("onAdLoaded")) {
                    event.append(helper.isAdLoaded((CGAdvertisingDuty) args[0], (String) args[1]) ? " ready" : " not ready");
                }
                events.add(event.toString());
                return null;
            });

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void onScreen() {
        // The fake ad stays on screen for ON_SCREEN_MILLIS; advancing the clock by that much lets
        // it close and report onAdClosed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FullScreenAd.ON_SCREEN_MILLIS));
    }

    private void launch() {
        helper.setDelegate(delegate);
        // The androidx startup initializers registered under this authority run before the
        // activity is built, then the looper is drained so the start-up callbacks arrive.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.velrazo.yggp.androidx-startup");
        Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
        idle();
    }

    private void start() {
        launch();
        // The launch's own callbacks are dropped so that each test checks only the events it
        // causes.
        events.clear();
    }

    @Test
    public void a_start() throws Exception {
        // The process's first start: an open ad that an earlier run stored (useOpenAd) shows over
        // the game, and the helper starts; in Germany consent is asked first: until it is
        // answered, Mobile Ads waits and ads are refused.
        Locale.setDefault(Locale.GERMANY);
        Context context = RuntimeEnvironment.getApplication();
        // Writing the stored config here looks to the launch as if an earlier run had called
        // useOpenAd(true, ID + 3).
        ObjectStorageUtils.writeState(new HashMap<>(Map.of("isOpen", true, "adUnitId", ID + 3)), context,
                context.getPackageName() + CGAdmobHelper.AD_CONFIG_SUFFIX);
        // Until the module is initialized (as with it switched off), the game's open-ad calls are
        // refused and make no ad function.
        helper.setDelegate(delegate);
        // Before launch the module is not initialized: the load and show give no callbacks, and
        // nothing counts as loaded.
        helper.loadAd(OpenAd, ID + 3);
        helper.showAd(OpenAd, ID + 3);
        assertFalse(helper.isAdLoaded(OpenAd, ID + 3));
        idle();
        assertTrue(events.isEmpty());
        launch();
        // The launch shows the stored open ad; its load reports "not ready", and onScreen lets it
        // close.
        onScreen();
        // (The open-ad function's own Mobile Ads start tells the delegate; the helper still waits.)
        assertEquals(List.of("onAdInited AdmobAd", "onAdLoaded OpenAd " + ID + "3 not ready", "onAdOpened OpenAd " + ID + 3,
                "onAdClosed OpenAd " + ID + 3), events);
        events.clear();
        // While consent is pending, the interstitial load and show are refused without any
        // callback.
        helper.loadAd(InterstitialAd, ID + 1);
        helper.showAd(InterstitialAd, ID + 1);
        idle();
        assertTrue(events.isEmpty());
        // Accepting consent initializes the module, but the earlier refused load is not retried,
        // so nothing is loaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(helper.isModuleInitialized());
        assertFalse(helper.isAdLoaded(InterstitialAd, ID + 1));
        // The next start only tells the delegate again.
        Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
        // The second activity start adds only one more onAdInited.
        assertEquals(List.of("onAdInited AdmobAd", "onAdInited AdmobAd"), events);
    }

    @Test
    public void b_interstitialAndRewarded() throws Exception {
        start();
        helper.loadAd(InterstitialAd, ID + 1);
        idle();
        assertTrue(helper.isAdLoaded(InterstitialAd, ID + 1));
        helper.showAd(InterstitialAd, ID + 1);
        idle();
        // A shown ad no longer counts as loaded, so the same unit must be loaded again before the
        // next show.
        assertFalse(helper.isAdLoaded(InterstitialAd, ID + 1));
        onScreen();
        helper.loadAd(RewardAd, ID + 2);
        idle();
        helper.showAd(RewardAd, ID + 2);
        onScreen();
        // Showing the reward ad a second time with nothing loaded fails with 3002; a unit id that
        // does not start with ID fails to load with 3001.
        helper.showAd(RewardAd, ID + 2);
        helper.loadAd(InterstitialAd, "interstitial");
        helper.loadAd(RewardAd, ID + 2);
        idle();
        assertTrue(helper.isAdLoaded(RewardAd, ID + 2));
        // One millisecond past EXPIRATION_INTERVAL, the loaded reward ad expires and is no longer
        // reported as loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CGAdvertising.EXPIRATION_INTERVAL + 1));
        assertFalse(helper.isAdLoaded(RewardAd, ID + 2));
        assertEquals(List.of("onAdLoaded InterstitialAd " + ID + "1 ready", "onAdOpened InterstitialAd " + ID + 1,
                "onAdClosed InterstitialAd " + ID + 1, "onAdLoaded RewardAd " + ID + "2 ready", "onAdOpened RewardAd " + ID + 2,
                "onRewarded " + ID + "2 1 reward", "onAdClosed RewardAd " + ID + 2, "onAdFailedToShow RewardAd " + ID + "2 3002",
                "onAdFailedToLoad InterstitialAd interstitial 3001", "onAdLoaded RewardAd " + ID + "2 ready"), events);
        // Without a delegate, a refused show is only logged.
        helper.setDelegate(null);
        // With no delegate, the refused show must not throw.
        helper.showAd(RewardAd, ID + 2);
    }

    @Test
    public void c_appOpen() throws Exception {
        start();
        Context context = ContextConstantUtils.getActiveContext();
        String config = context.getPackageName() + CGAdmobHelper.AD_CONFIG_SUFFIX;
        // useOpenAd stores the config that the next process reads, as a_start's config did.
        helper.useOpenAd(true, ID + 3);
        // The next launch: a new process, whose process lifecycle tells the open-ad function ON_CREATE.
        Robolectric.buildActivity(DDUnityLaunchActivity.class).setup();
        // onCreate stands in for the process lifecycle's ON_CREATE: the stored unit ID + 3 is
        // loaded and shown.
        AdmobOpenFunction.getInstance().onCreate();
        idle();
        helper.loadAd(OpenAd, ID + 4);
        idle();
        // The first show of ID + 4 fails with 3002 because ID + 3 is still on screen; after
        // onScreen the same show succeeds.
        helper.showAd(OpenAd, ID + 4); // refused: the launch's ad is on screen
        onScreen();
        helper.showAd(OpenAd, ID + 4);
        idle();
        onScreen();
        helper.useOpenAd(false, ID + 4);
        // Switching the open ad off stores isOpen false but keeps the stored unit ID + 3, not the
        // ID + 4 passed in.
        assertEquals(Map.of("isOpen", false, "adUnitId", ID + 3), ObjectStorageUtils.readState(context, config));
        // With the open ad off, a further ON_CREATE adds no event, as the expected list ends with
        // the ID + 4 close.
        AdmobOpenFunction.getInstance().onCreate();
        idle();
        assertEquals(List.of("onAdInited AdmobAd", "onAdLoaded OpenAd " + ID + "3 ready", "onAdOpened OpenAd " + ID + 3, "onAdLoaded OpenAd " + ID + "4 ready",
                "onAdFailedToShow OpenAd " + ID + "4 3002", "onAdClosed OpenAd " + ID + 3, "onAdOpened OpenAd " + ID + 4,
                "onAdClosed OpenAd " + ID + 4), events);
    }

    @Test
    public void d_revenue() throws Exception {
        start();
        for (CGAdvertisingDuty duty : CGAdvertisingDuty.values()) {
            // Each duty gets its own unit, ID + 5 + ordinal, so the three units are "/50", "/51"
            // and "/52".
            helper.loadAd(duty, ID + 5 + duty.ordinal());
        }
        idle();
        ShadowLog.clear();
        for (CGAdvertisingDuty duty : CGAdvertisingDuty.values()) {
            // 2,500,000 micros in USD is 2.5 dollars, the value the log lines below must contain.
            FullScreenAd.LOADED.get(ID + 5 + duty.ordinal()).reportPaidEvent(2_500_000, "USD");
        }
        assertEquals(3, logs("CGBi", "\"publisher_revenue\":2.5"));
        // The open ad sends nothing to TGA; the Adjust module is absent here.
        assertEquals(2, logs("TGA", "\"cg_amount_usd\":2.5"));
        assertEquals(3, logs(CGAdmobHelper.LOG_TAG, "Paid event of value 2.5 "));
        // Every paid event is also logged as not reaching the missing Adjust module.
        assertEquals(3, logs(CGAdmobHelper.LOG_TAG, "CGAdjust module not support"));
    }

    private static long logs(String tag, String text) {
        // Counts the log lines under a tag that contain the text.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    @Test
    public void e_consent() throws Exception {
        start();
        // Before any dialog is shown, no revocation is flagged.
        assertFalse(helper.isShouldShowConsentRevocation());
        // In the US there are no privacy options to show; in Germany there are.
        helper.showConsentRevocation();
        idle();
        Locale.setDefault(Locale.GERMANY);
        helper.showConsentRevocation();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(helper.isShouldShowConsentRevocation());
        assertEquals(List.of("onShowDialogFail 3003", "onShowDialogSuccessful"), events);
    }
}
