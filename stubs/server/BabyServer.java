// Stand-in for the app's backend server (a stub for tests and the start command): user centre,
// OAuth token, the baby-plan API, the app-update check, web pages and files, on com.sun.net.httpserver.
// State and rules live in Store (shared with the IM stand-in in the same JVM).
//
// Prefixes (base = http://127.0.0.1:<port>; the app's config points at them):
//   USER_CENTER_URL     = base + "/uc"      POST verify_code, POST users, POST user (_method=PUT), PUT reset_password, PUT password
//   OAUTH_URL           = base + "/oauth"   POST /oauth2/token (grant_type=password | refresh_token)
//   DREAM_BABY_PLAN_URL = base + "/api"     babies, baby_login, follows, grants, messages, chatusers, families/users,
//                                           users/{id}, user_info, activities/{id}, PUT messages/{id}/read
//   TDC_URL             = base + "/api/tdc?account="   (QR page of a baby account)
//   ReCheckUpdate.BASE_URL = base + "/update"   ?pkg=&version=&device=  -> 200 JSON | 304 | 404
//   base + "/files/..."   uploaded and published files;  base + "/web/help.html", "/web/activity.html?id="
//   base + "/admin/..."   test API (see handleAdmin); the same operations are public methods of Store.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.Executors;
import server.Http.Req;
import server.Store.ApiError;
import server.Store.User;

public final class BabyServer {
  private final HttpServer http;
  private final Store store = Store.get();

  private BabyServer(HttpServer http) { this.http = http; }

