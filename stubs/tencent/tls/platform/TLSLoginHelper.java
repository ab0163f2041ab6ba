// Stand-in for the IM SDK's TLS helper, written for this project: the app gets its userSig from its own server, so this does nothing.
package tencent.tls.platform;

import android.content.Context;

public class TLSLoginHelper {
    private static final TLSLoginHelper INSTANCE = new TLSLoginHelper();

    public static TLSLoginHelper getInstance() { return INSTANCE; }

    public TLSLoginHelper init(Context context, long appId, String accountType, String appVer) { return this; }

    public void setTimeOut(int ms) { }
}
