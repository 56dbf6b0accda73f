// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    State getInitializationState();

    String getDescription();

    enum State {
        NOT_READY,
        READY
    }
}
