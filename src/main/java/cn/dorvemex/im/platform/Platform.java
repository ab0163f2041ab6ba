/*
 * Acts as the single entry point to the Tencent IM SDK through TIMManager. config must run before
 * login: it registers the event listeners, initialises the SDK and enables local friendship and
 * group storage. A successful login loads the host profile, the conversations and the friend list.
 * A logout or a forced offline clears the host set through setHost.
 */
package cn.dorvemex.im.platform;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.dorvemex.im.IMBase;
import cn.dorvemex.im.IMConstant;
import cn.dorvemex.im.callback.IMCallback;
import cn.dorvemex.im.event.FriendshipProxyEvent;
import cn.dorvemex.im.event.GroupAssistantEvent;
import cn.dorvemex.im.event.LogEvent;
import cn.dorvemex.im.event.MessageEvent;
import cn.dorvemex.im.event.RefreshEvent;
import cn.dorvemex.im.event.UserStatusEvent;
import cn.dorvemex.im.model.user.Host;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class Platform extends IMBase {

    /**
     * Null means onLoginCompleted skips the host profile steps.
     */
    @Nullable
    private Host host;

    @Bean
    protected LogEvent logEvent;

    @Bean
    protected MessageEvent messageEvent;

    @Bean
    protected RefreshEvent refreshEvent;

    @Bean
    protected UserStatusEvent userStatusEvent;

    @Bean
    protected FriendshipProxyEvent friendshipProxyEvent;

    @Bean
    protected GroupAssistantEvent groupAssistantEvent;

    @Bean
    protected FriendsManager friendsManager;

    @Bean
    protected GroupsManager groupsManager;

    @Bean
    protected ConversationManager conversationManager;

    private TIMManager manager = TIMManager.getInstance();

    public void setHost(Host host) {
        this.host = host;
    }

    /**
     * The message listener is added before init and the other listeners after it. Friendship and
     * group info storage are enabled here, and these are the local stores that the managers' proxy
     * and assistant lookups read.
     */
    public void config(Context context) {

        manager.disableCrashReport();

        manager.disableRecentContact();

        manager.initLogSettings(true, manager.getLogPath());

        manager.addMessageListener(messageEvent);

        manager.init(context, IMConstant.SDK_APP_ID, IMConstant.ACCOUNT_TYPE);

        manager.setRefreshListener(refreshEvent);

        manager.setLogListener(logEvent);

        manager.setUserStatusListener(userStatusEvent);

        manager.enableFriendshipStorage(true);

        manager.setFriendshipProxyListener(friendshipProxyEvent);

        manager.enableGroupInfoStorage(true);

        manager.setGroupAssistantListener(groupAssistantEvent);
    }

    /**
     * Builds the TIMUser from the fixed account type and app id, with the app id passed as a
     * string.
     */
    public void login(final String identifier, final String userSig, @Nullable final IMCallback callback) {

        TIMUser user = new TIMUser();
        user.setAccountType(IMConstant.ACCOUNT_TYPE);
        user.setAppIdAt3rd(String.valueOf(IMConstant.SDK_APP_ID));
        user.setIdentifier(identifier);

        login(user, userSig, callback);
    }

    /**
     * The host is cleared only when the SDK reports success; on error it is kept.
     */
    public void logout(@Nullable final IMCallback callback) {

        manager.logout(new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {

                Log.e(TAG, "logout error, code=" + code + " and msg=" + msg);

                if (callback != null) {
                    callback.onError(msg);
                }
            }

            @Override
            public void onSuccess() {

                Log.d(TAG, "logout success.");

                onLogoutCompleted();

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Does the same local cleanup as a successful logout, without any SDK call.
     */
    public void onForceOffline() {

        onLogoutCompleted();
    }

    private void login(final TIMUser user, final String userSig, @Nullable final IMCallback callback) {

        Log.d(TAG, "login tim.");

        manager.login(IMConstant.SDK_APP_ID, user, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String msg) {

                Log.e(TAG, "login error, code=" + code + " and msg=" + msg);

                // On code 6208 the same login is sent again from inside the callback with the same
                // user and signature; any other code is passed to the caller.
                if (code == 6208) {
                    login(user, userSig, callback);
                }
                else {
                    if (callback != null) {
                        callback.onError(msg);
                    }
                }
            }

            @Override
            public void onSuccess() {

                Log.d(TAG, "login success.");

                onLoginCompleted();

                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Runs before the caller's onSuccess, so the conversation and friend loads have already
     * started when the caller hears of the login.
     */
    private void onLoginCompleted() {

        if (host != null) {
            // set host profile.
            host.asyncProfile();

            // set local nickname.
            host.setNickname(host.getNickname());

            // set local avatar.
            host.setAvatar(host.getAvatar());
        }

        // Conversations load now and again once the friend list has arrived; if loading friends
        // fails, only this first load happens.
        conversationManager.loadConversations();
        conversationManager.loadCustomConversation();

        // get friends
        friendsManager.loadFriends(new IMCallback() {
            @Override
            public void onSuccess() {
                conversationManager.loadConversations();
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * The managers are kept for the next login, which loads them again.
     */
    private void onLogoutCompleted() {

        host = null;
    }
}
