/*
 * Saves and reads ints under string keys in one private shared-preferences file, so the values
 * survive restarts.
 */
package com.caltanix.sdk.utils;

import android.content.Context;

/** Ints kept across launches in the app's shared preferences. */
public class LocalStorageUtils {

    private static final String PREFERENCES = "cg_local_storage";

    /**
     * apply writes to disk in the background, but a retrieveInt right after already sees the new
     * value.
     */
    public static void save(Context context, String key, int value) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Returns defaultValue when the key has never been saved.
     */
    public static int retrieveInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
