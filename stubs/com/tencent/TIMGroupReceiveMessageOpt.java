// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public enum TIMGroupReceiveMessageOpt { ReceiveAndNotify, NotReceive, ReceiveNotNotify }
