package cn.dorvemex.timchat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.dorvemex.android.babyplan.bean.BabyInfo;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.timchat.callback.TMCallBack;
import cn.dorvemex.timchat.callback.TValueCallBack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sync calls of the chat layer: IM groups and black list through TIMHelper, contacts, family
 * members and follow messages from the app server. Results land in TIMHelper's caches and are
 * announced by local broadcasts.
 */
public class Fook {
    private static final String TAG = "Fook";
    /** Message type of follow messages on the server (2: shows). */
    private static final int FOLLOW_MESSAGE_TYPE = 1;

    private static Context context() {
        return TIMHelper.getInstance().getAppContext();
    }

    private static void broadcast(String action) {
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(action));
    }

    private static List<ChatUserInfo> users(Object result) {
        return new Gson().fromJson(result.toString(), new TypeToken<List<ChatUserInfo>>() {}.getType());
    }

    /** The user's IM groups; then the current baby's family members. */
    public static void asyncFetchGroupListFromServer() {
        TIMHelper.getInstance().asyncFetchGroupsFromServer(new TMCallBack() {
            @Override
            public void onSuccess() {
                asyncFetchGroupMembers();
            }

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "group sync failed: " + code + " " + desc);
            }
        });
    }

    /**
     * The contacts (the server's chat users) replace TIMHelper's contact list and join allUser;
     * contact-sync listeners and "action_contact_changed" receivers hear of it.
     */
    public static void asyncFetchContactsFromServer(final TValueCallBack<JSONArray> callback) {
        TIMHelper.getInstance().asyncFetchContactsFromServer(new TValueCallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray array) {
                Map<String, ChatUserInfo> contacts = new HashMap<String, ChatUserInfo>();
                for (ChatUserInfo user : users(array)) {
                    contacts.put(user.getHxusername(), user);
                }
                TIMHelper.getInstance().setContactList(contacts);
                TIMHelper.getInstance().getAllUser().putAll(contacts);
                TIMHelper.getInstance().notifyContactsSyncListener(true);
                if (callback != null) {
                    callback.onSuccess(array);
                }
                broadcast("action_contact_changed");
            }

            @Override
            public void onError(int code, String desc) {
                TIMHelper.getInstance().notifyContactsSyncListener(false);
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }

    public static void asyncFetchBlackListFromServer() {
        TIMHelper.getInstance().asyncFetchBlackListFromServer(new TValueCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> ids) {
                TIMHelper.getInstance().notifyBlackListSyncListener(true);
            }

            @Override
            public void onError(int code, String desc) {
                TIMHelper.getInstance().notifyBlackListSyncListener(false);
            }
        });
    }

    /**
     * One page (from 1) of follow messages. Page 1 becomes TIMHelper's follow message list; the
     * callback runs before "action_refresh_follow_msg" is sent, so receivers see its effects.
     */
    public static void asyncFetchFollowMessage(final int page, final TValueCallBack<List<MessageBean>> callback) {
        BabyApi.getInstance(context()).getMessages(FOLLOW_MESSAGE_TYPE, page, new SimpleAPIListener() {
            @Override
            public void onResult(Object result) {
                List<MessageBean> list = new Gson().fromJson(result.toString(), new TypeToken<List<MessageBean>>() {}.getType());
                if (page == 1) {
                    TIMHelper.getInstance().setFollowMessageList(new ArrayList<MessageBean>(list));
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
                broadcast("action_refresh_follow_msg");
            }

            @Override
            public void onError(Object error, int code) {
                Log.e(TAG, "follow messages failed: " + code + " " + error);
                if (callback != null) {
                    callback.onError(code, String.valueOf(error));
                }
            }
        });
    }

    /** The family members of the current baby's group, kept by TIMHelper (ids) and in allUser. */
    public static void asyncFetchGroupMembers() {
        BabyInfo baby = UserInfo.getUserInfo(context()).getRegardBaby();
        if (baby == null || baby.getGroupId() == null) {
            return;
        }
        final String groupId = baby.getGroupId();
        BabyApi.getInstance(context()).getDearMembers(groupId, new SimpleAPIListener() {
            @Override
            public void onResult(Object result) {
                List<String> ids = new ArrayList<String>();
                for (ChatUserInfo user : users(result)) {
                    ids.add(user.getHxusername());
                    TIMHelper.getInstance().getAllUser().put(user.getHxusername(), user);
                }
                TIMHelper.getInstance().setGroupMembersList(groupId, ids);
            }

            @Override
            public void onError(Object error, int code) {
                Log.e(TAG, "family members failed: " + code + " " + error);
            }
        });
    }
}
