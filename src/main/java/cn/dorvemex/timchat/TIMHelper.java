/*
 * Singleton that starts the Tencent IM and TLS SDKs and holds the app's chat session state in
 * memory. initTIMBase must run first: it builds the model and DAOs, creates the sync-listener
 * lists and registers connection and user-status listeners with TIMManager, and many methods use
 * hxModel without a null check. On connect, the connection listener either marks events as
 * notified or fetches groups, contacts and blacklist. Each fetch uses an isSyncing flag to skip
 * calls made while one is in flight, and records success in a field and, for groups and blacklist,
 * in the persisted model. logout clears these flags through reset.
 */
package cn.dorvemex.timchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import cn.dorvemex.android.babyplan.MyApplication;
import cn.dorvemex.android.babyplan.Util.ToastUtils;
import cn.dorvemex.android.babyplan.bean.ChatUserInfo;
import cn.dorvemex.android.babyplan.bean.UserInfo;
import cn.dorvemex.android.babyplan.runnable.CountDownInBackgroundThread;
import cn.dorvemex.android.babyplan.ui.dear.MessageBean;
import cn.dorvemex.android.net.BabyApi;
import cn.dorvemex.android.net.SimpleAPIListener;
import cn.dorvemex.im.IMConstant;
import cn.dorvemex.im.event.FriendshipProxyEvent;
import cn.dorvemex.im.event.GroupAssistantEvent;
import cn.dorvemex.im.event.MessageEvent;
import cn.dorvemex.im.event.RefreshEvent;
import cn.dorvemex.im.model.message.FriendMessage;
import cn.dorvemex.im.model.message.Message;
import cn.dorvemex.timchat.callback.TMCallBack;
import cn.dorvemex.timchat.callback.TValueCallBack;
import cn.dorvemex.timchat.db.InviteMessgeDao;
import cn.dorvemex.timchat.db.UserDao;
import cn.dorvemex.timchat.event.ConnectionEvent;
import cn.dorvemex.timchat.event.OfflinePushEvent;
import cn.dorvemex.timchat.model.DemoHXSDKModel;
import cn.dorvemex.timchat.model.HXSDKModel;
import cn.dorvemex.timchat.utils.TIMNotifier;

import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import tencent.tls.platform.TLSAccountHelper;
import tencent.tls.platform.TLSLoginHelper;

public class TIMHelper {
    private static final String TAG = TIMHelper.class.getSimpleName();
    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static TIMHelper ourInstance = new TIMHelper();


    /**
     * Observers in the contact or blacklist lists receive onSyncSucess when the matching notify
     * method is called with the outcome.
     */
    public interface HXSyncListener {
        /**
         * 同步结束
         *
         * @param success true：代表成功
         */
        void onSyncSucess(boolean success);
    }

    /**
     * Keyed invite messages, created lazily by getInviteMessageList and replaced as a whole by
     * setInviteMessageList.
     */
    private Map<String, FriendMessage> inviteMessageList;

    private List<MessageBean> followMessageList;

    /**
     * contact list in cache
     */
    private Map<String, ChatUserInfo> contactList;

    /**
     * Maps a group id to its blocked flag; getGroupBlock reads a missing id as false.
     */
    private Map<String, Boolean> groupBlockMap;

    private String deleteUsername;

    public boolean isGroupAndContactListenerRegisted;

    /**
     * Maps a group id to its member ids; getGroupMembersList returns a fresh unstored empty list
     * for an unknown id.
     */
    private Map<String, List<String>> groupMembersListMap;

    private TIMConnectionListener timConnectionListener;
    private UserStatusChangeListener userStatusChangeListener;


    private Map<String, ChatUserInfo> allUser;
    /**
     * data sync listener
     */
    private List<HXSyncListener> syncGroupsListeners;
    /**
     * These lists stay null until initAsncListener runs, so add and remove calls made before
     * initTIMBase are silently ignored.
     */
    private List<HXSyncListener> syncContactsListeners;
    private List<HXSyncListener> syncBlackListListeners;


