// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

import java.util.ArrayList;
import java.util.List;

/** Groups are the babies' family groups held by the backend's store: the baby plus its followers. */
public class TIMGroupManager {
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    public static TIMGroupManager getInstance() { return INSTANCE; }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        try {
            List<TIMGroupBaseInfo> out = new ArrayList<>();
            for (String gid : ImServer.groupsOf(ImServer.need("getGroupList"))) out.add(new TIMGroupBaseInfo(gid, TIMManager.groupInfo(gid).getGroupInfo().getGroupName()));
            TIMManager.ok(cb, out);
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    /** Known group ids only. */
    public void getGroupDetailInfo(List<String> ids, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        try {
            ImServer.need("getGroupDetailInfo");
            List<TIMGroupDetailInfo> out = new ArrayList<>();
            for (String gid : ids) if (ImServer.groupName(gid) != null) out.add(TIMManager.groupInfo(gid).getGroupInfo());
            TIMManager.ok(cb, out);
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    public void getGroupMembers(String gid, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        try {
            List<TIMGroupMemberInfo> out = new ArrayList<>();
            // Each member carries only its user id here, whereas the SDK's member info also
            // reports role, join time and name card.
            for (String id : ImServer.groupMembersFor(ImServer.need("getGroupMembers"), gid)) out.add(new TIMGroupMemberInfo(id));
            TIMManager.ok(cb, out);
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    public void modifyReceiveMessageOpt(String gid, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        try {
            String me = ImServer.need("modifyReceiveMessageOpt");
            ImServer.groupMembersFor(me, gid);
            ImServer.setReceiveOpt(me, gid, opt);
            TIMManager.ok(cb);
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }
}
