// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMFriendPendencyMeta {
    long seq, timestamp, numPerPage, unReadCnt;

    public void setSeq(long s) { seq = s; }
    public void setTimestamp(long t) { timestamp = t; }
    public void setNumPerPage(long n) { numPerPage = n; }
    public long getSeq() { return seq; }
    /** Cursor for the next, older page; 0 when there is none. */
    public long getTimestamp() { return timestamp; }
    public long getUnReadCnt() { return unReadCnt; }
}
