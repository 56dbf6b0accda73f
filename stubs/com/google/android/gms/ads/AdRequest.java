// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
