// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: write result.
package com.syrenor.njjsdk.callback;

public interface NjjWriteCallback {
    void onWriteSuccess();

    void onWriteFail();
}
