/*
 * Mutable alarm record holding a cycle, a flag string, an on/off state, a delete mark, a time and
 * a type, all with getters and setters. It implements Serializable and every field is a primitive
 * or a String, so the whole record can go into an Intent extra or Bundle with no further work.
 */
package com.brivitia.anssyhealthring.entry;

import java.io.Serializable;

public class MyClockEntry implements Serializable {

    private int alarmCycle;
    private String alarmFlag;
    /**
     * The on/off state and the delete mark are separate flags: a record can be switched off
     * without being marked for deletion.
     */
    private boolean alarmState;
    private boolean deleteFlag;
    private int alarmTime;
    private int type;

    public int getAlarmCycle() {
        return alarmCycle;
    }

    public void setAlarmCycle(int alarmCycle) {
        this.alarmCycle = alarmCycle;
    }

    public String getAlarmFlag() {
        return alarmFlag;
    }

    public void setAlarmFlag(String alarmFlag) {
        this.alarmFlag = alarmFlag;
    }

    public boolean isAlarmState() {
        return alarmState;
    }

    public void setAlarmState(boolean alarmState) {
        this.alarmState = alarmState;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public int getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(int alarmTime) {
        this.alarmTime = alarmTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
