package com.caltanix.sdk.advertising;

/**
 * The base of each ad platform's helper.
 */
public abstract class BaseAdvertisingHelper {

    /** Set once the platform's SDK has started; until then the helper refuses ads. */
    protected boolean moduleInitialized = false;
}
