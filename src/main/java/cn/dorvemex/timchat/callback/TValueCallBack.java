package cn.dorvemex.timchat.callback;

/**
 * Result of a helper operation with a value (contacts, follow messages).
 */
public interface TValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String desc);
}
