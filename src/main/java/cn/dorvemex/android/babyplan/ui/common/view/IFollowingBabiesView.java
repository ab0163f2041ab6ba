/*
 * Adds no members to IBaseView; implementers only satisfy its three methods.
 */
package cn.dorvemex.android.babyplan.ui.common.view;

public interface IFollowingBabiesView extends IBaseView {

}
