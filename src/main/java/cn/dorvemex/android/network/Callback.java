package cn.dorvemex.android.network;

import android.support.annotation.Nullable;

import cn.dorvemex.android.network.bean.ErrorBean;

/**
 * Result of a Network call; delivered on the main thread.
 */
public interface Callback<T> {
	void onSuccess(@Nullable T bean);

	void onFailure(ErrorBean error);

	/** The server refused the token (HTTP 401): log in again. */
	void onTokenExpired();
}
