// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

/**
 * Read-only friend-request record whose package-private constructor limits creation to com.tencent
 * classes.
 */
public class TIMFriendPendencyItem {
    private final String identifier, addWording, nickname;
    private final long addTime;

    TIMFriendPendencyItem(String identifier, String addWording, String nickname, long addTime) {
        this.identifier = identifier; this.addWording = addWording; this.nickname = nickname; this.addTime = addTime;
    }
    public String getIdentifier() { return identifier; }
    /** Seconds. */
    public long getAddTime() { return addTime; }
    public String getAddWording() { return addWording; }
    public String getNickname() { return nickname; }
    @Override public String toString() { return "Pendency{" + identifier + "," + addTime + "}"; }
}
