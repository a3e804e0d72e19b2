// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: Bluetooth, scan and connection of the simulated ring.
package com.syrenor.njjsdk.manger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.syrenor.njjsdk.callback.NjjSearchBack;
import com.syrenor.njjsdk.protocol.entity.BLEDevice;

public class NjjBleManger {
    private static final NjjBleManger INSTANCE = new NjjBleManger();

    public static NjjBleManger getInstance() {
        return INSTANCE;
    }

    public boolean isOpen() {
        return BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public void openBluetooth() {
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    public boolean isConnect() {
        return SimulatedRing.get().connected;
    }

    public boolean isConnect(String mac) {
        SimulatedRing ring = SimulatedRing.get();
        return ring.connected && ring.mac.equals(mac);
    }

    public void scanBluetooth(NjjSearchBack callback) {
        SimulatedRing ring = SimulatedRing.get();
        ring.searchBack = callback;
        boolean found = isOpen() && ring.inRange;
        SimulatedRing.post(() -> {
            if (ring.searchBack == callback) {
                callback.onSearchStarted();
            }
        });
        SimulatedRing.post(() -> {
            if (found && ring.searchBack == callback) {
                callback.onDeviceFounded(ring.device());
            }
        });
        SimulatedRing.post(() -> {
            if (ring.searchBack == callback) {
                ring.searchBack = null;
                callback.onSearchStopped();
            }
        });
    }

    public void scanStop() {
        SimulatedRing ring = SimulatedRing.get();
        NjjSearchBack callback = ring.searchBack;
        if (callback != null) {
            ring.searchBack = null;
            SimulatedRing.post(callback::onSearchCanceled);
        }
    }

    public void connectionRequest(BLEDevice device) {
        SimulatedRing ring = SimulatedRing.get();
        String mac = device.getDevice().getAddress();
        ring.selected = device;
        ring.tell(mac, c -> c.onConnecting(mac));
        if (isOpen() && ring.inRange && ring.mac.equals(mac)) {
            SimulatedRing.post(() -> ring.connected = true);
            ring.tell(mac, c -> c.onConnected(mac));
            ring.tell(mac, c -> c.onDiscoveredServices(BluetoothGatt.GATT_SUCCESS));
        } else {
            ring.tell(mac, c -> c.onDisConnected(mac));
        }
    }

    public void disConnection() {
        SimulatedRing.get().disconnect();
    }

    public BLEDevice getmBleDevice() {
        return SimulatedRing.get().selected;
    }
}
