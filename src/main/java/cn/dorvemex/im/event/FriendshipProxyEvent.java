package cn.dorvemex.im.event;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.im.IMBase;
import cn.dorvemex.timchat.Fook;
import cn.dorvemex.timchat.TIMHelper;

import com.tencent.TIMFriendPendencyItem;
import com.tencent.TIMFriendshipProxyListener;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * class_name: FriendshipProxyEvent
 * package_name: cn.dorvemex.im.event
 * package introduction: 腾讯IM好友关系变化的回调：好友请求、好友增删、资料变化
 * Requests are announced by "action_contact_invited"; a new friend or a changed profile reloads
 * the contacts; a removed friend leaves the contacts with "action_be_delete" (extra hxusername).
 */
@EBean
public class FriendshipProxyEvent extends IMBase implements TIMFriendshipProxyListener {
    private static FriendshipProxyEvent instance;

    /** The app's friendship listener (TIMHelper registers it, screens refresh through it). */
    public static FriendshipProxyEvent getInstance() {
        if (instance == null) {
            instance = FriendshipProxyEvent_.getInstance_(null);
        }
        return instance;
    }

    /** Takes the SDK's friendship listener slot; run again on every connect. */
    public void init() {
        TIMManager.getInstance().setFriendshipProxyListener(this);
    }

    /** A friend's name or remark changed in the app: lists of contacts redraw. */
    public void onRefresh() {
        broadcast(new Intent("action_contact_changed"));
    }

    @Override
    public void OnAddFriendReqs(List<TIMFriendPendencyItem> reqs) {
        TIMHelper.getInstance().getNotifier().viberateAndPlayTone(null);
        broadcast(new Intent("action_contact_invited"));
    }

    @Override
    public void OnAddFriends(List<TIMUserProfile> users) {
        Fook.asyncFetchContactsFromServer(null);
        broadcast(new Intent("action_contact_invited_read"));
    }

    @Override
    public void OnDelFriends(List<String> identifiers) {
        for (String id : identifiers) {
            TIMHelper.getInstance().getContactList().remove(id);
            broadcast(new Intent("action_be_delete").putExtra("hxusername", id));
        }
        broadcast(new Intent("action_contact_changed"));
    }

    @Override
    public void OnFriendProfileUpdate(List<TIMUserProfile> profiles) {
        Fook.asyncFetchContactsFromServer(null);
    }

    private static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(intent);
    }
}
