/*
 * Reads and writes key-value pairs in SharedPreferences. By default this is the private file
 * landaRen_support; the prefName overloads pick another file. Writes use apply, so the new value
 * can be read at once while the disk write happens later.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceTools {
    private static final String NAME = "landaRen_support";

    private static SharedPreferences sp(Context context, String prefName) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context, NAME).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return sp(context, NAME).getBoolean(key, false);
    }

    public static void saveLong(Context context, String key, long value) {
        sp(context, NAME).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // A missing key reads as 0.
        return sp(context, NAME).getLong(key, 0);
    }

    public static void saveString(Context context, String key, String value) {
        saveString(context, NAME, key, value);
    }

    public static void saveString(Context context, String prefName, String key, String value) {
        sp(context, prefName).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, NAME, key);
    }

    public static String getString(Context context, String prefName, String key) {
        // A missing key gives null, which callers use to tell that no value has been stored yet.
        return sp(context, prefName).getString(key, null);
    }

    public static void remove(Context context, String key) {
        remove(context, NAME, key);
    }

    public static void remove(Context context, String prefName, String key) {
        // Removing a key that is not there leaves the file unchanged.
        sp(context, prefName).edit().remove(key).apply();
    }
}
