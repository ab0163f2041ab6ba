/*
 * Adds no members; implementers only provide IBaseView's context accessors and token-expiry hook.
 */
package cn.dorvemex.android.babyplan.ui.common.view;

public interface IBabyMessageView extends IBaseView {

}
