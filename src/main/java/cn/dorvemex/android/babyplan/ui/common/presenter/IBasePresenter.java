/*
 * Marker interface for presenters; it declares no methods.
 */
package cn.dorvemex.android.babyplan.ui.common.presenter;

public interface IBasePresenter {
}
