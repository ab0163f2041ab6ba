/*
 * Base for presenters that holds the view only through a weak reference. getView therefore returns
 * null before setView, after onDestroy, or once the view has been collected, and callers must
 * check it every time they use it.
 */
package cn.dorvemex.android.babyplan.ui.common.presenter;

import android.support.annotation.Nullable;

import cn.dorvemex.android.babyplan.ui.common.view.IBaseView;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.EBean;

@EBean
public abstract class BasePresenter<View extends IBaseView> implements IBasePresenter {

    private WeakReference<View> weakView;

    protected final String TAG = getClass().getSimpleName();

    protected BasePresenter() {
    }

    @Nullable
    public View getView() {
        return weakView != null ? weakView.get() : null;
    }

    public void setView(View view) {
        weakView = new WeakReference<>(view);
    }

    public void onDestroy(boolean isConfigChanged) {
        this.weakView = null;
    }
}
