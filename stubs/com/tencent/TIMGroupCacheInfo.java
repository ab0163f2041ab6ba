// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMGroupCacheInfo {
    private final TIMGroupDetailInfo info;

    TIMGroupCacheInfo(TIMGroupDetailInfo info) { this.info = info; }
    public TIMGroupDetailInfo getGroupInfo() { return info; }
}