    /**
     * The isSyncing flags keep a second fetch from starting while one is in flight; callbacks and
     * reset clear them.
     */
    private boolean isSyncingGroupsWithServer = false;
    private boolean isSyncingContactsWithServer = false;
    private boolean isSyncingBlackListWithServer = false;
    /**
     * The isSynced flags are seeded from the persisted model, so a value left true by an earlier
     * session skips the refetch in onConnectionConnected.
     */
    private boolean isGroupsSyncedWithServer = false;
    private boolean isContactsSyncedWithServer = false;
    private boolean isBlackListSyncedWithServer = false;
    /**
     * Makes notifyForRecevingEvents act once until reset clears it.
     */
    private boolean alreadyNotified = false;
    private boolean loginConflicted = false;

    /**
     * Starts true, so isConnected() reports connected before any SDK connection callback arrives.
     */
    private boolean isConnected = true;

    protected String hxId = null;
    protected String password = null;
    protected HXSDKModel hxModel = null;

    /**
     * Countdown threads keyed by the current user's regard name; see startCountDownInBackground.
     */
    private Map<String, CountDownInBackgroundThread> threadMap;

    private UserDao userDao;

    private InviteMessgeDao inviteMessgeDao;

    private static TLSAccountHelper mAccountHelper;

    private static TLSLoginHelper mLoginHelper;

    /**
     * Version string passed to both TLS helpers in initTls.
     */
    private static String appVer = "1.0";


    private int unReadFollowMessageCount = 0;
    private int unReadInviteMessageCount = 0;

    /**
     * Newest activity first, because pushActivity inserts at index 0.
     */
    private List<Activity> activityList = new ArrayList<Activity>();

    private TIMHelper() {
    }

    public static TIMHelper getInstance() {
        return ourInstance;
    }


    public void initTIMBase(Context context){
        Log.w(TAG, "-----initTIMBase-----");
        TIMManager.getInstance().setLogPrintEanble(true);
        // TIMManager is initialised before the TLS helpers and event singletons, and initModel
        // must run before initAsncListener because that method reads hxModel.
        TIMManager.getInstance().init(context);
        initTls(context);
        MessageEvent.getInstance().init();
        RefreshEvent.getInstance();
        FriendshipProxyEvent.getInstance().init();
        GroupAssistantEvent.getInstance().init();
        ConnectionEvent.getInstance().init();
        initModel();
        initAsncListener();
        registerListeners();
        OfflinePushEvent.getInstance().init();
        TIMManager.getInstance().disableRecentContact();
    }

    private void initAsncListener(){
        syncGroupsListeners = new ArrayList<HXSyncListener>();
        syncContactsListeners = new ArrayList<HXSyncListener>();
        syncBlackListListeners = new ArrayList<HXSyncListener>();

        // Copies the persisted sync state into memory; onConnectionConnected decides what to fetch
        // from these fields.
        isGroupsSyncedWithServer = hxModel.isGroupsSynced();
        isContactsSyncedWithServer = hxModel.isContactSynced();
        isBlackListSyncedWithServer = hxModel.isBacklistSynced();
    }


    private void initModel(){
        hxModel = new DemoHXSDKModel(getAppContext());
        userDao = new UserDao(getAppContext());
        inviteMessgeDao = new InviteMessgeDao(getAppContext());
    }

    /**
     * Static so it can run without the instance; both the login and account helpers get the same
     * app id, account type, version and a 5000 ms timeout.
     */
    public static void initTls(Context appContext) {
        mLoginHelper = TLSLoginHelper.getInstance().init(appContext, IMConstant.SDK_APP_ID, IMConstant.ACCOUNT_TYPE, appVer);
        mLoginHelper.setTimeOut(5000);
        mAccountHelper = TLSAccountHelper.getInstance().init(appContext, IMConstant.SDK_APP_ID, IMConstant.ACCOUNT_TYPE, appVer);
        mAccountHelper.setTimeOut(5000);
    }

    private void registerListeners() {
        Log.w(TAG, "registerListeners");
        timConnectionListener = new TIMConnectionListener();
        TIMManager.getInstance().setConnectionListener(timConnectionListener);

        userStatusChangeListener = new UserStatusChangeListener();
        TIMManager.getInstance().setUserStatusListener(userStatusChangeListener);
        // Logs the listener read back from TIMManager to confirm the registration took.
        Log.w(TAG, "registerListeners  connected=" + TIMManager.getInstance().getConnectionListener());
    }

