// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMCustomElem extends TIMElem {
    private byte[] data = new byte[0];

    public void setData(byte[] d) { data = d; }
    public byte[] getData() { return data; }
    @Override public TIMElemType getType() { return TIMElemType.Custom; }
}
