/*
 * Declares the same mutable sleep fields and defaults as NjjSleepData, but as a separate class
 * with no methods.
 */
package com.syrenor.njjsdk.protocol.entity

/**
 * 睡眠结果对象
 */
class NjjSleepInfo {
    /**
     * Starts at zero, like every Int field here, until a caller assigns it.
     */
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

    var sleep_quality: String? = null
}
