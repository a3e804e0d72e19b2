// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: the ring's functions.
package com.syrenor.njjsdk.protocol.entity;

public class BleDeviceFun {
    private final int supportAlarm;

    public BleDeviceFun(int supportAlarm) {
        this.supportAlarm = supportAlarm;
    }

    public int getSupportAlarm() {
        return supportAlarm;
    }
}
