// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: device config answer.
package com.syrenor.njjsdk.callback;

import com.syrenor.njjsdk.protocol.entity.NjjDisturbEntity;
import com.syrenor.njjsdk.protocol.entity.NjjDrinkWaterEntity;
import com.syrenor.njjsdk.protocol.entity.NjjLongSitEntity;
import com.syrenor.njjsdk.protocol.entity.NjjMedicineEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWashHandEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWristScreenEntity;

public interface NjjConfig1CallBack {
    void onNjjWashHandEntity(NjjWashHandEntity entity);

    void onLongSitEntity(NjjLongSitEntity entity);

    void onNjjWristScreenEntity(NjjWristScreenEntity entity);

    void onNjjDisturbEntity(NjjDisturbEntity entity);

    void onNjjMedicineEntity(NjjMedicineEntity entity);

    void onNjjDrinkWaterEntity(NjjDrinkWaterEntity entity);

    void onWriteSuccess();

    void onFail();
}
