// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: firmware OTA progress.
package com.syrenor.njjsdk.callback;

public interface NjjOtaCallBack {
    void onSuccess();

    void onError(int errorCode, int state);

    void onProgressChanged(int percent);
}
