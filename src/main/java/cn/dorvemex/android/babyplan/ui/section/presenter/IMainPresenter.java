/*
 * Contract the main screen's view layer uses to get its tab pages by zero-based position: the page
 * count, and each page's fragment, title, action bar title and icon.
 */
package cn.dorvemex.android.babyplan.ui.section.presenter;

import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;

import cn.dorvemex.android.babyplan.ui.common.presenter.IBasePresenter;

/**
 * Description:MainActivity逻辑接口
 */
interface IMainPresenter extends IBasePresenter{
    String getActionBarTitle(int position);
    int  getPagerFragmentsCount();
    Fragment getPagerFragment(int position);
    String getPagerFragmentTitle(int position);
    @DrawableRes int getPagerIcon(int position);
}
