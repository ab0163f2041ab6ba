// Stand-in for the QQ open SDK's IUiListener: how the QQ app's answer reaches the caller.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
