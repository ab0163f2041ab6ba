// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

public interface TIMLogListener {
    /** level: 1 error, 2 warn, 3 info, 4 debug. */
    void log(int level, String tag, String msg);
}
