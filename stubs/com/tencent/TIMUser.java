// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMUser {
    String accountType, appIdAt3rd, identifier;

    public void setAccountType(String t) { accountType = t; }
    public void setAppIdAt3rd(String id) { appIdAt3rd = id; }
    public void setIdentifier(String id) { identifier = id; }
    public String getIdentifier() { return identifier; }
}
