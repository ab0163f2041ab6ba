// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
