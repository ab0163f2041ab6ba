// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

/**
 * Holds only id, nickname, face url and remark, fewer fields than the SDK's profile.
 */
public class TIMUserProfile {
    private final String identifier, nickName, faceUrl, remark;

    TIMUserProfile(String identifier, String nickName, String faceUrl, String remark) {
        this.identifier = identifier; this.nickName = nickName; this.faceUrl = faceUrl; this.remark = remark;
    }
    public String getIdentifier() { return identifier; }
    public String getNickName() { return nickName; }
    public String getFaceUrl() { return faceUrl; }
    public String getRemark() { return remark; }
    @Override public String toString() { return "TIMUserProfile{" + identifier + "," + nickName + "}"; }
}
