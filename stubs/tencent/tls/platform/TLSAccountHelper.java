// Stand-in for the IM SDK's TLS helper, written for this project: the app gets its userSig from its own server, so this does nothing.
package tencent.tls.platform;

import android.content.Context;

public class TLSAccountHelper {
    private static final TLSAccountHelper INSTANCE = new TLSAccountHelper();

    public static TLSAccountHelper getInstance() { return INSTANCE; }

    public TLSAccountHelper init(Context context, long appId, String accountType, String appVer) { return this; }

    public void setTimeOut(int ms) { }
}