    /**
     * Runs again on every connect. It repeats the init calls from initTIMBase and does not set
     * isGroupAndContactListenerRegisted.
     */
    public void registerGroupAndContactListener(){
        FriendshipProxyEvent.getInstance().init();
        GroupAssistantEvent.getInstance().init();
    }

    /**
     * Passing null removes both SDK listeners; only initTIMBase registers them again, through the
     * private registerListeners.
     */
    public void unRegisterListener() {
        TIMManager.getInstance().setUserStatusListener(null);
        TIMManager.getInstance().setConnectionListener(null);
    }


    public Context getAppContext() {
        return MyApplication.getInstance().getApplicationContext();
    }

    /**
     * The contains check drops duplicates, so each listener gets one callback per notify call.
     */
    public void addSyncContactListener(HXSyncListener listener) {
        if (listener == null) {
            return;
        }
        if (syncContactsListeners == null) {
            return;
        }
        if (!syncContactsListeners.contains(listener)) {
            syncContactsListeners.add(listener);
        }
    }


    public void removeSyncContactListener(HXSyncListener listener) {
        if (listener == null) {
            return;
        }
        if (syncContactsListeners == null) {
            return;
        }
        if (syncContactsListeners.contains(listener)) {
            syncContactsListeners.remove(listener);
        }
    }


    public void addSyncBlackListListener(HXSyncListener listener) {
        if (listener == null) {
            return;
        }
        if (syncBlackListListeners == null) {
            return;
        }
        if (!syncBlackListListeners.contains(listener)) {
            syncBlackListListeners.add(listener);
        }
    }


    public void removeSyncBlackListListener(HXSyncListener listener) {
        if (listener == null) {
            return;
        }
        if (syncBlackListListeners == null) {
            return;
        }
        if (syncBlackListListeners.contains(listener)) {
            syncBlackListListeners.remove(listener);
        }
    }

