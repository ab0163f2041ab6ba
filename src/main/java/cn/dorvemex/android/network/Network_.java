package cn.dorvemex.android.network;

import android.content.Context;

/**
 * Builds Network instances bound to a Context; each getInstance_ call returns a new object. A null
 * Context binds the application.
 */
public final class Network_
    extends Network
{

    private Context context_;

    private Network_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static Network_ getInstance_(Context context) {
        return new Network_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
