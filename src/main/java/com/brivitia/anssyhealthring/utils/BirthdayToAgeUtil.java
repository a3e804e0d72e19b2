/*
 * Turns a birthday string into a whole number of years, for showing an age.
 */
package com.brivitia.anssyhealthring.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BirthdayToAgeUtil {

    /**
     * 生日(yyyy-MM-dd)转周岁, 无法解析时为0
     */
    public static int BirthdayToAge(String birthday) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
        } catch (Exception e) {
            // Both an unparsable string and a null argument end up here, since
            // SimpleDateFormat.parse throws on either.
            return 0;
        }
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Takes a year off if this year's birthday is still to come. For example, with birth month
        // 6 day 15, today at month 6 day 14 and a year difference of 24, the age comes out as 23.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        // A birthday later than today gives a negative difference, which is clamped to 0.
        return Math.max(age, 0);
    }
}
