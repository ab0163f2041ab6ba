// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public interface TIMConnListener {
    void onConnected();
    void onDisconnected(int code, String desc);
    void onWifiNeedAuth(String name);
}
