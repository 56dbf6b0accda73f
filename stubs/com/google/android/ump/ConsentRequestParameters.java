// Stand-in for Google's User Messaging Platform, the consent SDK (not the real SDK): only what CGSAdGdprManager calls.
package com.google.android.ump;

public class ConsentRequestParameters {

    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
