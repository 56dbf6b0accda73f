// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    /** Each adapter's class name with its status. */
    Map<String, AdapterStatus> getAdapterStatusMap();
}
