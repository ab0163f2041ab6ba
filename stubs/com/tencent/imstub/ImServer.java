// Stand-in for the IM SDK, written for this project: the in-memory IM server behind the com.tencent.TIM* facades, plus test hooks.
package com.tencent.imstub;

import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMTextElem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import server.Store;

/**
 * One IM server for the whole JVM. Profiles, friends, family groups (a baby plus its followers) and userSigs
 * come from {@link Store}; messages, conversations, friend requests, black lists, remarks, read marks and
 * receive options live here. One user at a time is logged in on the client (the app); every other user is
 * a mailbox, optionally answered by a {@link Responder} (e.g. {@link TabletStandIn}).
 * Callbacks and pushes run through {@link #post}: on the main looper unless {@link #setCallbackExecutor} set one.
 * Error codes: 6014 not logged in, 6012 offline, 6004 file missing, 6017 bad message, 70001 bad userSig,
 * 10010 unknown group, 10007 not a group member, 20007 sender in receiver's black list, 30001 no such friend request.
 */
public final class ImServer {
    private ImServer() { }

    /** An operation's error (code, desc), reported through onError. */
    public static final class Err extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;

        public Err(int code, String desc) { super(desc); this.code = code; }
    }

    /** A message as one owner holds it: the sender's copy and each receiver's copy share id and seq. */
    public static final class Msg {
        private static final AtomicLong IDS = new AtomicLong();
        public final String id;
        public final List<TIMElem> elems = new ArrayList<>();
        public long seq, time;
        public String sender, owner, peer;
        public TIMConversationType type = TIMConversationType.C2C;
        public boolean read, deleted, imported, failed, stored;

        public Msg() { this("imstub-" + IDS.incrementAndGet(), System.currentTimeMillis() / 1000); }

        private Msg(String id, long time) { this.id = id; this.time = time; }

        public boolean self() { return sender != null && sender.equals(owner); }

        /** The first text or custom element as a string (custom data decoded like the app encodes it), else null. */
        public String text() {
            for (TIMElem e : elems) {
                if (e instanceof TIMTextElem) return ((TIMTextElem) e).getText();
                if (e instanceof TIMCustomElem && ((TIMCustomElem) e).getData() != null) return new String(((TIMCustomElem) e).getData());
            }
            return null;
        }

        Msg copyFor(String owner, String peer) {
            Msg c = new Msg(id, time);
            c.elems.addAll(elems);
            c.seq = seq; c.sender = sender; c.owner = owner; c.peer = peer; c.type = type; c.imported = imported; c.stored = stored;
            return c;
        }

        @Override public String toString() { return "Msg{" + id + "," + type + "," + sender + "->" + peer + "@" + owner + ",seq=" + seq + "," + elems + "}"; }
    }

    /** An incoming friend request held by its target. */
    public static final class Pendency {
        public final String from, wording;
        public final long addTime;

        Pendency(String from, String wording, long addTime) { this.from = from; this.wording = wording; this.addTime = addTime; }
    }

    /** Plays a user that is not logged in: answers a message delivered to it with the elements of one reply (null: none). */
    public interface Responder {
        List<TIMElem> answer(Msg delivered);
    }

    /** Server-to-client pushes for the logged-in user, implemented by the com.tencent facade; called on the callback thread. */
    public interface Client {
        void messages(List<Msg> msgs);
        void connected();
        void disconnected(int code, String desc);
        void forceOffline();
        void sigExpired();
        void refresh();
        void log(int level, String msg);
        void friendReqs(List<Pendency> reqs);
        void friendsAdded(List<String> ids);
        void friendsDeleted(List<String> ids);
        void profilesUpdated(List<String> ids);
        void groupAdded(String gid);
        void groupDeleted(String gid);
        void membersJoined(String gid, List<String> ids);
        void membersQuit(String gid, List<String> ids);
        void reset();
    }

    private static final class Box {
        final String owner, peer;
        final TIMConversationType type;
        final List<Msg> msgs = new ArrayList<>();
        boolean hidden;

        Box(String owner, TIMConversationType type, String peer) { this.owner = owner; this.type = type; this.peer = peer; }
    }

    private static final Object LOCK = new Object();
    private static long seq;
    private static String login;
    private static boolean online;
    private static final Map<String, Box> boxes = new LinkedHashMap<>();
    private static final Map<String, List<Pendency>> pendencies = new HashMap<>();
    private static final Map<String, Long> pendencySeq = new HashMap<>(), reported = new HashMap<>(), lastAddTime = new HashMap<>();
    private static final Map<String, Set<String>> black = new HashMap<>();
    private static final Map<String, String> remarks = new HashMap<>();
    private static final Map<String, TIMGroupReceiveMessageOpt> receiveOpts = new HashMap<>();
    private static final Map<String, Responder> responders = new HashMap<>();
    private static final Map<String, Err> failures = new HashMap<>();
    private static Map<String, Set<String>> groupSnapshot = new HashMap<>();
    private static volatile Executor executor;
    private static volatile Client client;

    // ---------------------------------------------------------------- dispatch

    /** Null (the default) posts callbacks to the main looper, like the SDK; e.g. {@code Runnable::run} makes them synchronous. */
    public static void setCallbackExecutor(Executor e) { executor = e; }

    public static void post(Runnable r) {
        Executor e = executor;
        if (e != null) { e.execute(r); return; }
        Looper main = Looper.getMainLooper();
        if (main == null) r.run(); else new Handler(main).post(r);
    }

    public static void setClient(Client c) { client = c; }

    private static void push(Consumer<Client> call) {
        if (client == null) try { Class.forName("com.tencent.TIMManager"); } catch (ClassNotFoundException ignored) { }
        final Client c = client;
        if (c != null) post(() -> call.accept(c));
    }

    private static void pushToLogin(String user, Consumer<Client> call) {
        synchronized (LOCK) { if (user == null || !user.equals(login) || !online) return; }
        push(call);
    }

    // ---------------------------------------------------------------- session

    public static String loginUser() { synchronized (LOCK) { return login; } }

    public static boolean isOnline() { synchronized (LOCK) { return login != null && online; } }

    /** Throws a failure injected for {@code op} by {@link #failNext}, if any. */
    public static void failPoint(String op) {
        synchronized (LOCK) { Err e = failures.remove(op); if (e != null) throw e; }
    }

    /** failPoint, then requires a logged-in, online user, whom it returns. */
    public static String need(String op) {
        synchronized (LOCK) {
            failPoint(op);
            if (login == null) throw new Err(6014, "not logged in");
            if (!online) throw new Err(6012, "offline");
            return login;
        }
    }

    /** Checks the userSig with the store; on success runs {@code ok}, then pushes onConnected and onRefresh. */
    public static void login(String id, String userSig, Runnable ok) {
        synchronized (LOCK) {
            failPoint("login");
            if (id == null || !Store.get().checkUserSig(id, userSig)) throw new Err(70001, "userSig invalid for " + id);
            login = id;
            online = true;
            groupSnapshot = groupsSnapshot(id);
        }
        if (ok != null) post(ok);
        push(Client::connected);
        push(Client::refresh);
        push(c -> c.log(3, "login " + id));
    }

    public static void logout() {
        synchronized (LOCK) { login = null; online = false; }
    }

    // ---------------------------------------------------------------- messages

    private static Box box(String owner, TIMConversationType type, String peer, boolean create) {
        String key = owner + "|" + type + "|" + peer;
        Box b = boxes.get(key);
        if (b == null && create) boxes.put(key, b = new Box(owner, type, peer));
        return b;
    }

    private static void store(Msg m) {
        Box b = box(m.owner, m.type, m.peer, true);
        b.msgs.add(m);
        b.hidden = false;
    }

    /** The login user sends {@code m} (stored for everyone when {@code store}, else only delivered online). */
    public static void send(Msg m, TIMConversationType type, String peer, boolean store) {
        synchronized (LOCK) { deliver(need(store ? "send" : "sendOnline"), m, type, peer, store, false); }
    }

    private static void deliver(String from, Msg m, TIMConversationType type, String peer, boolean store, boolean byResponder) {
        synchronized (LOCK) {
            if (m.elems.isEmpty() || peer == null) throw new Err(6017, "empty message or no receiver");
            List<String> to = new ArrayList<>();
            if (type == TIMConversationType.Group) {
                to.addAll(groupMembersFor(from, peer));
                to.remove(from);
            } else {
                if (blocked(peer, from)) throw new Err(20007, from + " is in " + peer + "'s black list");
                to.add(peer);
            }
            m.sender = from; m.owner = from; m.type = type; m.peer = peer; m.seq = ++seq;
            if (!m.imported) m.time = Math.max(m.time, System.currentTimeMillis() / 1000);
            m.read = true; m.failed = false; m.stored = store;
            if (store) store(m);
            for (String r : to) {
                final Msg c = m.copyFor(r, type == TIMConversationType.Group ? peer : from);
                if (store) store(c);
                if (r.equals(login) && online) push(cl -> cl.messages(Collections.singletonList(c)));
                final Responder rs = responders.get(r);
                if (rs != null && !byResponder) post(() -> {
                    List<TIMElem> reply = rs.answer(c);
                    if (reply == null || reply.isEmpty()) return;
                    Msg a = new Msg();
                    a.elems.addAll(reply);
                    try { deliver(r, a, type, c.peer, store, true); } catch (Err ignored) { }
                });
            }
        }
    }

    /** Chronological snapshot of one owner's conversation (empty if none). */
    public static List<Msg> messages(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) { Box b = box(owner, type, peer, false); return b == null ? new ArrayList<>() : new ArrayList<>(b.msgs); }
    }

    /** The last message of each listed conversation of {@code owner}, newest first. */
    public static List<Msg> conversationHeads(String owner) {
        synchronized (LOCK) {
            List<Msg> out = new ArrayList<>();
            for (Box b : boxes.values()) if (b.owner.equals(owner) && !b.hidden && !b.msgs.isEmpty()) out.add(b.msgs.get(b.msgs.size() - 1));
            out.sort((a, b) -> Long.compare(b.seq, a.seq));
            return out;
        }
    }

    public static void clear(String owner, TIMConversationType type, String peer, boolean messages, boolean hide) {
        synchronized (LOCK) {
            Box b = box(owner, type, peer, false);
            if (b == null) return;
            if (messages) b.msgs.clear();
            b.hidden = hide;
        }
    }

    public static void markRead(String owner, TIMConversationType type, String peer, long uptoSeq) {
        synchronized (LOCK) { Box b = box(owner, type, peer, false); if (b != null) for (Msg m : b.msgs) if (m.seq <= uptoSeq) m.read = true; }
    }

    public static long unread(String owner, TIMConversationType type, String peer) {
        synchronized (LOCK) {
            Box b = box(owner, type, peer, false);
            long n = 0;
            if (b != null) for (Msg m : b.msgs) if (!m.self() && !m.read && !m.deleted) n++;
            return n;
        }
    }

    /** Marks the message deleted; true if it is held in a conversation. */
    public static boolean remove(Msg m) {
        synchronized (LOCK) {
            m.deleted = true;
            Box b = m.owner == null ? null : box(m.owner, m.type, m.peer, false);
            return b != null && b.msgs.contains(m);
        }
    }

    // ---------------------------------------------------------------- friends (friendship itself is in the Store)

    public static List<String> friendIds(String id) {
        List<String> out = new ArrayList<>();
        for (Store.User u : Store.get().friendsOf(id)) out.add(u.chatId);
        return out;
    }

    private static boolean blocked(String owner, String id) { Set<String> s = black.get(owner); return s != null && s.contains(id); }

    public static List<String> blackList(String owner) {
        synchronized (LOCK) { Set<String> s = black.get(owner); return s == null ? new ArrayList<>() : new ArrayList<>(s); }
    }

    /** Friend request from {@code from} to {@code to}; null when {@code to} is unknown. */
    public static TIMFriendStatus addFriend(String from, String to, String wording) {
        final Pendency p;
        synchronized (LOCK) {
            if (to == null || Store.get().userByChatId(to) == null) return null;
            if (blocked(from, to)) return TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST;
            if (blocked(to, from)) return TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST;
            if (to.equals(from)) return TIMFriendStatus.TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD;
            if (friendIds(from).contains(to)) return TIMFriendStatus.TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND;
            List<Pendency> l = pendencies.computeIfAbsent(to, k -> new ArrayList<>());
            l.removeIf(x -> x.from.equals(from));
            long t = Math.max(System.currentTimeMillis() / 1000, lastAddTime.getOrDefault(to, 0L) + 1);   // unique per target
            lastAddTime.put(to, t);
            l.add(p = new Pendency(from, wording == null ? "" : wording, t));
            pendencySeq.merge(to, 1L, Long::sum);
        }
        pushToLogin(to, c -> c.friendReqs(Collections.singletonList(p)));
        return TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING;
    }

    /** {@code owner} answers {@code from}'s request; agreeing makes them friends in the store. */
    public static void answerFriendRequest(String owner, String from, boolean agree) {
        synchronized (LOCK) {
            List<Pendency> l = pendencies.get(owner);
            if (l == null || !l.removeIf(x -> x.from.equals(from))) throw new Err(30001, "no friend request from " + from);
            if (agree) Store.get().addFriends(from, owner);
        }
        if (!agree) return;
        pushToLogin(owner, c -> c.friendsAdded(Collections.singletonList(from)));
        pushToLogin(from, c -> c.friendsAdded(Collections.singletonList(owner)));
    }

    public static TIMFriendStatus delFriend(String a, String b) {
        if (!friendIds(a).contains(b)) return TIMFriendStatus.TIM_DEL_FRIEND_STATUS_NO_FRIEND;
        Store.get().removeFriends(a, b);
        pushToLogin(a, c -> c.friendsDeleted(Collections.singletonList(b)));
        pushToLogin(b, c -> c.friendsDeleted(Collections.singletonList(a)));
        return TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
    }

    /** Incoming requests of {@code owner}, newest first. */
    public static List<Pendency> pendencies(String owner) {
        synchronized (LOCK) {
            List<Pendency> out = new ArrayList<>(pendencies.getOrDefault(owner, Collections.emptyList()));
            out.sort((x, y) -> Long.compare(y.addTime, x.addTime));
            return out;
        }
    }

    public static void deletePendency(String owner, String from) {
        synchronized (LOCK) { List<Pendency> l = pendencies.get(owner); if (l != null) l.removeIf(x -> x.from.equals(from)); }
    }

    public static long pendencySeq(String owner) { synchronized (LOCK) { return pendencySeq.getOrDefault(owner, 0L); } }

    public static long pendencyReported(String owner) { synchronized (LOCK) { return reported.getOrDefault(owner, 0L); } }

    public static void reportPendency(String owner, long seconds) { synchronized (LOCK) { reported.merge(owner, seconds, Math::max); } }

    public static String remark(String owner, String id) { synchronized (LOCK) { return remarks.getOrDefault(owner + "|" + id, ""); } }

    public static void setRemark(String owner, String id, String remark) {
        synchronized (LOCK) {
            if (!friendIds(owner).contains(id)) throw new Err(30001, id + " is not a friend");
            remarks.put(owner + "|" + id, remark == null ? "" : remark);
        }
    }

    public static void setNickName(String id, String nick) {
        Store.User u = Store.get().userByChatId(id);
        if (u != null) synchronized (Store.get()) { u.nickname = nick; }
    }

    // ---------------------------------------------------------------- groups (membership is in the Store)

    public static List<String> groupsOf(String id) { return Store.get().groupIdsOf(id); }

    /** The baby's nickname ("" if none); null for an unknown group. */
    public static String groupName(String gid) {
        Store.User b = Store.get().babyByGroupId(gid);
        return b == null ? null : b.nickname == null ? "" : b.nickname;
    }

    /** Members' chat ids; throws unless {@code me} is one of them. */
    public static List<String> groupMembersFor(String me, String gid) {
        if (Store.get().babyByGroupId(gid) == null) throw new Err(10010, "unknown group " + gid);
        List<String> out = new ArrayList<>();
        for (Store.User u : Store.get().groupMembers(gid)) if (u.chatId != null) out.add(u.chatId);
        if (!out.contains(me)) throw new Err(10007, me + " is not a member of " + gid);
        return out;
    }

    public static void setReceiveOpt(String owner, String gid, TIMGroupReceiveMessageOpt opt) { synchronized (LOCK) { receiveOpts.put(owner + "|" + gid, opt); } }

    public static TIMGroupReceiveMessageOpt receiveOpt(String owner, String gid) {
        synchronized (LOCK) { return receiveOpts.getOrDefault(owner + "|" + gid, TIMGroupReceiveMessageOpt.ReceiveAndNotify); }
    }

    private static Map<String, Set<String>> groupsSnapshot(String me) {
        Map<String, Set<String>> out = new LinkedHashMap<>();
        for (String gid : groupsOf(me)) {
            Set<String> s = new LinkedHashSet<>();
            for (Store.User u : Store.get().groupMembers(gid)) if (u.chatId != null) s.add(u.chatId);
            out.put(gid, s);
        }
        return out;
    }

    // ---------------------------------------------------------------- test hooks

    /** Forgets all IM state and hooks (not the store, not the app's listeners), and restores main-looper callbacks. */
    public static void reset() {
        synchronized (LOCK) {
            login = null; online = false; seq = 0;
            boxes.clear(); pendencies.clear(); pendencySeq.clear(); reported.clear(); lastAddTime.clear(); black.clear();
            remarks.clear(); receiveOpts.clear(); responders.clear(); failures.clear(); groupSnapshot = new HashMap<>();
            executor = null;
        }
    }

    /** Also forgets the client's listeners and conversation objects (TIMManager). */
    public static void resetClient() {
        if (client == null) try { Class.forName("com.tencent.TIMManager"); } catch (ClassNotFoundException ignored) { }
        if (client != null) client.reset();
    }

    /** {@code from} sends a stored C2C message to {@code to}; returns the sender's copy. */
    public static Msg injectMessage(String from, String to, TIMElem... elems) { return inject(from, TIMConversationType.C2C, to, true, elems); }

    public static Msg injectGroupMessage(String from, String groupId, TIMElem... elems) { return inject(from, TIMConversationType.Group, groupId, true, elems); }

    /** Like injectMessage, but only delivered online (as sendOnlineMessage). */
    public static Msg injectOnlineMessage(String from, String to, TIMElem... elems) { return inject(from, TIMConversationType.C2C, to, false, elems); }

    public static Msg inject(String from, TIMConversationType type, String peer, boolean store, TIMElem... elems) {
        Msg m = new Msg();
        m.elems.addAll(Arrays.asList(elems));
        deliver(from, m, type, peer, store, false);
        return m;
    }

    public static TIMTextElem text(String s) { TIMTextElem e = new TIMTextElem(); e.setText(s); return e; }

    public static TIMCustomElem custom(String s) { TIMCustomElem e = new TIMCustomElem(); e.setData(s.getBytes()); return e; }

    /** Plays {@code chatId}: answers what is delivered to it (null removes). Replies go back the same way (stored or online). */
    public static void setResponder(String chatId, Responder r) {
        synchronized (LOCK) { if (r == null) responders.remove(chatId); else responders.put(chatId, r); }
    }

    /** A friend request (as addFriend); pushes OnAddFriendReqs when {@code to} is logged in. */
    public static TIMFriendStatus friendRequest(String from, String to, String wording) { return addFriend(from, to, wording); }

    /** {@code owner} blacklists (or un-blacklists) {@code id}. */
    public static void blacklist(String owner, String id, boolean add) {
        synchronized (LOCK) {
            if (add) black.computeIfAbsent(owner, k -> new LinkedHashSet<>()).add(id);
            else if (black.containsKey(owner)) black.get(owner).remove(id);
        }
    }

    /** The next call of {@code op} fails once with (code, desc). Ops: login, logout, send, sendOnline, getLocalMessage,
     * getBlackList, addFriend, delFriend, addFriendResponse, getPendency, deletePendency, pendencyReport, setAllowType,
     * setNickName, setFriendRemark, getGroupList, getGroupDetailInfo, getGroupMembers, modifyReceiveMessageOpt. */
    public static void failNext(String op, int code, String desc) { synchronized (LOCK) { failures.put(op, new Err(code, desc)); } }

    /** Kicked by another login: onForceOffline; getLoginUser stays set, operations fail with 6012 until login again. */
    public static void forceOffline() {
        synchronized (LOCK) { if (login == null) return; online = false; }
        push(Client::forceOffline);
    }

    public static void disconnect() {
        synchronized (LOCK) { if (login == null) return; online = false; }
        push(c -> c.disconnected(6012, "network disconnected"));
    }

    public static void reconnect() {
        synchronized (LOCK) { if (login == null) return; online = true; }
        push(Client::connected);
    }

    public static void userSigExpired() {
        synchronized (LOCK) { if (login == null) return; online = false; }
        push(Client::sigExpired);
    }

    /** Tells the login user that these users' profiles changed in the store (OnFriendProfileUpdate, friends only). */
    public static void profileChanged(String... ids) {
        String me = loginUser();
        if (me == null) return;
        List<String> l = new ArrayList<>(Arrays.asList(ids));
        l.retainAll(friendIds(me));
        if (!l.isEmpty()) pushToLogin(me, c -> c.profilesUpdated(l));
    }

    /** After the store's follows changed: pushes onGroupAdd/onGroupDelete/onMemberJoin/onMemberQuit to the login user. */
    public static void syncGroups() {
        String me;
        Map<String, Set<String>> old, now;
        synchronized (LOCK) {
            if ((me = login) == null) return;
            old = groupSnapshot;
            groupSnapshot = now = groupsSnapshot(me);
        }
        for (String gid : now.keySet()) {
            if (!old.containsKey(gid)) { pushToLogin(me, c -> c.groupAdded(gid)); continue; }
            List<String> joined = new ArrayList<>(now.get(gid)), quit = new ArrayList<>(old.get(gid));
            joined.removeAll(old.get(gid));
            quit.removeAll(now.get(gid));
            if (!joined.isEmpty()) pushToLogin(me, c -> c.membersJoined(gid, joined));
            if (!quit.isEmpty()) pushToLogin(me, c -> c.membersQuit(gid, quit));
        }
        for (String gid : old.keySet()) if (!now.containsKey(gid)) pushToLogin(me, c -> c.groupDeleted(gid));
    }
}
