// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import java.util.List;

public interface TIMFriendshipProxyListener {
    void OnAddFriends(List<TIMUserProfile> users);
    void OnDelFriends(List<String> identifiers);
    void OnFriendProfileUpdate(List<TIMUserProfile> profiles);
    /** Incoming friend requests for the logged-in user (default: ignored). */
    default void OnAddFriendReqs(List<TIMFriendPendencyItem> reqs) { }
}
