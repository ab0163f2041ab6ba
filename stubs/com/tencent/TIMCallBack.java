// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);
    void onSuccess();
}
