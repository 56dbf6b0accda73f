// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * A full-screen ad of the stand-in. A load answers on the main looper and fails for a unit id not
 * of the form "ca-app-pub-<digits>/<digits>". A shown ad reports shown, stays on screen for
 * ON_SCREEN_MILLIS, then is dismissed; an ad is shown once. It pays nothing by itself: only
 * reportPaidEvent, called by a test, makes it report a paid event.
 */
public abstract class FullScreenAd {

    public static final long ON_SCREEN_MILLIS = 5000;
    /** The last ad loaded for each unit id. */
    public static final Map<String, FullScreenAd> LOADED = new ConcurrentHashMap<>();
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private final String adUnitId;
    private final ResponseInfo responseInfo = new ResponseInfo();
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected FullScreenAd(Context context, String adUnitId, AdRequest request) {
        Objects.requireNonNull(context, "Context cannot be null.");
        Objects.requireNonNull(request, "AdRequest cannot be null.");
        this.adUnitId = Objects.requireNonNull(adUnitId, "AdUnitId cannot be null.");
    }

    protected static <T extends FullScreenAd> void load(T ad, AdLoadCallback<T> callback) {
        String adUnitId = ad.getAdUnitId();
        post(0, () -> {
            if (AD_UNIT_ID.matcher(adUnitId).matches()) {
                LOADED.put(adUnitId, ad);
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id: " + adUnitId));
            }
        });
    }

    private static void post(long delayMillis, Runnable runnable) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /** The stand-in draws nothing, but a show needs an activity to show over. */
    protected void present(Activity activity, Runnable beforeDismissed) {
        if (shown || activity == null) {
            String reason = shown ? "The ad has already been shown." : "No activity to show the ad over.";
            post(0, () -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(1, reason));
                }
            });
            return;
        }
        shown = true;
        post(0, () -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
            }
        });
        post(ON_SCREEN_MILLIS, () -> {
            if (beforeDismissed != null) {
                beforeDismissed.run();
            }
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
    }

    /** The ad earned this value: a test's call, the only way the stand-in pays. */
    public void reportPaidEvent(long valueMicros, String currencyCode) {
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PRECISE, currencyCode, valueMicros));
        }
    }
}
