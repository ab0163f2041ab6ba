package cn.dorvemex.im.event;

import cn.dorvemex.im.IMBase;

import com.tencent.TIMConversation;
import com.tencent.TIMRefreshListener;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * class_name: RefreshEvent
 * package_name: cn.dorvemex.im.event
 * package introduction: 集成腾讯IM刷新的回调
 */
@EBean
public class RefreshEvent extends IMBase implements TIMRefreshListener {
    /**
     * Both refresh callbacks are no-ops, so SDK refreshes have no effect here.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
    }
}
