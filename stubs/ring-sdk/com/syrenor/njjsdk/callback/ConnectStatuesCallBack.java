// Stand-in for the ring's SDK (com.syrenor.njjsdk), a device that is not rebuilt: connection states.
package com.syrenor.njjsdk.callback;

public class ConnectStatuesCallBack {
    public interface ICallBack {
        void onConnecting(String mac);

        void onConnected(String mac);

        void onDisConnected(String mac);

        void onDiscoveredServices(int status);
    }
}
