/*
 * Stores menstrual-cycle settings and reminder options; it implements Serializable so it can
 * travel between screens in an Intent extra or a Bundle.
 */
package com.brivitia.anssyhealthring.entry;

import java.io.Serializable;

public class MenseTimeEntry implements Serializable {
    /**
     * All numeric fields are Integer wrappers, so an unset value is null and unboxing it into an
     * int throws.
     */
    private Integer circleTime;   //周期天数
    private Integer longTime;  //持续天数
    /**
     * Both the date and the time are plain strings; no format is enforced here.
     */
    private String lastDate;  //最后一个月经时间
    private Integer preTime;   //提前提醒时间
    private String remindTime;   //提醒时间
    private Integer equipStatus;   //设备状态

    public Integer getCircleTime() {
        return circleTime;
    }

    public void setCircleTime(Integer circleTime) {
        this.circleTime = circleTime;
    }

    public Integer getLongTime() {
        return longTime;
    }

    public void setLongTime(Integer longTime) {
        this.longTime = longTime;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public Integer getPreTime() {
        return preTime;
    }

    public void setPreTime(Integer preTime) {
        this.preTime = preTime;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public Integer getEquipStatus() {
        return equipStatus;
    }

    public void setEquipStatus(Integer equipStatus) {
        this.equipStatus = equipStatus;
    }
}
