// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMFriendAddResponse {
    TIMFriendResponseType type = TIMFriendResponseType.AgreeAndAdd;
    String identifier;

    public void setType(TIMFriendResponseType t) { type = t; }
    public void setIdentifier(String id) { identifier = id; }
}
