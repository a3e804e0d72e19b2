/*
 * Converts between integers and binary strings for the days an alarm repeats on.
 */
package com.brivitia.anssyhealthring.utils;

/**
 * 闹钟周期转换: 7位二进制串从左到右为周一到周日, 手环的周期值第i位为第i天(周一为第0位)
 */
public class NumberTransUtils {

    /**
     * 十进制转二进制串(无前导0)
     */
    public static String tenToTwo(int number) {
        // There is no padding, so 5 gives "101".
        return Integer.toBinaryString(number);
    }

    /**
     * 7位二进制串转手环的周期值, 与AlarmCycleImpl.getRYAlarmCycle互逆
     */
    public static int getCycleInt(String binary) {
        int cycle = 0;
        for (int i = 0; i < binary.length(); i++) {
            if (binary.charAt(i) == '1') {
                // Bit position equals string index, so "1010000" (Monday and Wednesday) gives 1 +
                // 4 = 5.
                cycle |= 1 << i;
            }
        }
        return cycle;
    }
}
