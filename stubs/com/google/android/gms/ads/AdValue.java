// Stand-in for the Google Mobile Ads SDK (not the real SDK): only what the AdMob module calls.
package com.google.android.gms.ads;

/** What an ad earned: micros of the currency (1,500,000 micros are 1.5). */
public class AdValue {

    /** The value is exact: the stand-in reports only values it was given. */
    public static final int PRECISE = 3;

    private final int precisionType;
    private final String currencyCode;
    private final long valueMicros;

    AdValue(int precisionType, String currencyCode, long valueMicros) {
        this.precisionType = precisionType;
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public int getPrecisionType() {
        return precisionType;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public long getValueMicros() {
        return valueMicros;
    }
}
