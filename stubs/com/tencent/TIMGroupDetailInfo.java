// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMGroupDetailInfo {
    private final String groupId, groupName;

    TIMGroupDetailInfo(String groupId, String groupName) { this.groupId = groupId; this.groupName = groupName; }
    public String getGroupId() { return groupId; }
    /** Never null. */
    public String getGroupName() { return groupName; }
}
