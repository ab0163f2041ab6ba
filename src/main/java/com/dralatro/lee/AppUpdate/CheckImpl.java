/*
 * Contract for starting and releasing an update check from an Activity; the int constants are the
 * results delivered to OnCheckListener.onCheckFinish.
 */
package com.dralatro.lee.AppUpdate;

import android.app.Activity;

public interface CheckImpl {

	int CHECK_ERROR = 1;
	int CHECK_NEED_UPDATE = 2;
	int CHECK_ISLASTEST = 3;
	int CANCEL_UPDATE = 4;
	int TO_APP_STORE = 5;

	void releaseUpdate(boolean flag);

	public void initApUpdateInfo(ApInfo updateInfo);
	public void startCheck(Activity context);
	public void releaseUpdate();
	public void setOnCheckListener(OnCheckListener listener);

	public interface OnCheckListener{
		 void onCheckFinish(int checkResult);
	}
}
