// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: commands to the simulated ring. Writes succeed only while connected and are kept
// in the ring's state; reads answer from that state. Callbacks come on the main thread.
package com.syrenor.njjsdk.manger;

import com.syrenor.njjsdk.callback.NjjBatteryCallBack;
import com.syrenor.njjsdk.callback.NjjConfig1CallBack;
import com.syrenor.njjsdk.callback.NjjDeviceFunCallback;
import com.syrenor.njjsdk.callback.NjjECGCallBack;
import com.syrenor.njjsdk.callback.NjjFirmwareCallback;
import com.syrenor.njjsdk.callback.NjjNotifyCallback;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.protocol.entity.BleDeviceFun;
import com.syrenor.njjsdk.protocol.entity.NjjAlarmClockInfo;
import com.syrenor.njjsdk.protocol.entity.NjjDisturbEntity;
import com.syrenor.njjsdk.protocol.entity.NjjDrinkWaterEntity;
import com.syrenor.njjsdk.protocol.entity.NjjLongSitEntity;
import com.syrenor.njjsdk.protocol.entity.NjjMedicineEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWashHandEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWristScreenEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public class NjjProtocolHelper {
    private static final NjjProtocolHelper INSTANCE = new NjjProtocolHelper();

    public static NjjProtocolHelper getInstance() {
        return INSTANCE;
    }

    private static SimulatedRing ring() {
        return SimulatedRing.get();
    }

    private static NjjAlarmClockInfo copy(NjjAlarmClockInfo info) {
        NjjAlarmClockInfo copy = new NjjAlarmClockInfo();
        copy.setAlarmCycle(info.getAlarmCycle());
        copy.setAlarmFlag(info.getAlarmFlag());
        copy.setAlarmState(info.isAlarmState());
        copy.setDeleteFlag(info.isDeleteFlag());
        copy.setAlarmTime(info.getAlarmTime());
        copy.setType(info.getType());
        return copy;
    }

    public void registerSingleHeartOxBloodCallback(NjjNotifyCallback callback) {
        ring().notifyCallback = callback;
    }

    public void setNotify(int id, String typeName, String content, NjjWriteCallback callback) {
        if (ring().write(callback)) {
            ring().notifications.add(typeName + ":" + content);
        }
    }

    public void findMe(NjjWriteCallback callback) {
        if (ring().write(callback)) {
            ring().finding = true;
        }
    }

    public void stopMe() {
        ring().finding = false;
    }

    public void syncTime(NjjWriteCallback callback) {
        if (ring().write(callback)) {
            ring().syncedTime = System.currentTimeMillis();
        }
    }

    public void openTakePhotoCamera(boolean open, NjjWriteCallback callback) {
        if (ring().write(callback)) {
            ring().cameraMode = open;
        }
    }

    public void upHandleScreenOn(NjjWristScreenEntity entity, NjjWriteCallback callback) {
        if (ring().write(callback)) {
            ring().wristScreen = entity;
        }
    }

    public void syncLongSitNotify(NjjLongSitEntity entity, NjjWriteCallback callback) {
        if (ring().write(callback)) {
            ring().longSit = entity;
        }
    }

    public void syncFemaleHealth(int type, int preDays, int cycleDays, int periodDays, long lastDate, Date date, int open, long remindSecond) {
        SimulatedRing ring = ring();
        if (ring.connected) {
            ring.mensesPreDays = preDays;
            ring.mensesCycleDays = cycleDays;
            ring.mensesPeriodDays = periodDays;
            ring.mensesLastDate = lastDate;
            ring.mensesOpen = open;
            ring.mensesRemindSecond = remindSecond;
        }
    }

    public void syncAlarmClockInfo(List<NjjAlarmClockInfo> list, NjjWriteCallback callback) {
        SimulatedRing ring = ring();
        if (ring.write(callback)) {
            ring.alarms.clear();
            for (NjjAlarmClockInfo info : list) {
                ring.alarms.add(copy(info));
            }
        }
    }

    public Observable<List<NjjAlarmClockInfo>> getAlarmClockInfo() {
        SimulatedRing ring = ring();
        return Observable.create(emitter -> SimulatedRing.post(() -> {
            if (!ring.connected) {
                emitter.onError(new IllegalStateException("ring not connected"));
                return;
            }
            List<NjjAlarmClockInfo> list = new ArrayList<>();
            for (NjjAlarmClockInfo info : ring.alarms) {
                list.add(copy(info));
            }
            emitter.onNext(list);
            emitter.onComplete();
        }));
    }

    public void getDeviceFun(NjjDeviceFunCallback callback) {
        SimulatedRing ring = ring();
        SimulatedRing.post(() -> {
            if (ring.connected) {
                callback.onDeviceFunSuccess(new BleDeviceFun(ring.alarms.size()));
            } else {
                callback.onDeviceFunFail();
            }
        });
    }

    public void getDeviceConfig1(NjjConfig1CallBack callback) {
        SimulatedRing ring = ring();
        SimulatedRing.post(() -> {
            if (!ring.connected) {
                callback.onFail();
                return;
            }
            callback.onNjjWashHandEntity(new NjjWashHandEntity());
            callback.onLongSitEntity(ring.longSit);
            callback.onNjjWristScreenEntity(ring.wristScreen);
            callback.onNjjDisturbEntity(new NjjDisturbEntity());
            callback.onNjjMedicineEntity(new NjjMedicineEntity());
            callback.onNjjDrinkWaterEntity(new NjjDrinkWaterEntity());
        });
    }

    public void getBatteryLevel(NjjBatteryCallBack callback) {
        SimulatedRing ring = ring();
        SimulatedRing.post(() -> {
            if (ring.connected) {
                callback.onSuccess(ring.battery);
            } else {
                callback.onFail();
            }
        });
    }

    public void getDeviceInfo(NjjFirmwareCallback callback) {
        SimulatedRing ring = ring();
        SimulatedRing.post(() -> {
            if (ring.connected) {
                callback.onFirmwareSuccess(ring.deviceInfo);
            } else {
                callback.onFirmwareFail();
            }
        });
    }

    public void syncRealTimeECG(boolean start, NjjECGCallBack callback) {
        ring().ecgOn = start && ring().connected;
        if (start) {
            ring().ecgCallBack = callback;
        }
    }

    public void removeEcgCallBack() {
        ring().ecgCallBack = null;
    }

    public Observable<Integer> pushQRCode(int type, String code) {
        return push(ring().qrCodes, type, code);
    }

    public Observable<Integer> pushPayCode(int type, String code) {
        return push(ring().payCodes, type, code);
    }

    private Observable<Integer> push(Map<Integer, String> codes, int type, String code) {
        SimulatedRing ring = ring();
        return Observable.create(emitter -> SimulatedRing.post(() -> {
            if (ring.connected) {
                codes.put(type, code);
            }
            emitter.onNext(ring.connected ? 1 : 0);
            emitter.onComplete();
        }));
    }
}
