// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

public class TIMMessage {
    final ImServer.Msg m;

    /** A new message: a unique id and the current time (seconds) at once. */
    public TIMMessage() { m = new ImServer.Msg(); }
    TIMMessage(ImServer.Msg m) { this.m = m; }

    /** 0 on success. */
    public int addElement(TIMElem e) {
        if (e == null) return 1;
        m.elems.add(e);
        return 0;
    }
    public TIMElem getElement(int i) { return i >= 0 && i < m.elems.size() ? m.elems.get(i) : null; }
    public long getElementCount() { return m.elems.size(); }
    /** The conversation the message is stored in (null for a message never sent or received). */
    public TIMConversation getConversation() {
        return m.owner == null ? null : TIMManager.getInstance().conversation(m.owner, m.type, m.peer);
    }
    public String getMsgId() { return m.id; }
    public String getSender() { return m.sender; }
    public void setSender(String s) { m.sender = s; }
    public boolean isSelf() {
        String me = m.owner != null ? m.owner : ImServer.loginUser();
        return m.sender == null || m.sender.equals(me);
    }
    public boolean isRead() { return isSelf() || m.read; }
    public TIMMessageStatus status() {
        if (m.deleted) return TIMMessageStatus.HasDeleted;
        if (m.failed) return TIMMessageStatus.SendFail;
        return m.seq > 0 || m.imported ? TIMMessageStatus.SendSucc : TIMMessageStatus.Sending;
    }
    /** Seconds. */
    public long timestamp() { return m.time; }
    public void setTimestamp(long t) { m.time = t; }
    public void convertToImportedMsg() { m.imported = true; }
    /** Marks the message deleted (it stays in its conversation with status HasDeleted). */
    public boolean remove() { return ImServer.remove(m); }
    @Override public String toString() { return m.toString(); }
}
