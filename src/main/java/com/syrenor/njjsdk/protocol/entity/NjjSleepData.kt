/*
 * Holds one sleep record as mutable fields with no methods, so callers set and read values
 * directly.
 */
package com.syrenor.njjsdk.protocol.entity

class NjjSleepData {
    var timeMill = 0
    var user_key: String? = null

    /**
     * 当天日期
     */
    var date: String? = null

    /**
     * 睡意时间
     */
    var sleep_time = 0

    /**
     * 深睡时间
     */
    var deep_sleep_time = 0

    /**
     * 起床时间
     */
    var end_time = 0

    /**
     * 浅睡时间
     */
    var light_sleep_time = 0

    var weekTimes = 0

    /**
     * Kept as text, unlike the integer time fields, and null until assigned.
     */
    var sleep_quality: String? = null
}
