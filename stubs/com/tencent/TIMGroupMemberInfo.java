// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMGroupMemberInfo {
    private final String user;

    TIMGroupMemberInfo(String user) { this.user = user; }
    public String getUser() { return user; }
}
