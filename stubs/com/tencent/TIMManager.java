// Stand-in for the IM SDK, written for this project; state lives in com.tencent.imstub.ImServer.
package com.tencent;

import android.content.Context;

import com.tencent.imstub.ImServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The client side: listeners and conversation objects; callbacks run through ImServer.post (main looper by default). */
public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();
    static { ImServer.setClient(new Sink()); }

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new HashMap<>();
    private volatile TIMConnListener connListener;
    private volatile TIMUserStatusListener statusListener;
    private volatile TIMRefreshListener refreshListener;
    private volatile TIMLogListener logListener;
    private volatile TIMFriendshipProxyListener friendshipListener;
    private volatile TIMGroupAssistantListener groupListener;

    private TIMManager() { }

    public static TIMManager getInstance() { return INSTANCE; }

    /**
     * Does nothing here, while the SDK turns its own console logging on or off.
     */
    public void setLogPrintEanble(boolean enable) { }
    /**
     * Both init overloads are empty, so login works here without init, whereas the SDK must be
     * initialised before its other calls.
     */
    public void init(Context context) { }
    public void init(Context context, int appId, String accountType) { }
    public void disableCrashReport() { }
    public void disableRecentContact() { }
    public void initLogSettings(boolean enable, String path) { }
    /**
     * initLogSettings ignores its path, so this always gives the JVM temp directory rather than a
     * configured log folder.
     */
    public String getLogPath() { return System.getProperty("java.io.tmpdir"); }
    /**
     * No local cache exists here, so these switches change nothing; profiles and group names are
     * read from the store on each call.
     */
    public void enableFriendshipStorage(boolean enable) { }
    public void enableGroupInfoStorage(boolean enable) { }

    public void addMessageListener(TIMMessageListener l) { if (l != null && !messageListeners.contains(l)) messageListeners.add(l); }
    public void removeMessageListener(TIMMessageListener l) { messageListeners.remove(l); }
    public void setRefreshListener(TIMRefreshListener l) { refreshListener = l; }
    public void setLogListener(TIMLogListener l) { logListener = l; }
    public void setUserStatusListener(TIMUserStatusListener l) { statusListener = l; }
    public void setConnectionListener(TIMConnListener l) { connListener = l; }
    public TIMConnListener getConnectionListener() { return connListener; }
    public void setFriendshipProxyListener(TIMFriendshipProxyListener l) { friendshipListener = l; }
    public void setGroupAssistantListener(TIMGroupAssistantListener l) { groupListener = l; }

    /** Checks the userSig against the backend's store; then onSuccess, onConnected and onRefresh. */
    public void login(int appId, TIMUser user, String userSig, final TIMCallBack cb) {
        try {
            // The appId is ignored, and the userSig is checked at once against the local store
            // rather than over the network; a rejected login still reaches onError through a
            // posted callback.
            ImServer.login(user == null ? null : user.identifier, userSig, cb == null ? null : cb::onSuccess);
        } catch (ImServer.Err e) {
            fail(cb, e);
        }
    }

    public void logout(TIMCallBack cb) {
        try {
            ImServer.failPoint("logout");
            ImServer.logout();
            ok(cb);
        } catch (ImServer.Err e) {
            fail(cb, e);
        }
    }

    /** Null while logged out. */
    public String getLoginUser() { return ImServer.loginUser(); }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return conversation(ImServer.loginUser(), type, peer);
    }

    synchronized TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        String key = owner + "|" + type + "|" + peer;
        TIMConversation c = conversations.get(key);
        if (c == null) conversations.put(key, c = new TIMConversation(owner, type, peer));
        return c;
    }

    /** The login user's conversations that hold messages, newest first. */
    public List<TIMConversation> getConversionList() {
        String me = ImServer.loginUser();
        List<TIMConversation> out = new ArrayList<>();
        if (me != null) for (ImServer.Msg h : ImServer.conversationHeads(me)) out.add(conversation(me, h.type, h.peer));
        return out;
    }

    /** Drops the conversation from the list; its messages stay. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        String me = ImServer.loginUser();
        if (me == null) return false;
        ImServer.clear(me, type, peer, false, true);
        return true;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        String me = ImServer.loginUser();
        if (me == null) return false;
        ImServer.clear(me, type, peer, true, true);
        return true;
    }

    // ---- helpers for the other facades ----
    static void ok(TIMCallBack cb) { if (cb != null) ImServer.post(cb::onSuccess); }
    static <T> void ok(TIMValueCallBack<T> cb, T v) { if (cb != null) ImServer.post(() -> cb.onSuccess(v)); }
    static void fail(TIMCallBack cb, ImServer.Err e) { if (cb != null) ImServer.post(() -> cb.onError(e.code, e.getMessage())); }
    static void fail(TIMValueCallBack<?> cb, ImServer.Err e) { if (cb != null) ImServer.post(() -> cb.onError(e.code, e.getMessage())); }

    static TIMUserProfile profile(String owner, String id) {
        server.Store.User u = server.Store.get().userByChatId(id);
        return new TIMUserProfile(id, u == null || u.nickname == null ? "" : u.nickname,
                u == null || u.avatar == null ? "" : u.avatar, owner == null ? "" : ImServer.remark(owner, id));
    }

    static TIMGroupCacheInfo groupInfo(String gid) {
        String name = ImServer.groupName(gid);
        return new TIMGroupCacheInfo(new TIMGroupDetailInfo(gid, name == null ? "" : name));
    }

    static TIMFriendPendencyItem pendency(ImServer.Pendency p) {
        server.Store.User u = server.Store.get().userByChatId(p.from);
        return new TIMFriendPendencyItem(p.from, p.wording, u == null || u.nickname == null ? "" : u.nickname, p.addTime);
    }

    static void copy(String src, String dst, TIMCallBack cb) {
        try (InputStream in = new FileInputStream(src)) {
            File d = new File(dst);
            if (d.getParentFile() != null) d.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(d)) {
                byte[] b = new byte[8192];
                for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
            }
            ok(cb);
        } catch (Exception e) {
            fail(cb, new ImServer.Err(6004, "download failed: " + e));
        }
    }

    private static List<TIMUserProfile> profiles(List<String> ids) {
        List<TIMUserProfile> out = new ArrayList<>();
        for (String id : ids) out.add(profile(ImServer.loginUser(), id));
        return out;
    }

    private static List<TIMGroupMemberInfo> members(List<String> ids) {
        List<TIMGroupMemberInfo> out = new ArrayList<>();
        for (String id : ids) out.add(new TIMGroupMemberInfo(id));
        return out;
    }

    /** Receives the server's pushes (already on the callback thread) and calls the app's listeners. */
    private static final class Sink implements ImServer.Client {
        private final TIMManager t = INSTANCE;

        @Override public void messages(List<ImServer.Msg> msgs) {
            List<TIMMessage> list = new ArrayList<>();
            for (ImServer.Msg m : msgs) list.add(new TIMMessage(m));
            for (TIMMessageListener l : t.messageListeners) if (l.onNewMessages(list)) break;
        }
        @Override public void connected() { TIMConnListener l = t.connListener; if (l != null) l.onConnected(); }
        @Override public void disconnected(int code, String desc) { TIMConnListener l = t.connListener; if (l != null) l.onDisconnected(code, desc); }
        @Override public void forceOffline() { TIMUserStatusListener l = t.statusListener; if (l != null) l.onForceOffline(); }
        @Override public void sigExpired() { TIMUserStatusListener l = t.statusListener; if (l != null) l.onUserSigExpired(); }
        @Override public void refresh() { TIMRefreshListener l = t.refreshListener; if (l != null) l.onRefresh(); }
        @Override public void log(int level, String msg) { TIMLogListener l = t.logListener; if (l != null) l.log(level, "imstub", msg); }
        @Override public void friendReqs(List<ImServer.Pendency> reqs) {
            TIMFriendshipProxyListener l = t.friendshipListener;
            if (l == null) return;
            List<TIMFriendPendencyItem> items = new ArrayList<>();
            for (ImServer.Pendency p : reqs) items.add(pendency(p));
            l.OnAddFriendReqs(items);
        }
        @Override public void friendsAdded(List<String> ids) { TIMFriendshipProxyListener l = t.friendshipListener; if (l != null) l.OnAddFriends(profiles(ids)); }
        @Override public void friendsDeleted(List<String> ids) { TIMFriendshipProxyListener l = t.friendshipListener; if (l != null) l.OnDelFriends(ids); }
        @Override public void profilesUpdated(List<String> ids) { TIMFriendshipProxyListener l = t.friendshipListener; if (l != null) l.OnFriendProfileUpdate(profiles(ids)); }
        @Override public void groupAdded(String gid) { TIMGroupAssistantListener l = t.groupListener; if (l != null) l.onGroupAdd(groupInfo(gid)); }
        @Override public void groupDeleted(String gid) { TIMGroupAssistantListener l = t.groupListener; if (l != null) l.onGroupDelete(gid); }
        @Override public void membersJoined(String gid, List<String> ids) { TIMGroupAssistantListener l = t.groupListener; if (l != null) l.onMemberJoin(gid, members(ids)); }
        @Override public void membersQuit(String gid, List<String> ids) { TIMGroupAssistantListener l = t.groupListener; if (l != null) l.onMemberQuit(gid, ids); }
        @Override public void reset() {
            t.messageListeners.clear();
            synchronized (t) { t.conversations.clear(); }
            t.connListener = null; t.statusListener = null; t.refreshListener = null;
            t.logListener = null; t.friendshipListener = null; t.groupListener = null;
        }
    }
}
