/*
 * Outcome of an IM operation: success, or failure with the SDK's error text.
 */
package cn.dorvemex.im.callback;

public interface IMCallback {
    void onSuccess();
    void onError(String errorInfo);
}
