// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public enum TIMDelFriendType { TIM_FRIEND_DEL_SINGLE, TIM_FRIEND_DEL_BOTH }
