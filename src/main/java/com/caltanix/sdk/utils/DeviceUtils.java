/*
 * Makes a new random version 4 UUID string on each call, used as a report id.
 */
package com.caltanix.sdk.utils;

import java.util.UUID;

public class DeviceUtils {

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }
}
