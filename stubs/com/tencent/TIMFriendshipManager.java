// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton; every call but getInstance resolves the login user with ImServer.need and reports via
 * TIMManager.ok or fail.
 */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() { return INSTANCE; }

    public void getBlackList(TIMValueCallBack<List<String>> cb) {
        try { TIMManager.ok(cb, ImServer.blackList(ImServer.need("getBlackList"))); } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    /** One result per known identifier; PENDING creates a friend request for the target. */
    public void addFriend(List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        try {
            String me = ImServer.need("addFriend");
            List<TIMFriendResult> out = new ArrayList<>();
            for (TIMAddFriendRequest r : reqs) {
                TIMFriendStatus s = ImServer.addFriend(me, r.identifier, r.addWording);
                if (s != null) out.add(new TIMFriendResult(r.identifier, s));
            }
            TIMManager.ok(cb, out);
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    public void delFriend(TIMDelFriendType type, List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        try {
            String me = ImServer.need("delFriend");
            List<TIMFriendResult> out = new ArrayList<>();
            for (TIMAddFriendRequest r : reqs) out.add(new TIMFriendResult(r.identifier, ImServer.delFriend(me, r.identifier)));
            TIMManager.ok(cb, out);
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    /** Answers a friend request to the login user: AgreeAndAdd makes both friends; Reject drops it. */
    public void addFriendResponse(TIMFriendAddResponse resp, TIMValueCallBack<TIMFriendResult> cb) {
        try {
            ImServer.answerFriendRequest(ImServer.need("addFriendResponse"), resp.identifier, resp.type != TIMFriendResponseType.Reject);
            TIMManager.ok(cb, new TIMFriendResult(resp.identifier, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    /** Pages the incoming requests newest first; meta timestamp 0 = from the newest, else older than it. */
    public void getPendencyFromServer(TIMFriendPendencyMeta meta, TIMPendencyGetType type, TIMValueCallBack<TIMGetFriendPendencyListSucc> cb) {
        try {
            String me = ImServer.need("getPendency");
            // No meta, or numPerPage of 0 or less, means pages of 10.
            long cursor = meta == null ? 0 : meta.timestamp, n = meta == null || meta.numPerPage <= 0 ? 10 : meta.numPerPage;
            long reported = ImServer.pendencyReported(me), unread = 0;
            List<TIMFriendPendencyItem> page = new ArrayList<>();
            boolean more = false;
            for (ImServer.Pendency p : ImServer.pendencies(me)) {
                // unread spans all requests newer than the last report, not just this page.
                if (p.addTime > reported) unread++;
                if (cursor != 0 && p.addTime >= cursor) continue;
                if (page.size() < n) page.add(TIMManager.pendency(p)); else more = true;
            }
            TIMFriendPendencyMeta r = new TIMFriendPendencyMeta();
            r.seq = ImServer.pendencySeq(me);
            // When more remain the cursor is the last entry's addTime: times 50, 40, 30 with n 2
            // give 50, 40 and cursor 40.
            r.timestamp = more ? page.get(page.size() - 1).getAddTime() : 0;
            r.numPerPage = n;
            r.unReadCnt = unread;
            TIMManager.ok(cb, new TIMGetFriendPendencyListSucc(r, page));
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    public void deletePendency(TIMPendencyGetType type, List<String> ids, TIMValueCallBack<List<TIMFriendResult>> cb) {
        try {
            String me = ImServer.need("deletePendency");
            List<TIMFriendResult> out = new ArrayList<>();
            for (String id : ids) {
                ImServer.deletePendency(me, id);
                out.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
            }
            TIMManager.ok(cb, out);
        } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    /** Requests added at or before {@code seconds} no longer count as unread. */
    public void pendencyReport(long seconds, TIMCallBack cb) {
        try { ImServer.reportPendency(ImServer.need("pendencyReport"), seconds); TIMManager.ok(cb); } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    /**
     * The allow type is ignored here.
     */
    public void setAllowType(TIMFriendAllowType type, TIMCallBack cb) {
        try { ImServer.need("setAllowType"); TIMManager.ok(cb); } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    /** Writes the nickname into the shared store. */
    public void setNickName(String nick, TIMCallBack cb) {
        try { ImServer.setNickName(ImServer.need("setNickName"), nick); TIMManager.ok(cb); } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }

    public void setFriendRemark(String id, String remark, TIMCallBack cb) {
        try { ImServer.setRemark(ImServer.need("setFriendRemark"), id, remark); TIMManager.ok(cb); } catch (ImServer.Err e) { TIMManager.fail(cb, e); }
    }
}