  public static BabyServer start(int port) {
    try {
      HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
      BabyServer s = new BabyServer(h);
      h.createContext("/", s::handle);
      h.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "baby-server"); t.setDaemon(true); return t; }));
      h.start();
      s.store.setBaseUrl(s.baseUrl());
      return s;
    } catch (IOException e) {
      throw new IllegalStateException("cannot start the server on port " + port, e);
    }
  }
  public int port() { return http.getAddress().getPort(); }
  public String baseUrl() { return "http://127.0.0.1:" + port(); }
  public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

  public static void main(String[] args) {
    BabyServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    System.out.println("Baby server running at " + s.baseUrl()
        + "  (uc: /uc, oauth: /oauth, api: /api, update: /update, admin: /admin)");
  }

  // ---------------------------------------------------------------------------------------
  private void handle(HttpExchange ex) throws IOException {
    try {
      Req r = Http.parse(ex);
      String p = r.path.replaceAll("/+$", "");
      if (p.startsWith("/files/")) { serveFile(ex, p); return; }
      if (p.startsWith("/web/") || p.equals("/api/tdc")) { Http.send(ex, 200, "text/html; charset=UTF-8", page(p, r).getBytes(StandardCharsets.UTF_8)); return; }
      if (p.equals("/update")) { update(ex, r); return; }
      Object out = p.startsWith("/admin/") ? admin(p.substring(7), r) : route(p, r);
      if (out == NOT_FOUND) Http.sendError(ex, 404, "40400", "接口不存在");
      else Http.sendJson(ex, 200, out);
    } catch (ApiError e) {
      Http.sendError(ex, e.status, e.code, e.getMessage());
    } catch (RuntimeException e) {
      e.printStackTrace();
      Http.sendError(ex, 500, "50000", "服务器错误：" + e);
    }
  }
  private static final Object NOT_FOUND = new Object();
  private static final Map<String, Object> OK = Collections.emptyMap();

  private Object route(String p, Req r) {
    String m = r.method;
    // ---- user centre, no token ----
    if (p.equals("/uc/verify_code") && m.equals("POST")) { store.issueVerifyCode(r.p("phone"), r.p("type")); return OK; }
    if (p.equals("/uc/users") && m.equals("POST")) { store.register(r.p("username"), r.p("password"), r.p("verifyCode")); return OK; }
    if (p.equals("/uc/reset_password") && m.equals("PUT")) { store.resetPassword(r.p("username"), r.p("newpassword"), r.p("verifyCode")); return OK; }
    if (p.equals("/oauth/oauth2/token") && m.equals("POST")) {
      String g = r.p("grant_type");
      Store.Token t;
      if ("password".equals(g)) t = store.login(r.p("username"), r.p("password"), r.p("client_id"), r.p("client_secret"));
      else if ("refresh_token".equals(g)) t = store.refresh(r.p("refresh_token"), r.p("client_id"), r.p("client_secret"));
      else throw Store.bad("缺少参数：grant_type");
      return Http.obj("access_token", t.access, "expires_in", t.expiresIn, "refresh_token", t.refresh, "token_type", "Bearer");
    }
    if (!p.startsWith("/uc/") && !p.startsWith("/api/")) return NOT_FOUND;
    // ---- everything else needs the bearer token ----
    User u = store.auth(r.bearer);
    if (p.equals("/uc/user") && m.equals("PUT")) {
      store.updateProfile(u, r.p("nickname"), r.files.get("avatar"), r.fileNames.get("avatar"));
      return OK;
    }
    if (p.equals("/uc/password") && m.equals("PUT")) { store.changePassword(u, r.p("password"), r.p("newpassword")); return OK; }
    String[] s = p.substring(5).split("/");   // after "/api/"
    User baby = store.babyFor(u, r.p("babyId"));
    switch (s[0] + "/" + s.length + "/" + m) {
      case "babies/1/GET": return users(store.babiesOf(u));
      case "baby_login/1/POST": store.babyLogin(u, Store.parseId(r.p("babyId"), "babyId")); return OK;
      case "follows/1/POST": store.follow(u, Store.parseId(r.p("babyId"), "babyId"), r.p("code")); return OK;
      case "follows/1/GET": return users(others(baby == null ? List.of() : store.followers(baby.id), baby));
      case "follows/2/DELETE": store.unfollow(u, Store.parseId(s[1], "babyId")); return OK;
      case "grants/1/GET": return users(others(baby == null ? List.of() : store.grantHolders(baby.id), baby));
      case "grants/1/POST": store.setGrants(u, baby, Store.parseIds(r.p("userId")), true); return OK;
      case "grants/1/DELETE": store.setGrants(u, baby, Store.parseIds(r.p("userId")), false); return OK;
      case "messages/3/GET": {
        List<Object> out = new ArrayList<>();
        for (Store.Message msg : store.messages(u, baby, Store.parseId(s[1], "type"), Store.parseId(s[2], "page"))) out.add(message(msg, u));
        return out;
      }
      case "messages/3/DELETE":
        if (!s[1].equals("clear")) break;
        return Http.obj("deleted", store.clearMessages(u, baby, Store.parseId(s[2], "type")));
      case "messages/2/DELETE": store.deleteMessage(u, Store.parseId(s[1], "id")); return OK;
      case "messages/3/PUT":
        if (!s[2].equals("read")) break;
        store.markRead(u, Store.parseId(s[1], "id")); return OK;
      case "chatusers/1/GET": return users(store.friendsOf(u.chatId));
      case "chatusers/2/GET": {
        User c = store.userByChatId(s[1]);
        if (c == null) throw Store.notFound("用户不存在");
        return user(c);
      }
      case "families/2/POST": {
        if (!s[1].equals("users")) break;
        String g = r.p("groupid");
        if (g == null || g.isEmpty()) throw Store.bad("缺少参数：groupid");
        if (store.babyByGroupId(g) == null) throw Store.notFound("家庭群不存在");
        List<User> members = store.groupMembers(g);
        if (!members.contains(u)) throw Store.forbidden("10111", "您不是该家庭的成员");
        return users(members);
      }
      case "users/2/GET": {
        User b = store.userById(Store.parseId(s[1], "babyId"));
        if (b == null || b.parentId == 0) throw Store.notFound("宝宝账号不存在");
        return user(b);
      }
      case "user_info/1/GET": {
        User cur = u.parentId != 0 ? null : store.currentBaby(u);
        Map<String, Object> j = user(u);
        j.put("userSig", u.userSig);
        j.put("baby", cur == null ? null : user(cur));
        j.put("isParent", store.isParentOf(u, cur));
        j.put("isSendCommand", store.canCommand(u, cur));
        return j;
      }
      case "activities/2/GET": return activity(store.activity(Store.parseId(s[1], "id")));
      default:
    }
    return NOT_FOUND;
  }

  /** A list of users without the baby's creator (grant and follower screens list the others). */
  private static List<User> others(List<User> list, User baby) {
    List<User> out = new ArrayList<>();
    for (User x : list) if (baby == null || x.id != baby.parentId) out.add(x);
    return out;
  }

  // ---- JSON shapes (BabyInfo / ChatUserInfo / UserBean, MessageBean, ActionDetail) ----
  static Map<String, Object> user(User u) {
    return Http.obj("id", u.id, "hxusername", u.chatId, "nickname", u.nickname, "avatar", u.avatar, "phone", u.phone,
        "parentId", u.parentId, "groupId", u.groupId);
  }
  static List<Object> users(List<User> l) { List<Object> out = new ArrayList<>(); for (User u : l) out.add(user(u)); return out; }
  private Map<String, Object> message(Store.Message m, User u) {
    return Http.obj("id", m.id, "userId", m.userId, "type", m.type, "msgType", m.msgType, "resourceType", m.resourceType,
        "title", m.title, "content", m.content, "resource", m.resource, "remark", m.remark, "targetId", m.targetId,
        "created", m.created, "read", store.isRead(m, u));
  }
  private Map<String, Object> activity(Store.Activity a) {
    List<Object> rank = new ArrayList<>();
    for (Map.Entry<User, Long> e : store.ranking(a))
      rank.add(Http.obj("id", e.getKey().chatId, "nickname", e.getKey().nickname, "phone", e.getKey().phone, "ups", e.getValue()));
    return Http.obj("id", a.id, "name", a.name, "description", a.description, "startTime", a.startTime, "endTime", a.endTime,
        "awardText", a.awardText, "awardWay", a.awardWay, "awardStartTime", a.awardStartTime, "awardEndTime", a.awardEndTime,
        "image", url(a.imageUrl), "audio", url(a.audioUrl), "poster", url(a.posterUrl), "awardImage", url(a.awardImageUrl),
        "users", rank);
  }
  private static Object url(String u) { return u == null || u.isEmpty() ? null : Http.obj("url", u); }

  // ---- app update, files, pages ----
  private void update(HttpExchange ex, Req r) throws IOException {
    String pkg = r.p("pkg");
    if (pkg == null || pkg.isEmpty()) throw Store.bad("缺少参数：pkg");
    int version;
    try { version = Integer.parseInt(r.p("version").trim()); } catch (RuntimeException e) { throw Store.bad("参数错误：version"); }
    Store.Release rel = store.checkUpdate(pkg, version);
    if (rel == null) { Http.send(ex, 304, null, new byte[0]); return; }
    Http.sendJson(ex, 200, Http.obj("appName", rel.appName, "title", rel.title, "versionName", rel.versionName,
        "versionCode", rel.versionCode, "content", rel.content, "file", rel.file, "md5", rel.md5, "isForce", rel.isForce ? 1 : 0));
  }

  private void serveFile(HttpExchange ex, String path) throws IOException {
    byte[] data = store.file(Http.lenientDecode(path));
    if (data == null) throw Store.notFound("文件不存在");
    String lower = path.toLowerCase();
    String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
        : lower.endsWith(".gif") ? "image/gif" : lower.endsWith(".apk") ? "application/vnd.android.package-archive"
        : lower.endsWith(".mp3") ? "audio/mpeg" : lower.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
    String range = ex.getRequestHeaders().getFirst("Range");
    ex.getResponseHeaders().set("Accept-Ranges", "bytes");
    if (range != null && range.matches("bytes=\\d+-")) {
      int from = Integer.parseInt(range.substring(6, range.length() - 1));
      if (from >= data.length) {
        ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
        Http.send(ex, 416, null, new byte[0]);
        return;
      }
      ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
      Http.send(ex, 206, type, Arrays.copyOfRange(data, from, data.length));
      return;
    }
    Http.send(ex, 200, type, data);
  }

  private String page(String p, Req r) {
    String title, body;
    if (p.equals("/web/help.html")) {
      title = "帮助";
      body = "<h1>使用帮助</h1><p>1. 用手机号注册并登录。</p><p>2. 扫描宝宝平板上的二维码或输入宝宝账号来关注宝宝。</p>"
          + "<p>3. 在“指令”页向宝宝的平板发送指令；宝宝的创建者可以授权其他家人发送指令。</p>"
          + "<p>4. 在“秀场”和“报告”中查看宝宝的作品与学习报告。</p>";
    } else if (p.equals("/web/activity.html")) {
      title = "活动";
      Store.Activity a = null;
      try { a = store.activity(Integer.parseInt(r.p("id").trim())); } catch (RuntimeException ignored) { }
      body = a == null ? "<h1>精彩活动</h1><p>敬请期待。</p>" : "<h1>" + esc(a.name) + "</h1><p>" + esc(a.description) + "</p>";
    } else if (p.equals("/api/tdc")) {
      title = "宝宝账号";
      User b = null;
      try { b = store.userById(Integer.parseInt(r.p("account").trim())); } catch (RuntimeException ignored) { }
      body = b == null || b.parentId == 0 ? "<h1>宝宝账号不存在</h1>"
          : "<h1>" + esc(b.nickname) + "</h1><p>宝宝账号：" + b.id + "</p><p>请在宝贝计划中扫描此二维码关注宝宝。</p>";
    } else throw Store.notFound("页面不存在");
    return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
        + "<title>" + title + "</title></head><body>" + body + "</body></html>";
  }
  private static String esc(String s) { return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

  // ---- admin / test API ----
  //   GET  /admin/verify_code?phone=&type=reg|resetpwd       -> {"phone","type","code"}   (404 when none)
  //   POST /admin/users        phone,password[,nickname,avatar]               -> user + userSig
  //   POST /admin/babies       parentId[,nickname,password,avatar]            -> baby user + password, followCode
  //   POST /admin/follows/approve  babyId,userId
  //   POST /admin/releases     pkg,versionCode,versionName[,isForce=1,title,content] + file part "file" or url=
  //   POST /admin/messages     babyId,type[,msgType,resourceType,title,content,resource,remark,targetId]
  //   POST /admin/activities   name[,description,startTime,endTime,awardText,awardWay,awardStartTime,awardEndTime,
  //                             image,audio,poster,awardImage (URLs), users="id:ups,id:ups"]
  //   POST /admin/files        name + file part "file" (or text param data)   -> {"url"}
  //   POST /admin/token_lifetime  seconds ;  POST /admin/expire_tokens [userId] ;  POST /admin/friends a,b
  //   POST /admin/reset ;  GET /admin/users/{id}
  private Object admin(String p, Req r) {
    boolean post = !r.method.equals("GET");
    switch (p + (post ? "" : "?")) {
      case "verify_code?": {
        String c = store.lastVerifyCode(r.p("phone"), r.p("type"));
        if (c == null) throw Store.notFound("没有发出过验证码");
        return Http.obj("phone", r.p("phone"), "type", r.p("type") == null ? "resetpwd" : r.p("type"), "code", c);
      }
      case "users": return withSig(store.createUser(r.p("phone"), r.p("password"), r.p("nickname"), r.p("avatar")));
      case "babies": {
        User b = store.createBaby(Store.parseId(r.p("parentId"), "parentId"), r.p("nickname"), r.p("password"), r.p("avatar"));
        Map<String, Object> j = withSig(b);
        j.put("password", b.password);
        j.put("followCode", Store.followCode(b.id));
        return j;
      }
      case "follows/approve": store.approveFollow(Store.parseId(r.p("babyId"), "babyId"), Store.parseId(r.p("userId"), "userId")); return OK;
      case "releases": {
        Store.Release rel = store.publishRelease(r.p("pkg"), Store.parseId(r.p("versionCode"), "versionCode"), r.p("versionName"),
            r.files.get("file"), r.p("url"), "1".equals(r.p("isForce")) || "true".equals(r.p("isForce")),
            r.params.getOrDefault("title", "发现新版本"), r.params.getOrDefault("content", "新版本 " + r.p("versionName") + " 已发布。"));
        return Http.obj("pkg", rel.pkg, "versionCode", rel.versionCode, "versionName", rel.versionName, "file", rel.file, "md5", rel.md5);
      }
      case "messages": {
        int babyId = Store.parseId(r.p("babyId"), "babyId");
        Store.Message m = store.addMessage(babyId, Store.parseId(r.p("type"), "type"), num(r, "msgType"), num(r, "resourceType"),
            r.p("title"), r.p("content"), r.p("resource"), r.p("remark"), num(r, "targetId"));
        return message(m, store.userById(babyId));
      }
      case "activities": {
        Store.Activity a = new Store.Activity();
        a.name = r.params.getOrDefault("name", ""); a.description = r.params.getOrDefault("description", "");
        a.awardText = r.params.getOrDefault("awardText", ""); a.awardWay = r.params.getOrDefault("awardWay", "");
        a.startTime = time(r, "startTime"); a.endTime = time(r, "endTime");
        a.awardStartTime = time(r, "awardStartTime"); a.awardEndTime = time(r, "awardEndTime");
        a.imageUrl = r.p("image"); a.audioUrl = r.p("audio"); a.posterUrl = r.p("poster"); a.awardImageUrl = r.p("awardImage");
        store.createActivity(a);
        if (r.p("users") != null) for (String e : r.p("users").split("[,\\s]+")) {
          String[] kv = e.split(":");
          if (kv.length == 2) store.addVotes(a.id, Store.parseId(kv[0], "users"), Store.parseId(kv[1], "ups"));
        }
        return activity(a);
      }
      case "files": {
        byte[] data = r.files.containsKey("file") ? r.files.get("file")
            : r.p("data") != null ? r.p("data").getBytes(StandardCharsets.UTF_8) : null;
        if (data == null || r.p("name") == null) throw Store.bad("缺少参数：name, file");
        return Http.obj("url", store.putFile(r.p("name"), data));
      }
      case "token_lifetime": store.setTokenLifetime(Store.parseId(r.p("seconds"), "seconds")); return OK;
      case "expire_tokens": store.expireTokens(r.p("userId") == null ? 0 : Store.parseId(r.p("userId"), "userId")); return OK;
      case "friends": store.addFriends(r.p("a"), r.p("b")); return OK;
      case "reset": store.reset(); return OK;
      default:
        if (!post && p.startsWith("users/")) {
          User u = store.userById(Store.parseId(p.substring(6), "id"));
          if (u == null) throw Store.notFound("用户不存在");
          return withSig(u);
        }
        return NOT_FOUND;
    }
  }
  private static Map<String, Object> withSig(User u) { Map<String, Object> j = user(u); j.put("userSig", u.userSig); return j; }
  private static long time(Req r, String name) {
    try { return r.p(name) == null || r.p(name).isEmpty() ? 0 : Long.parseLong(r.p(name).trim()); }
    catch (NumberFormatException e) { throw Store.bad("参数错误：" + name); }
  }
  private static int num(Req r, String name) {
    String v = r.p(name);
    return v == null || v.isEmpty() ? 0 : Store.parseId(v, name);
  }
}
