package cn.dorvemex.im.event;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.im.IMBase;
import cn.dorvemex.timchat.Fook;

import com.tencent.TIMGroupAssistantListener;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * class_name: GroupAssistantEvent
 * package_name: cn.dorvemex.im.event
 * package introduction: 腾讯IM群变化的回调
 * Member changes reload the current baby's family members; a group added, removed or renamed
 * reloads the conversation list ("action_conversation_changed").
 */
@EBean
public class GroupAssistantEvent extends IMBase implements TIMGroupAssistantListener {
    private static GroupAssistantEvent instance;

    /** The app's group listener, as TIMHelper registers it. */
    public static GroupAssistantEvent getInstance() {
        if (instance == null) {
            instance = GroupAssistantEvent_.getInstance_(null);
        }
        return instance;
    }

    /** Takes the SDK's group listener slot; run again on every connect. */
    public void init() {
        TIMManager.getInstance().setGroupAssistantListener(this);
    }

    @Override
    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> members) {
        Fook.asyncFetchGroupMembers();
    }

    @Override
    public void onMemberQuit(String groupId, List<String> members) {
        Fook.asyncFetchGroupMembers();
    }

    @Override
    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> members) {
        Fook.asyncFetchGroupMembers();
    }

    @Override
    public void onGroupAdd(TIMGroupCacheInfo info) {
        conversationsChanged();
    }

    @Override
    public void onGroupDelete(String groupId) {
        conversationsChanged();
    }

    @Override
    public void onGroupUpdate(TIMGroupCacheInfo info) {
        conversationsChanged();
    }

    private static void conversationsChanged() {
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(new Intent("action_conversation_changed"));
    }
}
