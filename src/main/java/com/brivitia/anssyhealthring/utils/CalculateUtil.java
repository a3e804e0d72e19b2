/*
 * Rounds doubles half-up to a given number of decimal places for display.
 */
package com.brivitia.anssyhealthring.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class CalculateUtil {

    /**
     * 四舍五入保留scale位小数
     */
    public static double round(double value, int scale) {
        // Going through Double.toString makes 2.675 round to 2.68, not to the 2.67 that the raw
        // binary value would give.
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
