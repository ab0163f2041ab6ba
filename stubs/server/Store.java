// Stand-in for the app's backend server (a stub for tests and the start command): the in-memory
// state it keeps, shared in the same JVM with the IM stand-in (users, friends, baby family groups).
package server;

import java.util.*;

public final class Store {
  private static final Store INSTANCE = new Store();
  public static Store get() { return INSTANCE; }

  public static final class User {
    public int id;
    public String phone, password, nickname, avatar, chatId, userSig, groupId;
    public int parentId;       // != 0: a baby account (a child's tablet) created by that parent
    public int currentBabyId;  // the baby chosen by baby_login
  }

  final Map<Integer, User> users = new LinkedHashMap<>();
  final Map<Integer, LinkedHashSet<Integer>> follows = new HashMap<>();   // babyId -> follower ids
  final Map<String, LinkedHashSet<String>> friends = new HashMap<>();     // chatId -> friend chatIds
  int nextUserId = 1;

  private Store() {}

  public synchronized void reset() {
    users.clear(); follows.clear(); friends.clear();
    nextUserId = 1;
  }

  public synchronized User userByChatId(String chatId) {
    for (User u : users.values()) if (u.chatId != null && u.chatId.equals(chatId)) return u;
    return null;
  }

  public synchronized User userById(int id) { return users.get(id); }

  public synchronized User babyByGroupId(String groupId) {
    for (User u : users.values()) if (u.parentId != 0 && groupId != null && groupId.equals(u.groupId)) return u;
    return null;
  }

  public synchronized List<User> groupMembers(String groupId) {
    List<User> out = new ArrayList<>();
    User baby = babyByGroupId(groupId);
    if (baby == null) return out;
    out.add(baby);
    for (int f : follows.getOrDefault(baby.id, new LinkedHashSet<>())) { User u = users.get(f); if (u != null) out.add(u); }
    return out;
  }

  public synchronized List<String> groupIdsOf(String chatId) {
    List<String> out = new ArrayList<>();
    User me = userByChatId(chatId);
    if (me == null) return out;
    for (User b : users.values()) {
      if (b.parentId == 0 || b.groupId == null) continue;
      if (b.id == me.id || follows.getOrDefault(b.id, new LinkedHashSet<>()).contains(me.id)) out.add(b.groupId);
    }
    return out;
  }

  public synchronized List<User> friendsOf(String chatId) {
    List<User> out = new ArrayList<>();
    for (String c : friends.getOrDefault(chatId, new LinkedHashSet<>())) { User u = userByChatId(c); if (u != null) out.add(u); }
    return out;
  }

  public synchronized void addFriends(String a, String b) {
    if (a == null || b == null || a.equals(b)) return;
    friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
    friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
  }

  public synchronized void removeFriends(String a, String b) {
    Set<String> s = friends.get(a); if (s != null) s.remove(b);
    s = friends.get(b); if (s != null) s.remove(a);
  }

  public synchronized boolean checkUserSig(String chatId, String userSig) {
    User u = userByChatId(chatId);
    return u != null && u.userSig != null && u.userSig.equals(userSig);
  }
}
