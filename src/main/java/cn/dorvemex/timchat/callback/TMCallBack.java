package cn.dorvemex.timchat.callback;

/**
 * Result of a helper operation without a value (TIMHelper's group sync).
 */
public interface TMCallBack {
    void onSuccess();

    void onError(int code, String desc);
}
