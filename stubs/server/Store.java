// Stand-in for the app's backend server (a stub for tests and the start command): its in-memory
// state and rules (accounts, verify codes, tokens, babies, follows, grants, messages, activities,
// releases, files). The IM stand-in in the same JVM shares users, friends and family groups here.
// Every public method doubles as the admin/test API for in-JVM tests.
package server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

public final class Store {
  private static final Store INSTANCE = new Store();
  public static Store get() { return INSTANCE; }

  public static final String CLIENT_ID = "YOUR_CLIENT_ID", CLIENT_SECRET = "YOUR_CLIENT_SECRET";
  public static final String FOLLOW_SALT = "YOUR_FOLLOW_CODE_SALT";
  public static final int PAGE_SIZE = 10;
  static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

  /** An HTTP error: status, app code and the Chinese text shown to the user. */
  public static final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final int status; public final String code;
    public ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
  }

  public static final class User {
    public int id;
    public String phone, password, nickname, avatar, chatId, userSig, groupId;
    public int parentId;       // != 0: a baby account (a child's tablet) created by that parent
    public int currentBabyId;  // the baby chosen by baby_login
  }

  public static final class Token { public String access, refresh; public long expiresIn; }

  public static final class Message {
    public int id, babyId, toUserId, userId, type, msgType, resourceType, targetId;
    public String title = "", content = "", resource = "", remark = "";
    public long created;
    final Set<Integer> readBy = new HashSet<>(), deletedBy = new HashSet<>();
  }

  public static final class Activity {
    public int id;
    public String name = "", description = "", awardText = "", awardWay = "";
    public long startTime, endTime, awardStartTime, awardEndTime;   // unix seconds
    public String imageUrl, audioUrl, posterUrl, awardImageUrl;
    public final Map<Integer, Long> ups = new LinkedHashMap<>();     // user id -> votes; rank = by votes
  }

  public static final class Release {
    public String pkg, versionName, file, md5 = "", appName = "", title = "", content = "";
    public int versionCode; public boolean isForce;
  }

  private static final class Code { String code; long at; }
  private static final class Access { int userId; long expires; }

  final Map<Integer, User> users = new LinkedHashMap<>();
  final Map<Integer, LinkedHashSet<Integer>> follows = new HashMap<>();   // babyId -> follower ids (creator first)
  final Map<Integer, LinkedHashSet<Integer>> grants = new HashMap<>();    // babyId -> ids allowed to send commands
  final Map<Integer, LinkedHashSet<Integer>> pending = new HashMap<>();   // babyId -> ids asking to follow
  final Map<String, LinkedHashSet<String>> friends = new HashMap<>();     // chatId -> friend chatIds
  private final Map<String, Code> codes = new HashMap<>();                // phone|purpose -> last code
  private final Map<String, Access> access = new HashMap<>();
  private final Map<String, Integer> refresh = new HashMap<>();
  private final List<Message> messages = new ArrayList<>();
  private final Map<Integer, Activity> activities = new LinkedHashMap<>();
  private final List<Release> releases = new ArrayList<>();
  private final Map<String, byte[]> files = new HashMap<>();              // "/files/..." -> bytes
  private final SecureRandom random = new SecureRandom();
  private int nextUserId, nextMessageId, nextActivityId, nextFileId;
  private long tokenLifetimeSeconds;
  private String baseUrl = "http://127.0.0.1:8765";

  private Store() { reset(); }

  public synchronized void reset() {
    users.clear(); follows.clear(); grants.clear(); pending.clear(); friends.clear(); codes.clear();
    access.clear(); refresh.clear(); messages.clear(); activities.clear(); releases.clear(); files.clear();
    nextUserId = 1; nextMessageId = 1; nextActivityId = 1; nextFileId = 1;
    tokenLifetimeSeconds = 7200;
  }

  public synchronized void setBaseUrl(String url) { baseUrl = url; }
  public synchronized String baseUrl() { return baseUrl; }

  static ApiError err(int status, String code, String msg) { return new ApiError(status, code, msg); }
  static ApiError bad(String msg) { return err(400, "40000", msg); }
  static ApiError notFound(String msg) { return err(404, "40400", msg); }
  static ApiError forbidden(String code, String msg) { return err(403, code, msg); }
  private static boolean empty(String s) { return s == null || s.trim().isEmpty(); }
  private String hex(int bytes) { byte[] b = new byte[bytes]; random.nextBytes(b); return toHex(b); }
  static String toHex(byte[] b) { StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }
  public static String md5(byte[] data) {
    try { return toHex(MessageDigest.getInstance("MD5").digest(data)); } catch (Exception e) { throw new IllegalStateException(e); }
  }
  /** The code a QR scan sends with a follow: md5(babyId + "_" + SALT), lower-case hex. */
  public static String followCode(int babyId) { return md5((babyId + "_" + FOLLOW_SALT).getBytes(java.nio.charset.StandardCharsets.UTF_8)); }

  // ---- IM contract ----
  public synchronized User userByChatId(String chatId) {
    for (User u : users.values()) if (u.chatId != null && u.chatId.equals(chatId)) return u;
    return null;
  }
  public synchronized User userById(int id) { return users.get(id); }
  public synchronized User userByPhone(String phone) {
    for (User u : users.values()) if (u.phone != null && u.phone.equalsIgnoreCase(phone)) return u;
    return null;
  }
  public synchronized User babyByGroupId(String groupId) {
    for (User u : users.values()) if (u.parentId != 0 && groupId != null && groupId.equals(u.groupId)) return u;
    return null;
  }
  public synchronized List<User> groupMembers(String groupId) {
    List<User> out = new ArrayList<>();
    User baby = babyByGroupId(groupId);
    if (baby == null) return out;
    out.add(baby);
    out.addAll(followers(baby.id));
    return out;
  }
  public synchronized List<String> groupIdsOf(String chatId) {
    List<String> out = new ArrayList<>();
    User me = userByChatId(chatId);
    if (me == null) return out;
    for (User b : users.values())
      if (b.parentId != 0 && b.groupId != null && (b.id == me.id || follows(me.id, b.id))) out.add(b.groupId);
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

  // ---- accounts and verify codes ----
  /** Issues a 6-digit code for phone and purpose ("reg" or "resetpwd"); the SMS is never sent. */
  public synchronized String issueVerifyCode(String phone, String purpose) {
    if (empty(phone)) throw bad("缺少参数：手机号");
    if (empty(purpose)) purpose = "resetpwd";
    if (!purpose.equals("reg") && !purpose.equals("resetpwd")) throw bad("验证码类型错误");
    if (!phone.matches("\\d{5,20}")) throw bad("手机号格式不正确");
    boolean known = userByPhone(phone) != null;
    if (purpose.equals("reg") && known) throw forbidden("10101", "该手机号已注册");
    if (purpose.equals("resetpwd") && !known) throw err(404, "10104", "用户不存在");
    Code c = new Code();
    c.code = String.format("%06d", random.nextInt(1_000_000));
    c.at = System.currentTimeMillis();
    codes.put(phone + "|" + purpose, c);
    return c.code;
  }
  /** Admin: the last unused code issued for phone+purpose, or null. */
  public synchronized String lastVerifyCode(String phone, String purpose) {
    Code c = codes.get(phone + "|" + (empty(purpose) ? "resetpwd" : purpose));
    return c == null ? null : c.code;
  }
  private void useCode(String phone, String purpose, String code) {
    Code c = codes.get(phone + "|" + purpose);
    if (c == null || empty(code) || !c.code.equals(code.trim()) || System.currentTimeMillis() - c.at > CODE_LIFETIME_MS)
      throw forbidden("10102", "验证码错误或已过期");
    codes.remove(phone + "|" + purpose);
  }

  public synchronized User register(String phone, String password, String code) {
    if (empty(phone) || empty(password) || empty(code)) throw bad("参数信息不完整");
    if (userByPhone(phone) != null) throw forbidden("10101", "该手机号已注册");
    useCode(phone, "reg", code);
    return createUser(phone, password, "", "");
  }
  /** Admin: a parent account, registered without a code. */
  public synchronized User createUser(String phone, String password, String nickname, String avatar) {
    if (empty(phone) || empty(password)) throw bad("参数信息不完整");
    if (userByPhone(phone) != null) throw forbidden("10101", "该手机号已注册");
    User u = newUser(phone, password, nickname, avatar);
    u.chatId = "user" + u.id;
    return u;
  }
  /** Admin: a baby account (a child's tablet) of that parent; the parent follows it and holds its grant. */
  public synchronized User createBaby(int parentId, String nickname, String password, String avatar) {
    User parent = users.get(parentId);
    if (parent == null || parent.parentId != 0) throw notFound("家长账号不存在");
    User b = newUser(null, empty(password) ? hex(4) : password, nickname, avatar);
    b.phone = String.valueOf(b.id);          // the baby's account name is its numeric id
    b.parentId = parentId;
    b.chatId = "baby" + b.id;
    b.groupId = "family" + b.id;
    follows.computeIfAbsent(b.id, k -> new LinkedHashSet<>()).add(parentId);
    grants.computeIfAbsent(b.id, k -> new LinkedHashSet<>()).add(parentId);
    addFriends(parent.chatId, b.chatId);
    return b;
  }
  private User newUser(String phone, String password, String nickname, String avatar) {
    User u = new User();
    u.id = nextUserId++;
    u.phone = phone; u.password = password;
    u.nickname = nickname == null ? "" : nickname; u.avatar = avatar == null ? "" : avatar;
    u.userSig = hex(16);
    users.put(u.id, u);
    return u;
  }

  public synchronized void resetPassword(String phone, String newPassword, String code) {
    if (empty(phone) || empty(newPassword) || empty(code)) throw bad("参数信息不完整");
    User u = userByPhone(phone);
    if (u == null) throw err(404, "10104", "用户不存在");
    useCode(phone, "resetpwd", code);
    u.password = newPassword;
    expireTokens(u.id);
    refresh.values().removeIf(id -> id == u.id);
  }
  public synchronized void changePassword(User u, String old, String newPassword) {
    if (empty(old) || empty(newPassword)) throw bad("参数信息不完整");
    if (!old.equals(u.password)) throw forbidden("10103", "原密码错误");
    u.password = newPassword;
  }
  /** Sets the nickname and/or stores the avatar picture and points the avatar at its /files URL. */
  public synchronized void updateProfile(User u, String nickname, byte[] avatar, String fileName) {
    if (nickname == null && avatar == null) throw bad("参数信息不完整");
    if (nickname != null) {
      if (nickname.trim().isEmpty()) throw bad("昵称不能为空");
      u.nickname = nickname.trim();
    }
    if (avatar != null) {
      if (avatar.length == 0) throw bad("头像文件为空");
      String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
      u.avatar = putFile("avatar/" + u.id + "_" + (nextFileId++) + ext, avatar);
    }
  }

  // ---- OAuth ----
  private void checkClient(String clientId, String secret) {
    if (empty(clientId) || empty(secret)) throw bad("缺少参数");
    if (!CLIENT_ID.equals(clientId) || !CLIENT_SECRET.equals(secret)) throw notFound("client_id 或 client_secret 无效");
  }
  public synchronized Token login(String username, String password, String clientId, String secret) {
    checkClient(clientId, secret);
    if (empty(username) || empty(password)) throw bad("缺少参数");
    User u = userByPhone(username.trim());
    if (u == null) throw forbidden("10104", "用户不存在");
    if (!password.equals(u.password)) throw forbidden("10103", "用户名或密码错误");
    return newToken(u.id);
  }
  public synchronized Token refresh(String refreshToken, String clientId, String secret) {
    checkClient(clientId, secret);
    if (empty(refreshToken)) throw bad("缺少参数");
    Integer id = refresh.remove(refreshToken);
    if (id == null || !users.containsKey(id)) throw forbidden("10105", "refresh_token 无效，请重新登录");
    return newToken(id);
  }
  private Token newToken(int userId) {
    Token t = new Token();
    t.access = hex(16); t.refresh = hex(16); t.expiresIn = tokenLifetimeSeconds;
    Access a = new Access(); a.userId = userId; a.expires = System.currentTimeMillis() + tokenLifetimeSeconds * 1000;
    access.put(t.access, a);
    refresh.put(t.refresh, userId);
    return t;
  }
  /** The user of a bearer token; 401 when unknown or expired. */
  public synchronized User auth(String accessToken) {
    Access a = accessToken == null ? null : access.get(accessToken);
    if (a == null || System.currentTimeMillis() >= a.expires || !users.containsKey(a.userId)) {
      if (a != null) access.remove(accessToken);
      throw err(401, "7009", "登录已失效，请重新登录");
    }
    return users.get(a.userId);
  }
  /** Admin: lifetime in seconds of access tokens issued from now on. */
  public synchronized void setTokenLifetime(long seconds) { tokenLifetimeSeconds = Math.max(0, seconds); }
  /** Admin: expire the live access tokens of a user (0 = everyone); refresh tokens stay valid. */
  public synchronized void expireTokens(int userId) { access.values().removeIf(a -> userId == 0 || a.userId == userId); }

  // ---- babies, follows, grants ----
  public synchronized boolean follows(int userId, int babyId) { return follows.getOrDefault(babyId, new LinkedHashSet<>()).contains(userId); }
  User baby(int babyId) { User b = users.get(babyId); if (b == null || b.parentId == 0) throw notFound("宝宝账号不存在"); return b; }
  static int parseId(String s, String what) {
    if (s == null || s.trim().isEmpty()) throw bad("缺少参数：" + what);
    try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { throw bad("参数错误：" + what); }
  }

  /** The babies the user follows (its own created ones included). */
  public synchronized List<User> babiesOf(User u) {
    List<User> out = new ArrayList<>();
    for (User b : users.values()) if (b.parentId != 0 && follows(u.id, b.id)) out.add(b);
    return out;
  }
  public synchronized List<User> followers(int babyId) {
    List<User> out = new ArrayList<>();
    for (int id : follows.getOrDefault(babyId, new LinkedHashSet<>())) out.add(users.get(id));
    return out;
  }
  public synchronized List<User> grantHolders(int babyId) {
    List<User> out = new ArrayList<>();
    for (int id : grants.getOrDefault(babyId, new LinkedHashSet<>())) out.add(users.get(id));
    return out;
  }
  public synchronized void babyLogin(User u, int babyId) {
    baby(babyId);
    if (!follows(u.id, babyId)) throw notFound("未关注该宝宝");
    u.currentBabyId = babyId;
  }
  /** The baby a request is about: the babyId parameter when the user follows it, else the current baby. */
  public synchronized User babyFor(User u, String babyIdParam) {
    if (u.parentId != 0) return u;
    try {
      int id = Integer.parseInt(babyIdParam.trim());
      if (follows(u.id, id)) return users.get(id);
    } catch (RuntimeException ignored) { }
    return u.currentBabyId != 0 && follows(u.id, u.currentBabyId) ? users.get(u.currentBabyId) : null;
  }
  public synchronized User currentBaby(User u) { return babyFor(u, null); }
  public synchronized boolean isParentOf(User u, User baby) { return baby != null && baby.parentId == u.id; }
  public synchronized boolean canCommand(User u, User baby) { return baby != null && grants.getOrDefault(baby.id, new LinkedHashSet<>()).contains(u.id); }

  /** With the QR code follows at once; without it asks the baby's creator (a type-1 follow message). */
  public synchronized void follow(User u, int babyId, String code) {
    User b = baby(babyId);
    if (u.parentId != 0) throw forbidden("10106", "宝宝账号不能关注其他宝宝");
    if (follows(u.id, babyId)) return;
    if (code != null && !code.trim().isEmpty()) {
      if (!followCode(babyId).equalsIgnoreCase(code.trim())) throw forbidden("10107", "二维码无效");
      addFollower(b, u);
      return;
    }
    if (!pending.computeIfAbsent(babyId, k -> new LinkedHashSet<>()).add(u.id)) return;
    Message m = new Message();
    m.babyId = babyId; m.toUserId = b.parentId; m.userId = u.id; m.type = 1; m.targetId = babyId;
    m.title = "关注请求";
    m.content = (u.nickname.isEmpty() ? u.phone : u.nickname) + " 请求关注 " + b.nickname;
    m.resource = u.avatar;
    m.remark = "{\"babyId\":" + babyId + ",\"babyIdentifier\":\"" + b.chatId + "\",\"userId\":" + u.id + "}";
    add(m);
  }
  /** Admin (the baby's side accepting): turns a pending request into a follow. */
  public synchronized void approveFollow(int babyId, int userId) {
    User b = baby(babyId), u = users.get(userId);
    if (u == null || !pending.getOrDefault(babyId, new LinkedHashSet<>()).contains(userId)) throw notFound("没有该关注请求");
    addFollower(b, u);
  }
  public synchronized List<User> pendingFollows(int babyId) {
    List<User> out = new ArrayList<>();
    for (int id : pending.getOrDefault(babyId, new LinkedHashSet<>())) out.add(users.get(id));
    return out;
  }
  private void addFollower(User b, User u) {
    Set<Integer> p = pending.get(b.id); if (p != null) p.remove(u.id);
    follows.computeIfAbsent(b.id, k -> new LinkedHashSet<>()).add(u.id);
    addFriends(u.chatId, b.chatId);
  }
  public synchronized void unfollow(User u, int babyId) {
    User b = baby(babyId);
    if (b.parentId == u.id) throw err(500, "10108", "您是该宝宝的创建者，不能取消关注");
    if (!follows(u.id, babyId)) throw notFound("未关注该宝宝");
    follows.get(babyId).remove(u.id);
    Set<Integer> g = grants.get(babyId); if (g != null) g.remove(u.id);
    if (u.currentBabyId == babyId) u.currentBabyId = 0;
    removeFriends(u.chatId, b.chatId);
  }
  public static List<Integer> parseIds(String list) {
    List<Integer> ids = new ArrayList<>();
    if (list != null) for (String s : list.split("[,\\s]+")) if (!s.isEmpty()) ids.add(parseId(s, "userId"));
    if (ids.isEmpty()) throw bad("缺少参数：userId");
    return ids;
  }
  public synchronized void setGrants(User u, User baby, List<Integer> ids, boolean add) {
    if (baby == null) throw notFound("请先选择关注的宝宝");
    if (baby.parentId != u.id) throw forbidden("10109", "只有宝宝的创建者可以管理指令权限");
    for (int id : ids) {
      if (!follows(id, baby.id)) throw bad("用户 " + id + " 未关注该宝宝");
      if (!add && id == baby.parentId) throw forbidden("10110", "不能取消创建者的指令权限");
    }
    Set<Integer> g = grants.computeIfAbsent(baby.id, k -> new LinkedHashSet<>());
    if (add) g.addAll(ids); else g.removeAll(ids);
  }

  // ---- messages ----
  private void add(Message m) {
    m.id = nextMessageId++;
    if (m.created == 0) m.created = System.currentTimeMillis() / 1000;
    messages.add(m);
  }
  /** Admin: a message of a type (2 show, 3 learning report, 4 exam report, 1 follow) from a baby to its followers. */
  public synchronized Message addMessage(int babyId, int type, int msgType, int resourceType, String title, String content,
                                         String resource, String remark, int targetId) {
    User b = baby(babyId);
    if (type < 1 || type > 4) throw bad("消息类型错误");
    Message m = new Message();
    m.babyId = babyId; m.userId = babyId; m.type = type; m.msgType = msgType; m.resourceType = resourceType;
    m.title = title == null ? "" : title; m.content = content == null ? "" : content;
    m.resource = resource == null ? "" : resource; m.remark = remark == null ? "" : remark; m.targetId = targetId;
    if (type == 1) m.toUserId = b.parentId;
    add(m);
    if (m.remark.isEmpty() && type != 1)
      m.remark = "{\"workId\":" + m.id + ",\"babyId\":" + babyId + ",\"babyIdentifier\":\"" + b.chatId + "\"}";
    return m;
  }
  private boolean visible(Message m, User u) {
    if (m.deletedBy.contains(u.id)) return false;
    if (m.toUserId != 0) return m.toUserId == u.id;
    return m.babyId == u.id || follows(u.id, m.babyId);
  }
  private List<Message> listFor(User u, User baby, int type) {
    List<Message> out = new ArrayList<>();
    for (Message m : messages)
      if (m.type == type && visible(m, u) && (type == 1 || (baby != null && m.babyId == baby.id))) out.add(m);
    out.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : Integer.compare(b.id, a.id));
    return out;
  }
  /** Page (from 1) of ten messages, newest first; empty past the end. Type 1 = follow requests to this user. */
  public synchronized List<Message> messages(User u, User baby, int type, int page) {
    if (page < 1) throw bad("页码错误");
    List<Message> all = listFor(u, baby, type);
    int from = (page - 1) * PAGE_SIZE;
    return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
  }
  public synchronized boolean isRead(Message m, User u) { return m.readBy.contains(u.id); }
  private Message visibleMessage(User u, int id) {
    for (Message m : messages) if (m.id == id && visible(m, u)) return m;
    throw notFound("消息不存在");
  }
  public synchronized void deleteMessage(User u, int id) { visibleMessage(u, id).deletedBy.add(u.id); }
  public synchronized void markRead(User u, int id) { visibleMessage(u, id).readBy.add(u.id); }
  public synchronized int clearMessages(User u, User baby, int type) {
    List<Message> l = listFor(u, baby, type);
    for (Message m : l) m.deletedBy.add(u.id);
    return l.size();
  }

  // ---- activities ----
  /** Admin: stores the activity (fields filled by the caller) and gives it an id. */
  public synchronized Activity createActivity(Activity a) { a.id = nextActivityId++; activities.put(a.id, a); return a; }
  public synchronized void addVotes(int activityId, int userId, long ups) { activity(activityId).ups.merge(userId, ups, Long::sum); }
  public synchronized Activity activity(int id) {
    Activity a = activities.get(id);
    if (a == null) throw notFound("活动不存在或已下线");
    return a;
  }
  /** Ranking: users by votes, most first. */
  public synchronized List<Map.Entry<User, Long>> ranking(Activity a) {
    List<Map.Entry<User, Long>> out = new ArrayList<>();
    for (Map.Entry<Integer, Long> e : a.ups.entrySet()) if (users.containsKey(e.getKey())) out.add(new AbstractMap.SimpleEntry<>(users.get(e.getKey()), e.getValue()));
    out.sort((x, y) -> Long.compare(y.getValue(), x.getValue()));
    return out;
  }

  // ---- app releases and files ----
  /** Admin: publishes a release; the APK is stored under /files/apk/ when bytes are given, else fileUrl is used. */
  public synchronized Release publishRelease(String pkg, int versionCode, String versionName, byte[] apk, String fileUrl, boolean isForce) {
    return publishRelease(pkg, versionCode, versionName, apk, fileUrl, isForce, "发现新版本", "新版本 " + versionName + " 已发布，建议立即更新。");
  }
  public synchronized Release publishRelease(String pkg, int versionCode, String versionName, byte[] apk, String fileUrl,
                                             boolean isForce, String title, String content) {
    if (empty(pkg) || empty(versionName)) throw bad("参数信息不完整");
    if (apk == null && empty(fileUrl)) throw bad("缺少安装包");
    Release r = new Release();
    r.pkg = pkg; r.versionCode = versionCode; r.versionName = versionName; r.isForce = isForce;
    r.title = title == null ? "" : title; r.content = content == null ? "" : content; r.appName = "宝贝计划";
    if (apk != null) { r.file = putFile("apk/" + pkg + "-" + versionCode + ".apk", apk); r.md5 = md5(apk); }
    else r.file = fileUrl;
    releases.add(r);
    return r;
  }
  /** The newest release when newer than version; null when not newer; 404 for an unknown package. */
  public synchronized Release checkUpdate(String pkg, int version) {
    Release best = null;
    for (Release r : releases) if (r.pkg.equals(pkg) && (best == null || r.versionCode > best.versionCode)) best = r;
    if (best == null) throw notFound("没有找到该应用");
    return best.versionCode > version ? best : null;
  }
  /** Stores a file under /files/name and returns its absolute URL. */
  public synchronized String putFile(String name, byte[] data) {
    String path = "/files/" + name.replaceAll("^/+", "").replace("..", "");
    files.put(path, data);
    return baseUrl + path;
  }
  public synchronized byte[] file(String path) { return files.get(path); }
}
