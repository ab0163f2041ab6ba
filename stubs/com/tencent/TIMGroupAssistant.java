// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

import java.util.ArrayList;
import java.util.List;

public class TIMGroupAssistant {
    private static final TIMGroupAssistant INSTANCE = new TIMGroupAssistant();

    public static TIMGroupAssistant getInstance() { return INSTANCE; }

    /** Synchronous: the login user's groups among {@code ids} (all of them when null). */
    public List<TIMGroupCacheInfo> getGroups(List<String> ids) {
        String me = ImServer.loginUser();
        List<TIMGroupCacheInfo> out = new ArrayList<>();
        if (me == null) return out;
        List<String> mine = ImServer.groupsOf(me);
        for (String gid : ids == null ? mine : ids) if (mine.contains(gid)) out.add(TIMManager.groupInfo(gid));
        return out;
    }
}
