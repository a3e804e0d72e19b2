// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: connection listeners by MAC, kept in SimulatedRing.
package com.syrenor.njjsdk.callback;

import com.syrenor.njjsdk.manger.SimulatedRing;

import java.util.ArrayList;
import java.util.List;

public class CallBackManager {
    private static final CallBackManager INSTANCE = new CallBackManager();

    public static CallBackManager getInstance() {
        return INSTANCE;
    }

    public void registerConnectStatuesCallBack(String mac, ConnectStatuesCallBack.ICallBack callBack) {
        List<ConnectStatuesCallBack.ICallBack> list = SimulatedRing.get().connectCallBacks.computeIfAbsent(mac, k -> new ArrayList<>());
        if (!list.contains(callBack)) {
            list.add(callBack);
        }
    }

    public void unregisterConnectStatuesCallBack(String mac, ConnectStatuesCallBack.ICallBack callBack) {
        List<ConnectStatuesCallBack.ICallBack> list = SimulatedRing.get().connectCallBacks.get(mac);
        if (list != null) {
            list.remove(callBack);
        }
    }
}
