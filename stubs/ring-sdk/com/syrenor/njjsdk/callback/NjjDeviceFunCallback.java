// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: device functions answer.
package com.syrenor.njjsdk.callback;

import com.syrenor.njjsdk.protocol.entity.BleDeviceFun;

public interface NjjDeviceFunCallback {
    void onDeviceFunSuccess(BleDeviceFun deviceFun);

    void onDeviceFunFail();
}