    /**
     * synchronized makes the check-and-set of the in-flight flag atomic. A call made while a fetch
     * is running returns without ever invoking its callback. The group list is not stored; only
     * the synced flags change.
     */
    public synchronized void asyncFetchGroupsFromServer(final TMCallBack callback) {
        if (isSyncingGroupsWithServer) {
            return;
        }
        isSyncingGroupsWithServer = true;
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int i, String s) {

                hxModel.setGroupsSynced(false);
                isGroupsSyncedWithServer = false;
                isSyncingGroupsWithServer = false;
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                // Success sets the persisted flag, the in-memory flag and clears the in-flight
                // guard before the callback, so the callback sees a finished state.
                hxModel.setGroupsSynced(true);
                isGroupsSyncedWithServer = true;
                isSyncingGroupsWithServer = false;
                if (callback != null) {
                    callback.onSuccess();
                }

            }
        });
    }

    /**
     * Contacts come from the app's own API, not the IM SDK, and the result is handed to the
     * callback as a JSONArray cast. Only the in-memory synced flag is set; the persisted model is
     * not touched here.
     */
    public void asyncFetchContactsFromServer(final TValueCallBack<JSONArray> callback) {
        if (isSyncingContactsWithServer) {
            return;
        }
        isSyncingContactsWithServer = true;
        BabyApi.getInstance(getAppContext()).getAllContactList(new SimpleAPIListener() {
            @Override
            public void onResult(Object result) {

                // The guard is cleared before the callback runs, so the callback can start another
                // fetch. isContactsSyncedWithServer changes only after it returns.
                isSyncingContactsWithServer = false;

                if (callback != null) {
                    callback.onSuccess((JSONArray)result);
                }

                isContactsSyncedWithServer = true;

            }

            @Override
            public void onError(Object e, int errno) {
                // On error the callback is not invoked and the synced flag keeps its old value. A
                // 401 sends the user back to login; any other code shows a toast reading "failed
                // to get friend list".
                Log.e(TAG, "code=" + errno + ",msg:" + e.toString());
                isSyncingContactsWithServer = false;
                if (errno == 401) {
                    MyApplication.backToLoginScene(TIMHelper.getInstance().getAppContext());
                } else {
                    ToastUtils.show(TIMHelper.getInstance().getAppContext(), "获取好友列表失败", Toast.LENGTH_LONG);
                }


            }
        });

    }



    /**
     * Same single-flight guard as the group fetch; an empty blacklist is a success too.
     */
    public void asyncFetchBlackListFromServer(final TValueCallBack<List<String>> callback) {
        if (isSyncingBlackListWithServer) {
            return;
        }

        isSyncingBlackListWithServer = true;
        TIMFriendshipManager.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
            @Override
            public void onError(int i, String s) {
                hxModel.setBlacklistSynced(false);
                isBlackListSyncedWithServer = false;
                isSyncingBlackListWithServer = false;
                if (callback != null) {
                    callback.onError(i, s);
                }
            }

            @Override
            public void onSuccess(List<String> usernames) {
                // The persisted blacklist flag is written only after the callback has received the
                // names.
                if (usernames != null) {
                    isBlackListSyncedWithServer = true;
                    isSyncingBlackListWithServer = false;
                    if (callback != null) {
                        callback.onSuccess(usernames);
                    }
                    hxModel.setBlacklistSynced(true);
                }
            }
        });

    }


    /**
     * Listeners are called in registration order on the caller's thread.
     */
    public void notifyBlackListSyncListener(boolean success) {
        for (HXSyncListener listener : syncBlackListListeners) {
            listener.onSyncSucess(success);
        }
    }

    /**
     * The null check lets this run before initTIMBase as a no-op.
     */
    public void notifyContactsSyncListener(boolean success) {
        if (syncContactsListeners != null) {
            for (HXSyncListener listener : syncContactsListeners) {
                listener.onSyncSucess(success);
            }
        }

    }

    /**
     * get contact list in cache, never null
     */
    public Map<String, ChatUserInfo> getContactList() {
        // Because logout calls setContactList(null), the next call after logout returns a new
        // empty map.
        if(contactList == null){
            contactList = new HashMap<String, ChatUserInfo>();
        }

        return contactList;
    }


    public void setContactList(Map<String, ChatUserInfo> contactList){
        this.contactList = contactList;
    }


    public void setDeleteUserName(String hxUsername){
        deleteUsername = hxUsername;
    }


    public String getDeleteUsername(){
        return deleteUsername;
    }

    /**
     * There is no setter; callers fill the returned map directly.
     */
    public Map<String, ChatUserInfo> getAllUser(){
        if(allUser == null){
            allUser = new HashMap<String, ChatUserInfo>();

        }
        return allUser;
    }

    public boolean isSyncingGroupsWithServer() {
        return isSyncingGroupsWithServer;
    }


    public boolean isSyncingContactsWithServer() {
        return isSyncingContactsWithServer;
    }


    public boolean isSyncingBlackListWithServer() {
        return isSyncingBlackListWithServer;
    }

    public boolean isGroupsSyncedWithServer() {
        return isGroupsSyncedWithServer;
    }


    public boolean isContactsSyncedWithServer() {
        return isContactsSyncedWithServer;
    }

    public boolean isBlackListSyncedWithServer() {
        return isBlackListSyncedWithServer;
    }


    /**
     * The cast holds because initModel is the only place hxModel is assigned, and it assigns a
     * DemoHXSDKModel.
     */
    public DemoHXSDKModel getModel() {
        return (DemoHXSDKModel) hxModel;
    }


    /**
     * Cached after the first non-null read from the model; returns null while hxModel is unset.
     */
    public String getHXId() {
        if (hxId == null) {
            if (hxModel != null) {
                hxId = hxModel.getHXId();
            }
        }
        return hxId;
    }


    /**
     * Read from the model on each call until it returns a non-null value, which is then cached.
     */
    public String getPassword() {
        if (password == null) {
            password = hxModel.getPwd();
        }
        return password;
    }


    /**
     * A null id is ignored, and the cached value changes only if the model reports that it saved
     * the id.
     */
    public void setHXId(String hxid) {
        if (hxid != null) {
            if (hxModel.saveHXId(hxid)) {
                this.hxId = hxid;
            }
        }
    }

    /**
     * Same save-then-cache rule as setHXId, but a null pwd is passed through to the model.
     */
    public void setPassword(String pwd) {
        if (hxModel.savePassword(pwd)) {
            this.password = pwd;
        }
    }


    public boolean getLoginConflicted() {
        return loginConflicted;
    }


    public Map<String, Boolean> getGroupBlockMap() {
        if(groupBlockMap == null){
            groupBlockMap = new HashMap<String, Boolean>();
        }
        return groupBlockMap;
    }


    public boolean getGroupBlock(String groupId) {
        // Example: for an unseen "g1" get returns null, so the result is false; after
        // setGroupBlock("g1", true) it is true.
        return getGroupBlockMap().get(groupId) == null? false : getGroupBlockMap().get(groupId);
    }


    public void setGroupBlock(String groupId, boolean isBlock) {
        getGroupBlockMap().put(groupId, isBlock);
    }


    public void setGroupMembersList(String groupId, List<String> list) {

        if(groupMembersListMap == null){
            groupMembersListMap = new HashMap<String, List<String>>();
        }
        groupMembersListMap.put(groupId, list);
    }

    public List<String> getGroupMembersList(String groupId) {
        if(groupMembersListMap == null){
            groupMembersListMap = new HashMap<String, List<String>>();

        }
        // The empty list for an unknown id is not put in the map, so adding to it changes nothing
        // stored.
        return groupMembersListMap.get(groupId) == null? new ArrayList<String>() : groupMembersListMap.get(groupId);
    }

    public void setLoginConflicted(boolean conflict) {
        loginConflicted = conflict;
    }

    public Map<String, CountDownInBackgroundThread> getThreadMap(){
        if(threadMap == null){
            threadMap = new HashMap<String, CountDownInBackgroundThread>();

        }
        return threadMap;
    }


    /**
     * Returns a new TIMNotifier on each call; no notifier is kept here.
     */
    public TIMNotifier getNotifier() {
        return new TIMNotifier();
    }


    public void setUnReadFollowMessageCount(int count){
        unReadFollowMessageCount = count;
    }

    public Map<String, FriendMessage> getInviteMessageList(){
        if(inviteMessageList == null){
            inviteMessageList = new HashMap<String, FriendMessage>();
        }
        return inviteMessageList;
    }

    public void setInviteMessageList(Map<String, FriendMessage> inviteMessageMap){
        inviteMessageList = inviteMessageMap;
    }

    //存储最新邀请消息，需要区分是哪个类型的消息邀请
    private void notifyNewIviteMessage(FriendMessage msg,boolean isFollow){
        // Recreates the DAO if initModel has not run.
        if(inviteMessgeDao == null){
            inviteMessgeDao = new InviteMessgeDao(getAppContext());

        }
        inviteMessgeDao.saveMessage(msg);
        // Read-modify-write of the unread count for the bucket chosen by isFollow: a stored 2
        // becomes 3.
        inviteMessgeDao.saveUnreadMessageCount(inviteMessgeDao.getUnreadMessagesCount(isFollow) + 1,isFollow);
        TIMHelper.getInstance().getNotifier().viberateAndPlayTone(null);
    }

    public void handleMummyMessage(Message message){
    }

    /**
     * Starts the new countdown, then sets duration 0 on any thread already stored under the user's
     * regard name, then replaces the map entry. Only the latest thread per user stays in the map,
     * and a local broadcast announces the change.
     */
    public void startCountDownInBackground(int orderPosition,int duration){

        CountDownInBackgroundThread countDownInBackgroundThread =new CountDownInBackgroundThread(orderPosition,duration);
        countDownInBackgroundThread.start();
        if(getThreadMap().get(UserInfo.getUserInfo(getAppContext()).getRegardName()) != null){
            getThreadMap().get(UserInfo.getUserInfo(getAppContext()).getRegardName()).setDuration(0);
        }
        getThreadMap().put(UserInfo.getUserInfo(getAppContext()).getRegardName(), countDownInBackgroundThread);

        LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("action_background_order_changed"));
    }

    /**
     * Broadcasts the conflict action only while a login user exists; a forced offline after logout
     * sends nothing here.
     */
    protected void onConnectionConflict() {
        if (TIMManager.getInstance().getLoginUser() != null) {
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("action_conflict_connected"));
            return;
        }
    }

    /**
     * Duplicates are ignored; a new activity goes to the front and reset is called on a fresh
     * notifier.
     */
    public void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(0, activity);
            getNotifier().reset();
        }
    }


    /**
     * Removing an activity that is not in the list does nothing.
     */
    public void popActivity(Activity activity) {
        activityList.remove(activity);

    }

    /**
     * Runs on every connect and clears the conflict flag first.
     */
    protected void onConnectionConnected() {
        setLoginConflicted(false);
        registerGroupAndContactListener();
        Log.i(TAG, isGroupsSyncedWithServer + "connect" + isContactsSyncedWithServer);
        // When groups and contacts are both synced, the blacklist state is not checked and
        // notifyForRecevingEvents runs on a new thread.
        if (isGroupsSyncedWithServer && isContactsSyncedWithServer) {
            new Thread() {
                @Override
                public void run() {
                    notifyForRecevingEvents();
                }
            }.start();
        } else {
            // Otherwise each unsynced set is fetched through Fook on its own, so a connect with
            // only contacts unsynced fetches just contacts and the blacklist if it is unsynced.
            if (isGroupsSyncedWithServer == false) {
                Fook.asyncFetchGroupListFromServer();
            }

            if (isContactsSyncedWithServer == false) {
                Fook.asyncFetchContactsFromServer(null);
            }

            if (isBlackListSyncedWithServer == false) {
                Fook.asyncFetchBlackListFromServer();
            }

        }

        //fetch follow questions
        Fook.asyncFetchFollowMessage(1, null);
    }

    public List<MessageBean> getFollowMessageList() {
        if (followMessageList == null) {
            followMessageList = new ArrayList<MessageBean>();
        }
        return followMessageList;
    }

    public void setFollowMessageList(List<MessageBean> list) {
        followMessageList = list;
    }

    /**
     * synchronized check-and-set, so concurrent callers set the flag once; reset makes it fire
     * again.
     */
    public synchronized void notifyForRecevingEvents() {
        if (alreadyNotified) {
            return;
        }

        alreadyNotified = true;

    }

    public void logout(final TIMCallBack callback) {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.d(TAG, "======登出失败======" + "code=" + i + ",msg=" + s);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "======登出成功=======");
                // Cached contacts are dropped, then reset writes cleared sync flags through the
                // model before the model's database is closed, and only after that does the
                // caller's callback run.
                TIMHelper.getInstance().setContactList(null);
                reset();
                TIMHelper.getInstance().getModel().closeDB();
                if(callback != null){
                    callback.onSuccess();
                }
            }
        });
    }

    public boolean isConnected(){
        return isConnected;
    }

    /**
     * Package-private; clears in-flight guards and both persisted and in-memory synced flags, so
     * the next connect refetches everything. loginConflicted and the caches are left as they are.
     */
    synchronized void reset() {
        isSyncingGroupsWithServer = false;
        isSyncingContactsWithServer = false;
        isSyncingBlackListWithServer = false;
        hxModel.setGroupsSynced(false);
        hxModel.setContactSynced(false);
        hxModel.setBlacklistSynced(false);


        isGroupsSyncedWithServer = false;
        isContactsSyncedWithServer = false;
        isBlackListSyncedWithServer = false;
        alreadyNotified = false;
        isGroupAndContactListenerRegisted = false;
    }




    public int getUnReadFollowMessageCount() {
        return unReadFollowMessageCount;
    }

    public int getUnReadInviteMessageCount(){
        return unReadInviteMessageCount;
    }


    public void setUnReadInviteMessageCount(int num){
        unReadInviteMessageCount = num;
    }

    private class TIMConnectionListener implements TIMConnListener {

        /**
         * isConnected is set before the broadcast and before the sync work in
         * onConnectionConnected.
         */
        @Override
        public void onConnected() {
            Log.w(TAG, "connected");
            isConnected = true;
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("action_connection_connected"));
            onConnectionConnected();

        }

        /**
         * Wi-Fi authentication requests are ignored.
         */
        @Override
        public void onWifiNeedAuth(String s) {

        }

        @Override
        public void onDisconnected(int i, String s) {
            // Broadcasts the disconnected action, then marks the session disconnected.
            Log.w(TAG, "disconnected");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("action_connection_disconnected"));
            isConnected = false;
        }
    }

    private class UserStatusChangeListener implements TIMUserStatusListener {

        @Override
        public void onForceOffline() {
            Log.d(TAG, "=======onForceOffline==========");
            LocalBroadcastManager.getInstance(getAppContext()).sendBroadcast(new Intent("action_connection_disconnected"));
            onConnectionConflict();

        }

        @Override
        public void onUserSigExpired() {
            // An expired signature is only logged; no broadcast is sent or state changed.
            Log.d(TAG, "=======onUserSigExpired==========");
        }
    }

}
