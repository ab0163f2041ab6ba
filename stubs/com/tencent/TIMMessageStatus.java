// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public enum TIMMessageStatus { Sending, SendSucc, SendFail, HasDeleted }
