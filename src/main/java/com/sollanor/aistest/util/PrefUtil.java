/*
 * Stores strings in one private SharedPreferences file named aistest. Writes use apply, so a new
 * value can be read at once while the disk write finishes in the background; getString returns
 * defValue when the key is absent.
 */
package com.sollanor.aistest.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（SharedPreferences）
 */
public class PrefUtil {

    private static final String PREF_NAME = "aistest";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        getPref(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static void remove(Context context, String key) {
        getPref(context).edit().remove(key).apply();
    }
}
