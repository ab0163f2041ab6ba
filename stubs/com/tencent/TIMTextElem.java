// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text = "";

    public void setText(String t) { text = t; }
    public String getText() { return text; }
    @Override public TIMElemType getType() { return TIMElemType.Text; }
}
