// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public enum TIMPendencyGetType { TIM_PENDENCY_GET_COME_IN, TIM_PENDENCY_GET_SEND_OUT, TIM_PENDENCY_GET_BOTH }
