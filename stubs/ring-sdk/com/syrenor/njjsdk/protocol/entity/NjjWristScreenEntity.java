// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: raise-to-wake setting (times in minutes of the day).
package com.syrenor.njjsdk.protocol.entity;

public class NjjWristScreenEntity {
    private int wristScreenStatus;
    private int wristScreenBeginTime;
    private int wristScreenEndTime;

    public int getWristScreenStatus() {
        return wristScreenStatus;
    }

    public void setWristScreenStatus(int wristScreenStatus) {
        this.wristScreenStatus = wristScreenStatus;
    }

    public int getWristScreenBeginTime() {
        return wristScreenBeginTime;
    }

    public void setWristScreenBeginTime(int wristScreenBeginTime) {
        this.wristScreenBeginTime = wristScreenBeginTime;
    }

    public int getWristScreenEndTime() {
        return wristScreenEndTime;
    }

    public void setWristScreenEndTime(int wristScreenEndTime) {
        this.wristScreenEndTime = wristScreenEndTime;
    }
}
