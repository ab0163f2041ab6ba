// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public enum TIMFriendAllowType { TIM_FRIEND_ALLOW_ANY, TIM_FRIEND_NEED_CONFIRM, TIM_FRIEND_DENY_ANY }
