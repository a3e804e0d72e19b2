/*
 * Assorted helpers: a JSON shape check with Gson, dp and sp to pixel conversion, phone masking,
 * duration formatting and date formatting with fixed patterns.
 */
package com.brivitia.anssyhealthring.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * 是否为JSON对象或数组
     */
    public static boolean isGoodJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        try {
            // Gson accepts primitives such as "42", which are rejected here; malformed text throws
            // and yields false.
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() || element.isJsonArray();
        } catch (Exception e) {
            return false;
        }
    }

    public static int dip2px(float dpValue, Context context) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10dp at
        // density 2.625 gives 26.25 + 0.5, truncated to 26.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding as dip2px, but it takes an int and Resources.
     */
    public static int dpToPx(int dp, Resources resources) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * 隐藏手机号中间4位: 13812345678 → 138****5678
     */
    public static String hidePhone4Number(String phone) {
        // replaceAll masks every run of eleven digits it finds, not only the first; shorter input
        // comes back unchanged.
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    /**
     * 毫秒转 HH:mm:ss
     */
    public static String ms2HMS(long ms) {
        // Hours do not wrap at 24, so 90,061,000 ms gives "25:01:01".
        long seconds = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * yyyy-MM-dd
     */
    public static String getDayDate(Date date) {
        return format("yyyy-MM-dd", date);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String getMinDate(Date date) {
        return format("yyyy-MM-dd HH:mm", date);
    }

    /**
     * yyyy-MM
     */
    public static String getMonthDate(Date date) {
        return format("yyyy-MM", date);
    }

    /**
     * HH:mm
     */
    public static String getRealMintuteDate(Date date) {
        return format("HH:mm", date);
    }

    private static String format(String pattern, Date date) {
        // A new SimpleDateFormat is built on each call because one shared instance is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
