// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: watch-face push to the simulated ring. Reads the file; errors: 1 not connected, 2 no file.
package com.syrenor.njjsdk.manger;

public class NjjPushDataHelper {

    public interface NJjPushListener {
        void onPushStart();

        void onPushProgress(int progress);

        void onPushSuccess();

        void onPushError(int errorCode);
    }

    public void startPushDial(String filePath, NJjPushListener listener) {
        byte[] file = SimulatedRing.read(filePath);
        int error = !SimulatedRing.get().connected ? 1 : file == null ? 2 : 0;
        if (error != 0) {
            SimulatedRing.post(() -> listener.onPushError(error));
            return;
        }
        SimulatedRing.get().dial = file;
        SimulatedRing.post(listener::onPushStart);
        for (int p = 0; p <= 100; p += 25) {
            int progress = p;
            SimulatedRing.post(() -> listener.onPushProgress(progress));
        }
        SimulatedRing.post(listener::onPushSuccess);
    }
}
