/*
 * Tests, under Robolectric, that DDUnityLaunchActivity registers itself with UnityPlayer and
 * ContextConstantUtils on setup, keeps the deep link from its launch and later intents, and opens
 * and closes a WebView. The WebView is built and removed only after the main looper runs, so the
 * tests wait on it with idleUntil. Closing is observed through the static UnityPlayer.messages
 * list, which the WebView test empties before counting.
 */
package com.velrazo.yggp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.caltanix.sdk.ContextConstantUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DDUnityLaunchActivityTest {

    /** Runs the main looper until the work that another thread posts there has done its part. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // otherwise there are at most 500 rounds of 10 ms, about five seconds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void startsOverUnityAndTheSdk() {
        DDUnityLaunchActivity activity = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, ContextConstantUtils.getCurrentActivity());
        assertSame(activity.getApplication(), ContextConstantUtils.getApplication());
        // A launch without a data URI leaves the link params as an empty string, not null.
        assertEquals("", activity.GetDeepLinkParams());
    }

    @Test
    public void deepLinksFromLaunchAndNewIntents() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("yggp://open?room=1"));
        ActivityController<DDUnityLaunchActivity> controller =
                Robolectric.buildActivity(DDUnityLaunchActivity.class, launch).setup();
        assertEquals("yggp://open?room=1", controller.get().GetDeepLinkParams());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("yggp://open?room=2")));
        assertEquals("yggp://open?room=2", controller.get().GetDeepLinkParams());

        // An intent without a data URI keeps the last link, so room=2 stays.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("yggp://open?room=2", controller.get().GetDeepLinkParams());
    }

    @Test
    public void webViewOpensAndThePageClosesIt() throws Exception {
        DDUnityLaunchActivity activity = Robolectric.buildActivity(DDUnityLaunchActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Emptied so that the message counts of 1 and 2 below come only from this test.
        UnityPlayer.messages.clear();

        activity.CreateWebView("https://example.org/notice");
        // CreateWebView returns before the view exists, so the field is polled until it is set.
        idleUntil(() -> activity.mWebView != null);
        WebView webView = activity.mWebView;
        assertSame(content, webView.getParent());
        assertEquals("https://example.org/notice", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        ((JavaScriptInterface) shadowOf(webView).getJavascriptInterface("webkit")).gmoCloseScreen();
        // The page's close call, made through the "webkit" interface, removes the view and sends
        // exactly one message to Unity.
        idleUntil(() -> UnityPlayer.messages.size() == 1);
        assertNull(activity.mWebView);
        assertNull(webView.getParent());
        assertEquals("DiandianSdk.OnWebViewClose()", UnityPlayer.messages.get(0));

        // Sends the same close message a second time, after the WebView is already gone.
        activity.JSBridgeCallBack();
        idleUntil(() -> UnityPlayer.messages.size() == 2);
        assertEquals("DiandianSdk.OnWebViewClose()", UnityPlayer.messages.get(1));
    }
}
