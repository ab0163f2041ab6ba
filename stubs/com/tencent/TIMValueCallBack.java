// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);
    void onSuccess(T t);
}
