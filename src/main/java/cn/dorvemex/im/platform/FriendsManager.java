/*
 * Keeps a local list of friends as User objects in step with the app server and the Tencent IM
 * friendship SDK. loadFriends fetches the server's friend records and rebuilds the list, pairing
 * each record with the SDK's locally stored profile. sendFriendRequest and deleteFriend go through
 * TIMFriendshipManager and turn the SDK's per-user result status into success or an error message
 * on an IMCallback. The OnAddFriends, OnDelFriends and OnFriendProfileUpdate methods take SDK push
 * notifications and patch the same shared friendList. Lookups build a User from an identifier
 * alone and depend on User.equals to match it against stored entries.
 */
package cn.dorvemex.im.platform;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.android.babyplan.R;
import cn.dorvemex.android.network.Callback;
import cn.dorvemex.android.network.Network;
import cn.dorvemex.android.network.bean.ErrorBean;
import cn.dorvemex.android.network.bean.UserBean;
import cn.dorvemex.im.IMBase;
import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.model.user.User;

import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMDelFriendType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class FriendsManager extends IMBase {

    /**
     * Set by FriendsManager_ after the superclass constructor returns, so it is still null inside
     * the constructor.
     */
    @Bean
    protected Network network;

    /**
     * Replaced wholesale by loadFriends and changed in place by notifications and by deleteFriend
     * results.
     */
    private List<User> friendList;

    /**
     * Read only for string resources: the request wording and the fallback error messages.
     */
    private Context context;

    private TIMFriendshipManager friendshipManager = TIMFriendshipManager.getInstance();

    /**
     * Reads the SDK's locally stored friend profiles, used to attach a TIMUserProfile to each
     * server record.
     */
    private TIMFriendshipProxy friendshipProxy = TIMFriendshipProxy.getInstance();

    public FriendsManager(Context context) {
        this.context = context;
        this.friendList = new ArrayList<>();
    }

    /**
     * On token expiry neither the list nor the IMCallback is touched, so the caller hears nothing
     * in that case.
     */
    public void loadFriends(final IMCallback callback) {

        // The list is replaced by the server's, so a second load holds each friend once.
        network.getFriends(new Callback<List<UserBean>>() {
            @Override
            public void onTokenExpired() {

            }

            @Override
            public void onSuccess(@Nullable List<UserBean> bean) {

                Log.d(TAG, "get friends success.");

                // A null body leaves the previous list in place but is still reported to the
                // caller as success.
                if (bean != null) {
                    onGetFriendsCompleted(bean);
                }

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(ErrorBean error) {

                Log.e(TAG, "get friends error, msg=" + error);

                if (callback != null) {
                    callback.onError(error.getMessage());
                }
            }
        });
    }

    /**
     * Returns the stored entry rather than the probe, so the caller gets the instance that holds
     * the bean and profile; null when no entry equals the probe.
     */
    @Nullable
    public User getFriend(String identifier) {

        User user = new User(identifier);
        if (friendList.contains(user)) {
            int pos = friendList.indexOf(user);
            return friendList.get(pos);
        }
        else {
            return null;
        }
    }

    /**
     * Sends a one-item add request with wording from resources, then picks the result whose
     * identifier matches the user. The local list is not changed here; new friends enter it
     * through OnAddFriends.
     */
    public void sendFriendRequest(final User user, final IMCallback callback) {

        TIMAddFriendRequest request = new TIMAddFriendRequest();
        request.setIdentifier(user.getUseId());
        request.setAddWording(context.getString(R.string.friend_request_add_word));

        List<TIMAddFriendRequest> requestList = new ArrayList<>();
        requestList.add(request);

        friendshipManager.addFriend(requestList, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String msg) {

                Log.e(TAG, "add friend error, code=" + code + " and msg=" + msg);

                if (callback != null) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {

                Log.d(TAG, "add friend success.");

                // The SDK answers with a list of per-identifier results, so the entry for this
                // user is searched for; if it is absent, the generic failure string is reported.
                TIMFriendResult target = null;
                for (TIMFriendResult result : timFriendResults) {
                    if (result.getIdentifer().equals(user.getUseId())) {
                        target = result;
                        break;
                    }
                }

                if (target != null) {
                    onSendFriendRequest(target, callback);
                }
                else {
                    if (callback != null) {
                        callback.onError(context.getString(R.string.send_friend_request_fail_unknown));
                    }
                }
            }
        });
    }

    /**
     * Uses TIMAddFriendRequest only to carry the identifier for the delete call; the status is
     * mapped, and the local entry dropped, in onDeleteFriend.
     */
    public void deleteFriend(final User user, final IMCallback callback) {

        TIMAddFriendRequest request = new TIMAddFriendRequest();
        request.setIdentifier(user.getUseId());

        List<TIMAddFriendRequest> requestList = new ArrayList<>();
        requestList.add(request);

        friendshipManager.delFriend(TIMDelFriendType.TIM_FRIEND_DEL_BOTH, requestList, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String msg) {

                Log.e(TAG, "delete friend error, code=" + code + " and msg=" + msg);

                if (callback != null) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {

                Log.d(TAG, "delete friend success.");

                TIMFriendResult target = null;
                for (TIMFriendResult result : timFriendResults) {
                    if (result.getIdentifer().equals(user.getUseId())) {
                        target = result;
                        break;
                    }
                }

                if (target != null) {
                    onDeleteFriend(target, callback);
                }
                else {
                    if (callback != null) {
                        callback.onError(context.getString(R.string.delete_friend_fail_unknown));
                    }
                }
            }
        });
    }

    /**
     * Each profile triggers its own server lookup, so entries are appended in the order the
     * replies arrive, not the order of the list. A failed lookup is only logged and that friend is
     * not added. Entries already in the list are not checked for, so they are appended again.
     */
    public void OnAddFriends(List<TIMUserProfile> list) {

        if (list == null || list.size() == 0) {
            return;
        }

        for (final TIMUserProfile profile : list) {

            network.getUser(profile.getIdentifier(), new Callback<UserBean>() {
                @Override
                public void onTokenExpired() {

                }

                @Override
                public void onSuccess(@Nullable UserBean bean) {

                    Log.d(TAG, "get user success.");

                    // The server bean may be null here and is passed to User as it is.
                    User user = new User(bean, profile);
                    friendList.add(user);
                }

                @Override
                public void onFailure(ErrorBean error) {

                    Log.e(TAG, "get user error, msg=" + error);
                }
            });
        }
    }

    /**
     * Matches are collected first and removed afterwards with removeAll, because removing inside
     * the for-each over friendList would throw ConcurrentModificationException. Example: ids
     * ["a","b"] over friends a and c removes a and leaves c; unknown ids are ignored.
     */
    public void OnDelFriends(List<String> list) {

        if (list == null || list.size() == 0) {
            return;
        }

        List<User> deletedFriendList = new ArrayList<>();
        for (String id : list) {
            for (User friend : friendList) {
                if (friend.getUseId().equals(id)) {
                    deletedFriendList.add(friend);
                }
            }
        }

        friendList.removeAll(deletedFriendList);
    }

    /**
     * Every friend whose id matches a profile is updated; profiles for ids not in the list are
     * ignored.
     */
    public void OnFriendProfileUpdate(List<TIMUserProfile> list) {

        if (list == null || list.size() == 0) {
            return;
        }

        for (TIMUserProfile profile : list) {
            for (User friend : friendList) {
                if (friend.getUseId().equals(profile.getIdentifier())) {
                    friend.onUpdateProfile(profile);
                }
            }
        }
    }

    /**
     * Profiles are looked up by the record's chat id; when the local store has none, the User is
     * built with a null profile.
     */
    private void onGetFriendsCompleted(List<UserBean> beanList) {

        friendList.clear();
        for (UserBean bean : beanList) {
            TIMUserProfile profile = getUserProfile(bean.getChatId());
            User friend = new User(bean, profile);
            friendList.add(friend);
        }
    }

    /**
     * Both TIM_FRIEND_STATUS_SUCC and TIM_ADD_FRIEND_STATUS_PENDING count as success, and the
     * caller only gets onSuccess without the message. Every other listed status passes its message
     * to onError; an unlisted status reaches onError with a null message.
     */
    private void onSendFriendRequest(TIMFriendResult result, @Nullable IMCallback callback) {

        String msg = null;
        boolean success = false;

        switch (result.getStatus()) {
            case TIM_FRIEND_STATUS_SUCC:
                msg = "添加好友成功！";
                success = true;
                break;
            case TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST:
                msg = "添加好友失败，对方在自己的黑名单中";
                break;
            case TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD:
                msg = "添加好友失败，对方设置为拒绝添加好友！";
                break;
            case TIM_ADD_FRIEND_STATUS_SELF_FRIEND_FULL:
                msg = "添加好友失败，自己的好友列表已满！";
                break;
            case TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND:
                msg = "添加好友失败，你们已经是好友啦！";
                break;
            case TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST:
                msg = "添加好友失败，你在对方的黑名单中！";
                break;
            case TIM_ADD_FRIEND_STATUS_PENDING:
                msg = "发送请求成功，请耐心等待对方同意！";
                success = true;
                break;
            default:
                break;
        }

        if (callback != null) {
            if (success) {
                callback.onSuccess();
            }
            else {
                callback.onError(msg);
            }
        }
    }

    /**
     * The local entry for the result's identifier is removed whatever the status, including
     * TIM_DEL_FRIEND_STATUS_NO_FRIEND, and before the callback runs. Only the first equal entry is
     * removed.
     */
    private void onDeleteFriend(TIMFriendResult result, @Nullable IMCallback callback) {

        String msg = null;
        boolean success = false;

        switch (result.getStatus()) {
            case TIM_FRIEND_STATUS_SUCC:
                msg = "删除好友成功！";
                success = true;
                break;
            case TIM_DEL_FRIEND_STATUS_NO_FRIEND:
                msg = "删除好友失败，对方不是你的好友哦！";
                break;
            default:
                break;
        }

        User user = new User(result.getIdentifer());
        if (friendList.contains(user)) {
            int pos = friendList.indexOf(user);
            friendList.remove(pos);
        }

        if (callback != null) {
            if (success) {
                callback.onSuccess();
            }
            else {
                callback.onError(msg);
            }
        }
    }

    /**
     * Queries the SDK's local friendship store for one id and returns the first profile, or null
     * when the store returns nothing.
     */
    @Nullable
    private TIMUserProfile getUserProfile(String id) {

        List<String> ids = new ArrayList<String>();
        ids.add(id);

        List<TIMUserProfile> userProfileList = friendshipProxy.getFriendsById(ids);
        if (userProfileList != null && userProfileList.size() > 0) {
            return userProfileList.get(0);
        }
        else {
            return null;
        }
    }
}
