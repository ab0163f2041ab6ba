// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import java.util.List;

public class TIMGetFriendPendencyListSucc {
    private final TIMFriendPendencyMeta meta;
    private final List<TIMFriendPendencyItem> pendencies;

    TIMGetFriendPendencyListSucc(TIMFriendPendencyMeta meta, List<TIMFriendPendencyItem> pendencies) {
        this.meta = meta; this.pendencies = pendencies;
    }
    public TIMFriendPendencyMeta getMeta() { return meta; }
    public List<TIMFriendPendencyItem> getPendencies() { return pendencies; }
}
