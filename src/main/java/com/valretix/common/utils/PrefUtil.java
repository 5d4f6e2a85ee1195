/*
 * Reads and writes int and string values in one private SharedPreferences file. The file is looked
 * up again on every call through the application context held in ClientProperties.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valretix.core.ClientProperties;

/**
 * The SDK's own preferences, on the application context of ClientProperties.
 */
public class PrefUtil {

    private static final String PREF_NAME = "valretix_ads";

    /**
     * ClientProperties.sApplicationContext must be set before any call, or this throws a
     * NullPointerException.
     */
    private static SharedPreferences getPreferences() {
        return ClientProperties.sApplicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // later getInt sees the new value straight away.
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getString(String key) {
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
