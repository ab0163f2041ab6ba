/*
 * Outcome of a page load; isFinished is true when no earlier messages remain.
 */
package cn.dorvemex.im.callback;

public interface IMLoadCallback {
    void onLoadSuccess(boolean isFinished);
    void onLoadError(String errorInfo);
}
