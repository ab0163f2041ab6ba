package cn.dorvemex.android.babyplan.ui.section.view;

import cn.dorvemex.android.babyplan.ui.common.view.IBaseView;

/**
 * Description:MainActitivy View接口
 */
public interface IMainView extends IBaseView{
}
