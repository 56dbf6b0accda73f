// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads;

public class ResponseInfo {

    ResponseInfo() {
    }

    /** The stand-in serves its ads itself, through no mediation adapter. */
    public String getMediationAdapterClassName() {
        return null;
    }
}
