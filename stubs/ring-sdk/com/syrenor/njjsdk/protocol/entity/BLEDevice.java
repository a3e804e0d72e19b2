// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: a found ring. Under Robolectric the phone's BluetoothDevice gets the ring's name on its shadow.
package com.syrenor.njjsdk.protocol.entity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BLEDevice {
    private final String mac;
    private final String name;
    private final String projectNo;
    private final int rssi;
    private final byte[] scanRecord;

    public BLEDevice(String mac, String name, String projectNo, int rssi, byte[] scanRecord) {
        this.mac = mac;
        this.name = name;
        this.projectNo = projectNo;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, device);
            shadow.getClass().getMethod("setName", String.class).invoke(shadow, name);
        } catch (Exception ignored) {
        }
        return device;
    }

    public String getProjectNo() {
        return projectNo;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }
}
