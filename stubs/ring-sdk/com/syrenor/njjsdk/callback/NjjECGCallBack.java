// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: real-time ECG readings.
package com.syrenor.njjsdk.callback;

public interface NjjECGCallBack {
    void onReceivePPGData(int type, int time, int heart);

    void onECGReceiveEnd(int type);
}
