/*
 * Reads, replaces and removes one string in a private preferences file, and callers own its
 * format. Writes use apply, so they are queued to disk without blocking. A read before any write,
 * or after clear, yields an empty string.
 */
package com.torvinor.module.push.impl.localpush.internal;

import android.content.Context;

/**
 * The ids of the scheduled local pushes, "id|id|", kept in the app's own preferences.
 */
public class DiskCache {
    private static final String NAME = "DiskCache";
    private static final String KEY = "local_push_ids";

    public static String getInner(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void saveInner(Context context, String ids) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(KEY, ids).apply();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().remove(KEY).apply();
    }
}
