// Stand-in for the app's backend server (a stub for tests and the start command): HTTP plumbing,
// i.e. lenient query parsing (the app sends raw, unencoded values), form and multipart bodies,
// the _method override, and a minimal JSON writer.
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class Http {
  private Http() {}

  /** One parsed request: effective method, path, parameters (query + form), uploaded files. */
  static final class Req {
    String method, path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    String bearer;
    String p(String name) { return params.get(name); }
  }

  static Req parse(HttpExchange ex) throws IOException {
    Req r = new Req();
    r.path = ex.getRequestURI().getRawPath();
    String q = ex.getRequestURI().getRawQuery();
    if (q != null) for (String kv : q.split("&")) {
      int i = kv.indexOf('=');
      if (i > 0) r.params.put(kv.substring(0, i), lenientDecode(kv.substring(i + 1)));
      else if (!kv.isEmpty()) r.params.put(kv, "");
    }
    byte[] body = ex.getRequestBody().readAllBytes();
    String ct = ex.getRequestHeaders().getFirst("Content-Type");
    if (ct == null) ct = "";
    if (ct.startsWith("application/x-www-form-urlencoded")) {
      for (String kv : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
        int i = kv.indexOf('=');
        if (i > 0) r.params.put(formDecode(kv.substring(0, i)), formDecode(kv.substring(i + 1)));
      }
    } else if (ct.startsWith("multipart/form-data")) {
      int b = ct.indexOf("boundary=");
      if (b >= 0) multipart(body, ct.substring(b + 9).replace("\"", "").split(";")[0].trim(), r);
    }
    r.method = ex.getRequestMethod().toUpperCase();
    String override = r.params.get("_method");
    if (r.method.equals("POST") && override != null && !override.isEmpty()) r.method = override.trim().toUpperCase();
    String auth = ex.getRequestHeaders().getFirst("Authorization");
    if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) r.bearer = auth.substring(7).trim();
    return r;
  }

  /** Decodes %XX sequences only when they are all well formed; '+' stays as is (raw values). */
  static String lenientDecode(String s) {
    if (s.indexOf('%') < 0) return s;
    try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }
    catch (IllegalArgumentException e) { return s; }
  }
  static String formDecode(String s) {
    try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
  }

  private static void multipart(byte[] body, String boundary, Req r) {
    byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int pos = indexOf(body, delim, 0);
    while (pos >= 0) {
      int start = pos + delim.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      start += 2; // CRLF
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      int next = indexOf(body, delim, start);
      if (headEnd < 0 || next < 0) break;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
      String name = attr(head, "name"), fileName = attr(head, "filename");
      if (name != null) {
        if (fileName != null) { r.files.put(name, data); r.fileNames.put(name, fileName); }
        else r.params.put(name, new String(data, StandardCharsets.UTF_8));
      }
      pos = next;
    }
  }
  private static String attr(String head, String key) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
    return m.find() ? m.group(1) : null;
  }
  private static int indexOf(byte[] a, byte[] b, int from) {
    outer:
    for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
      for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
      return i;
    }
    return -1;
  }

  // ---- JSON ----
  /** A value already in JSON form. */
  static final class Raw { final String json; Raw(String json) { this.json = json; } }

  static Map<String, Object> obj(Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>();
    for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static String json(Object v) {
    StringBuilder sb = new StringBuilder();
    write(sb, v);
    return sb.toString();
  }
  private static void write(StringBuilder sb, Object v) {
    if (v == null) sb.append("null");
    else if (v instanceof Raw) sb.append(((Raw) v).json);
    else if (v instanceof Number || v instanceof Boolean) sb.append(v);
    else if (v instanceof Map) {
      sb.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
        if (!first) sb.append(',');
        first = false;
        quote(sb, String.valueOf(e.getKey()));
        sb.append(':');
        write(sb, e.getValue());
      }
      sb.append('}');
    } else if (v instanceof Collection) {
      sb.append('[');
      boolean first = true;
      for (Object o : (Collection<?>) v) { if (!first) sb.append(','); first = false; write(sb, o); }
      sb.append(']');
    } else quote(sb, v.toString());
  }
  private static void quote(StringBuilder sb, String s) {
    sb.append('"');
    for (char c : s.toCharArray()) {
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
      }
    }
    sb.append('"');
  }

  static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
    if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
    boolean noBody = status == 204 || status == 304 || body.length == 0 || ex.getRequestMethod().equals("HEAD");
    ex.sendResponseHeaders(status, noBody ? -1 : body.length);
    if (!noBody) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    ex.close();
  }
  static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
    send(ex, status, "application/json; charset=UTF-8", json(value).getBytes(StandardCharsets.UTF_8));
  }
  static void sendError(HttpExchange ex, int status, String code, String message) throws IOException {
    int errno;
    try { errno = Integer.parseInt(code); } catch (NumberFormatException e) { errno = status; }
    sendJson(ex, status, obj("code", code, "message", message, "errno", errno, "errmsg", message));
  }
}
