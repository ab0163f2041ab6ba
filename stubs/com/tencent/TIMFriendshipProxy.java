// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import com.tencent.imstub.ImServer;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipProxy {
    private static final TIMFriendshipProxy INSTANCE = new TIMFriendshipProxy();

    public static TIMFriendshipProxy getInstance() { return INSTANCE; }

    /** Synchronous: profiles of those ids that are the login user's friends. */
    public List<TIMUserProfile> getFriendsById(List<String> ids) {
        String me = ImServer.loginUser();
        List<TIMUserProfile> out = new ArrayList<>();
        if (me == null || ids == null) return out;
        List<String> friends = ImServer.friendIds(me);
        for (String id : ids) if (friends.contains(id)) out.add(TIMManager.profile(me, id));
        return out;
    }
}
