// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public class TIMFriendResult {
    private final String identifier;
    private final TIMFriendStatus status;

    TIMFriendResult(String identifier, TIMFriendStatus status) { this.identifier = identifier; this.status = status; }
    public String getIdentifer() { return identifier; }
    public TIMFriendStatus getStatus() { return status; }
    @Override public String toString() { return identifier + ":" + status; }
}
