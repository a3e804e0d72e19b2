/*
 * Gregorian calendar helpers for leap years and month lengths.
 */
package com.brivitia.anssyhealthring.utils;

public class SpecialCalendar {

    public boolean isLeapYear(int year) {
        // && binds tighter than ||, so 1900 is not a leap year but 2000 is.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * month从1开始
     */
    public int getDaysOfMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            // Any other month number, including out-of-range ones, returns 31.
            default:
                return 31;
        }
    }
}
