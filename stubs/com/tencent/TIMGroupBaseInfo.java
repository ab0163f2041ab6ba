// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMGroupBaseInfo {
    private final String groupId, groupName;

    TIMGroupBaseInfo(String groupId, String groupName) { this.groupId = groupId; this.groupName = groupName; }
    public String getGroupId() { return groupId; }
    public String getGroupName() { return groupName; }
}
