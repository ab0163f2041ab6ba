/*
 * Like IMLoadCallback, but also passes the oldest usable message loaded, or null when none was
 * usable, so paging can continue from it.
 */
package cn.dorvemex.im.callback;

import android.support.annotation.Nullable;

import cn.dorvemex.im.model.message.Message;

public interface IMMessageLoadCallback {
    void onLoadSuccess(boolean isFinished, @Nullable Message earliestMessage);
    void onLoadError(String errorInfo);
}
