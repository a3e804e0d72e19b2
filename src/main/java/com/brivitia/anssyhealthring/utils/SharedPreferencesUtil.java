/*
 * Instance wrapper over the same "config" preferences as SharedPreferenceUtils. It reads a value
 * whose type is chosen by the default passed in.
 */
package com.brivitia.anssyhealthring.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private final SharedPreferences sp;

    public SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences(SharedPreferenceUtils.NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按默认值的类型读取
     */
    public Object getSharedPreference(String key, Object defaultObject) {
        // The default's runtime type picks the getter; for example, passing 0 reads an int and
        // passing 0L reads a long.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Other types, null included, come back unchanged without the file being read.
        return defaultObject;
    }
}
