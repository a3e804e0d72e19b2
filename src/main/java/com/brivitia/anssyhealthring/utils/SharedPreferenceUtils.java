/*
 * Static getters and setters over the private "config" preferences file, which
 * SharedPreferencesUtil shares through NAME. Each call looks the file up by name. Writes use
 * apply, so they take effect in memory at once and reach disk asynchronously.
 */
package com.brivitia.anssyhealthring.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    /**
     * Package-private so that SharedPreferencesUtil opens the same file.
     */
    static final String NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        // Missing keys read as 0, false or the empty string, so a stored default can't be told
        // from an absent key.
        return sp(context).getInt(key, 0);
    }

    public static void saveInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void saveLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return sp(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Removes the key whatever its type, not only strings.
     */
    public static void deleteString(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
