/*
 * Contract for a presenter that checks for an app update.
 */
package cn.dorvemex.android.babyplan.ui.login.presenter;

import cn.dorvemex.android.babyplan.ui.common.presenter.IBasePresenter;

public interface ILaunchPresenter extends IBasePresenter {

    void checkAppUpdate();

}
