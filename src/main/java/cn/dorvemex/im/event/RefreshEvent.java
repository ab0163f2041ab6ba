package cn.dorvemex.im.event;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.im.IMBase;

import com.tencent.TIMConversation;
import com.tencent.TIMManager;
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
    private static RefreshEvent instance;

    /** The app's refresh listener; asking for it (re)registers it with the SDK. */
    public static RefreshEvent getInstance() {
        if (instance == null) {
            instance = RefreshEvent_.getInstance_(null);
        }
        TIMManager.getInstance().setRefreshListener(instance);
        return instance;
    }

    /**
     * Both refreshes (after login, after a conversation changed) reload the conversation list
     * through "action_conversation_changed".
     */
    @Override
    public void onRefresh() {
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("action_conversation_changed"));
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        onRefresh();
    }
}
