// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: one alarm slot (alarmFlag is the slot index, alarmTime seconds of the day, type 0 empty, 3 user alarm).
package com.syrenor.njjsdk.protocol.entity;

public class NjjAlarmClockInfo {
    private int alarmCycle;
    private String alarmFlag;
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

    @Override
    public String toString() {
        return "NjjAlarmClockInfo{flag=" + alarmFlag + ", type=" + type + ", time=" + alarmTime + ", cycle=" + alarmCycle + ", state=" + alarmState + ", delete=" + deleteFlag + "}";
    }
}
