// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMAddFriendRequest {
    String identifier, addWording;

    public void setIdentifier(String id) { identifier = id; }
    public void setAddWording(String w) { addWording = w; }
}
