// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: what the ring sends on its own.
package com.syrenor.njjsdk.callback;

import com.syrenor.njjsdk.protocol.entity.NjjStepData;

public interface NjjNotifyCallback {
    void onStepData(NjjStepData stepData);

    void takePhone(int start);

    void findPhone(int start);

    void endCallPhone(int start);

    void onOxyData(int oxy);

    void onBloodPressureData(int lowPress, int highPress);

    void onHeartRateData(int heart);
}
