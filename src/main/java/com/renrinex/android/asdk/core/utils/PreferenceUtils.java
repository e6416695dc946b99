/*
 * Reads and writes strings in the private preference file app_asdk_sp; getString returns an empty
 * string for a missing key.
 */
package com.renrinex.android.asdk.core.utils;

import android.content.Context;

public final class PreferenceUtils {
    public static String getString(Context context, String key) {
        return context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to storage synchronously, blocking the calling thread until done.
        context.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
