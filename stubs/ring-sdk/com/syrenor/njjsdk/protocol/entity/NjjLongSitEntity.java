// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: long-sit reminder (times in minutes of the day).
package com.syrenor.njjsdk.protocol.entity;

public class NjjLongSitEntity {
    private int longSitStatus;
    private int longSitInterval;
    private int longSitBeginTime;
    private int longSitEndTime;

    public int getLongSitStatus() {
        return longSitStatus;
    }

    public void setLongSitStatus(int longSitStatus) {
        this.longSitStatus = longSitStatus;
    }

    public int getLongSitInterval() {
        return longSitInterval;
    }

    public void setLongSitInterval(int longSitInterval) {
        this.longSitInterval = longSitInterval;
    }

    public int getLongSitBeginTime() {
        return longSitBeginTime;
    }

    public void setLongSitBeginTime(int longSitBeginTime) {
        this.longSitBeginTime = longSitBeginTime;
    }

    public int getLongSitEndTime() {
        return longSitEndTime;
    }

    public void setLongSitEndTime(int longSitEndTime) {
        this.longSitEndTime = longSitEndTime;
    }
}
