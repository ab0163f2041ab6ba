/*
 * Reports the outcome of an asynchronous operation: success, or failure with a message.
 */
package cn.dorvemex.android.babyplan.ui.common.callback;

public interface CommonCallback {
    void onSuccess();
    void onFailure(String msg);
}
