/*
 * Record of one scanned Bluetooth device: a project number, the signal strength, the raw scan
 * record bytes and a nested bean holding only the device address. Rssi and scanRecord have setters
 * but no getters, so this class gives back only projectNo and the device.
 */
package com.brivitia.anssyhealthring.entry;

public class BleSaveEntry {

    private String projectNo;
    private int rssi;
    private byte[] scanRecord;
    private DeviceBean device;

    public String getProjectNo() {
        return projectNo;
    }

    public void setProjectNo(String projectNo) {
        this.projectNo = projectNo;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setScanRecord(byte[] scanRecord) {
        this.scanRecord = scanRecord;
    }

    public DeviceBean getDevice() {
        return device;
    }

    public void setDevice(DeviceBean device) {
        this.device = device;
    }

    public static class DeviceBean {

        private String address;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
