// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: firmware OTA to the simulated ring. Reads the file; errors: 1 not connected, 2 no file.
package com.syrenor.njjsdk.manger;

import com.syrenor.njjsdk.callback.NjjOtaCallBack;

public class NJJOtaManage {
    private static final NJJOtaManage INSTANCE = new NJJOtaManage();

    public static NJJOtaManage getInstance() {
        return INSTANCE;
    }

    public void dfuUpdate(String mac, String filePath, NjjOtaCallBack callBack) {
        byte[] file = SimulatedRing.read(filePath);
        int error = !NjjBleManger.getInstance().isConnect(mac) ? 1 : file == null ? 2 : 0;
        if (error != 0) {
            SimulatedRing.post(() -> callBack.onError(error, 0));
            return;
        }
        SimulatedRing.get().firmware = file;
        for (int p = 0; p <= 100; p += 25) {
            int progress = p;
            SimulatedRing.post(() -> callBack.onProgressChanged(progress));
        }
        SimulatedRing.post(callBack::onSuccess);
    }
}
