// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: the one simulated ring. It holds
// the ring's state and the callbacks the app registered; tests reach it through get()/reset() to play the ring's part.
package com.syrenor.njjsdk.manger;

import android.os.Handler;
import android.os.Looper;

import com.syrenor.njjsdk.callback.ConnectStatuesCallBack;
import com.syrenor.njjsdk.callback.NjjECGCallBack;
import com.syrenor.njjsdk.callback.NjjNotifyCallback;
import com.syrenor.njjsdk.callback.NjjSearchBack;
import com.syrenor.njjsdk.callback.NjjWriteCallback;
import com.syrenor.njjsdk.protocol.entity.BLEDevice;
import com.syrenor.njjsdk.protocol.entity.NjjAlarmClockInfo;
import com.syrenor.njjsdk.protocol.entity.NjjLongSitEntity;
import com.syrenor.njjsdk.protocol.entity.NjjWristScreenEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SimulatedRing {
    public static final int ALARM_SLOTS = 5;
    private static SimulatedRing ring = new SimulatedRing();

    public String name = "NJJ Ring";
    public String mac = "C8:5A:3F:21:6B:04";
    public String projectNo = "R01";
    public int rssi = -60;
    public int battery = 80;
    public String deviceInfo = "NJJ-R01-V1.0.0";
    public boolean inRange = true;
    public boolean connected;
    /** A write that fails although the ring is connected (a lost packet). */
    public boolean writesFail;
    public BLEDevice selected;

    public boolean finding;
    public boolean cameraMode;
    public long syncedTime;
    public final List<String> notifications = new ArrayList<>();
    public final List<NjjAlarmClockInfo> alarms = new ArrayList<>();
    public NjjWristScreenEntity wristScreen = new NjjWristScreenEntity();
    public NjjLongSitEntity longSit = new NjjLongSitEntity();
    public int mensesOpen;
    public int mensesPreDays;
    public int mensesCycleDays;
    public int mensesPeriodDays;
    public long mensesLastDate;
    public long mensesRemindSecond;
    public final Map<Integer, String> qrCodes = new HashMap<>();
    public final Map<Integer, String> payCodes = new HashMap<>();
    public byte[] dial;
    public byte[] firmware;

    public NjjSearchBack searchBack;
    public final Map<String, List<ConnectStatuesCallBack.ICallBack>> connectCallBacks = new HashMap<>();
    public NjjNotifyCallback notifyCallback;
    public NjjECGCallBack ecgCallBack;
    public boolean ecgOn;

    private SimulatedRing() {
        for (int i = 0; i < ALARM_SLOTS; i++) {
            NjjAlarmClockInfo info = new NjjAlarmClockInfo();
            info.setAlarmFlag(String.valueOf(i));
            alarms.add(info);
        }
        wristScreen.setWristScreenStatus(1);
        wristScreen.setWristScreenBeginTime(8 * 60);
        wristScreen.setWristScreenEndTime(22 * 60);
        longSit.setLongSitInterval(60);
        longSit.setLongSitBeginTime(9 * 60);
        longSit.setLongSitEndTime(18 * 60);
    }

    public static SimulatedRing get() {
        return ring;
    }

    public static SimulatedRing reset() {
        return ring = new SimulatedRing();
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    public BLEDevice device() {
        return new BLEDevice(mac, name, projectNo, rssi, new byte[]{2, 1, 6});
    }

    boolean write(NjjWriteCallback callback) {
        boolean ok = connected && !writesFail;
        post(() -> {
            if (ok) {
                callback.onWriteSuccess();
            } else {
                callback.onWriteFail();
            }
        });
        return ok;
    }

    void tell(String mac, Consumer<ConnectStatuesCallBack.ICallBack> call) {
        post(() -> {
            List<ConnectStatuesCallBack.ICallBack> list = connectCallBacks.get(mac);
            if (list != null) {
                for (ConnectStatuesCallBack.ICallBack callBack : new ArrayList<>(list)) {
                    call.accept(callBack);
                }
            }
        });
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            ecgOn = false;
            tell(mac, c -> c.onDisConnected(mac));
        }
    }

    public void takePhone(int start) {
        post(() -> {
            if (connected && notifyCallback != null) {
                notifyCallback.takePhone(start);
            }
        });
    }

    public void sendEcg(int type, int time, int heart) {
        post(() -> {
            if (connected && ecgOn && ecgCallBack != null) {
                ecgCallBack.onReceivePPGData(type, time, heart);
            }
        });
    }

    public void endEcg(int type) {
        post(() -> {
            if (connected && ecgOn && ecgCallBack != null) {
                ecgCallBack.onECGReceiveEnd(type);
            }
        });
    }
}
