// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();
    void onRefreshConversation(List<TIMConversation> conversations);
}
