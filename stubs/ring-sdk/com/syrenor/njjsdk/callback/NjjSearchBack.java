// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: scan results.
package com.syrenor.njjsdk.callback;

import com.syrenor.njjsdk.protocol.entity.BLEDevice;

public interface NjjSearchBack {
    void onSearchStarted();

    void onDeviceFounded(BLEDevice device);

    void onSearchStopped();

    void onSearchCanceled();
}
