// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: battery answer.
package com.syrenor.njjsdk.callback;

public interface NjjBatteryCallBack {
    void onSuccess(int batteryLevel);

    void onFail();
}
