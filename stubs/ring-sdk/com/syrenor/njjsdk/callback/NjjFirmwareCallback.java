// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: device info answer.
package com.syrenor.njjsdk.callback;

public interface NjjFirmwareCallback {
    void onFirmwareSuccess(String info);

    void onFirmwareFail();
}
