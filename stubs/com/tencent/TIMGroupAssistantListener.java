// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import java.util.List;

public interface TIMGroupAssistantListener {
    void onMemberJoin(String groupId, List<TIMGroupMemberInfo> members);
    void onMemberQuit(String groupId, List<String> members);
    void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> members);
    void onGroupAdd(TIMGroupCacheInfo info);
    void onGroupDelete(String groupId);
    void onGroupUpdate(TIMGroupCacheInfo info);
}
