// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat between owner and peer, read from and written to ImServer's store: reads wrap stored
 * messages newest first, sends require the login to be owner and mark the message failed on error,
 * and callback results go through TIMManager.ok or fail.
 */
public class TIMConversation {
    final String owner, peer;
    final TIMConversationType type;

    TIMConversation(String owner, TIMConversationType type, String peer) { this.owner = owner; this.type = type; this.peer = peer; }

    public TIMConversationType getType() { return type; }
    public String getIdentifer() { return peer; }
    public String getPeer() { return peer; }

    /** Local messages, newest first (removed ones included, with status HasDeleted). */
    public List<TIMMessage> getLastMsgs(long count) {
        List<ImServer.Msg> all = ImServer.messages(owner, type, peer);
        List<TIMMessage> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) out.add(new TIMMessage(all.get(i)));
        return out;
    }

    /** Up to {@code count} local messages strictly older than {@code last} (newest if null), newest first. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        try {
            ImServer.failPoint("getLocalMessage");
            List<ImServer.Msg> all = ImServer.messages(owner, type, peer);
            List<TIMMessage> out = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
                ImServer.Msg x = all.get(i);
                // Older means a lower seq when the cursor message has one, else an earlier time.
                if (last == null || (last.m.seq > 0 ? x.seq < last.m.seq : x.time < last.m.time)) out.add(new TIMMessage(x));
            }
            TIMManager.ok(cb, out);
        } catch (ImServer.Err e) {
            TIMManager.fail(cb, e);
        }
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) { send(msg, cb, true); }

    /** Like sendMessage, but nothing is stored: only online receivers get it. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) { send(msg, cb, false); }

    private void send(TIMMessage msg, TIMValueCallBack<TIMMessage> cb, boolean store) {
        try {
            String me = ImServer.need(store ? "send" : "sendOnline");
            if (!me.equals(owner)) throw new ImServer.Err(6014, "conversation of another login: " + owner);
            for (TIMElem e : msg.m.elems) {
                if (e instanceof TIMImageElem) ((TIMImageElem) e).upload();
                if (e instanceof TIMSoundElem) ((TIMSoundElem) e).upload();
            }
            ImServer.send(msg.m, type, peer, store);
            TIMManager.ok(cb, msg);
        } catch (ImServer.Err e) {
            msg.m.failed = true;
            TIMManager.fail(cb, e);
        }
    }

    public void setReadMessage() { ImServer.markRead(owner, type, peer, Long.MAX_VALUE); }

    /** Marks {@code m} and every older message read. */
    public void setReadMessage(TIMMessage m) { ImServer.markRead(owner, type, peer, m == null ? Long.MAX_VALUE : m.m.seq); }

    public long getUnreadMessageNum() { return ImServer.unread(owner, type, peer); }

    public void deleteLocalMessage(TIMCallBack cb) {
        ImServer.clear(owner, type, peer, true, false);
        TIMManager.ok(cb);
    }

    @Override public String toString() { return "TIMConversation{" + type + "," + peer + "}"; }
}
