/*
 * Stand-in replacement of the app's cloud server (the service behind http://cloudnote.example/),
 * written from the wire protocol in shared/PROTOCOL.md. Plain JDK only.
 *
 *   java stubs/server/CloudNoteServer.java [port]      (default port 80, listens on 127.0.0.1)
 *
 * Tests in the same JVM: CloudNoteServer.start(port) ... stop(). State is kept in memory. The
 * latest app version and its info text come from -Dcloudnote.server.latestVersion / -Dcloudnote.server.latestInfo or
 * setLatestVersion(version, info). Background themes are served from stubs/server/themes/.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudNoteServer {
    private static final File THEMES = new File("stubs/server/themes");
    /** Item fields on the wire, in order. */
    private static final Map<String, String[]> FIELDS = Map.of(
            "notebook", new String[] { "id", "version", "name", "createtime", "modifytime", "status", "seq", "default" },
            "note", new String[] { "id", "version", "notebookid", "title", "content", "createtime", "modifytime",
                    "favourite", "longitude", "latitude", "status", "seq" },
            "resource", new String[] { "id", "version", "noteid", "name", "type", "size", "createtime",
                    "modifytime", "status" });
    /** Name of the default notebook made at register time. */
    private static final String DEFAULT_NOTEBOOK = "\u9ed8\u8ba4\u7b14\u8bb0\u672c";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private State state = new State();

    static class Account {
        int id, counter;
        String email, nickname, password;
        Map<String, String> weibo = new HashMap<>(); // "sina" / "tencent" -> account name
    }

    /** A notebook, note or resource: wire fields as strings, plus the bytes of a resource. */
    static class Rec {
        String kind;
        int owner;
        Map<String, String> fields = new HashMap<>();
        byte[] data;

        int intValue(String field) {
            return Integer.parseInt(fields.get(field));
        }
    }

    static class State {
        int nextId = 1;
        Map<Integer, Account> accounts = new HashMap<>();
        Map<String, Integer> emails = new HashMap<>(), tokens = new HashMap<>();
        Map<Integer, Rec> recs = new LinkedHashMap<>();
        Map<String, List<String[]>> records = new HashMap<>(); // "post", "feedback", "log"
        String latestVersion, latestInfo;
    }

    /** A refused call: its code and message. */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private CloudNoteServer(int port) throws IOException {
        if (System.getProperty("cloudnote.server.latestVersion") != null) {
            state.latestVersion = System.getProperty("cloudnote.server.latestVersion");
            state.latestInfo = System.getProperty("cloudnote.server.latestInfo", "");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/themes/client/", this::theme);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port, see getPort). */
    public static CloudNoteServer start(int port) throws IOException {
        return new CloudNoteServer(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void setLatestVersion(String version, String info) {
        state.latestVersion = version;
        state.latestInfo = info;
    }

    /** Kept records: "post" {platform, account, noteid, text}, "feedback" {type, content}, "log" {model, log}. */
    public synchronized List<String[]> records(String kind) {
        return new ArrayList<>(state.records.getOrDefault(kind, List.of()));
    }

    public static void main(String[] args) throws IOException {
        CloudNoteServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("CloudNote server on http://127.0.0.1:" + server.getPort() + "/");
    }

    private void theme(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/themes/client/".length());
        File file = new File(THEMES, name);
        if (!ex.getRequestMethod().equals("GET") || name.isEmpty() || name.contains("/") || name.contains("\\")
                || name.startsWith(".") || !file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        }
    }

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        int code = 0;
        String msg = "ok", payload;
        synchronized (this) {
            try {
                if (type != null && type.startsWith("multipart/form-data")) {
                    multipart(body, type, p, files);
                } else {
                    form(new String(body, StandardCharsets.US_ASCII), p);
                }
                if (name.equals("getResource")) {
                    Rec r = rec(account(p), "resource", p.get("resourceid"), true);
                    send(ex, 200, "application/octet-stream", r.data == null ? new byte[0] : r.data);
                    return;
                }
                payload = call(name, p, files);
            } catch (Fail e) {
                code = e.code;
                msg = e.getMessage();
                payload = "";
            } catch (NumberFormatException | NullPointerException e) {
                code = 400;
                msg = "bad parameters";
                payload = "";
            } catch (RuntimeException e) {
                code = 500;
                msg = "\u670d\u52a1\u5668\u9519\u8bef"; // server error
                payload = "";
            }
            if (name.equals("getResource")) {
                ex.sendResponseHeaders(204, -1);
                ex.close();
                return;
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        tag(xml, "code", code);
        tag(xml, "msg", msg);
        xml.append(payload).append("</response>");
        send(ex, 200, "text/xml; charset=UTF-8", xml.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** Runs one call and gives its payload; refusals are thrown as Fail. */
    private String call(String name, Map<String, String> p, Map<String, byte[]> files) {
        StringBuilder out = new StringBuilder();
        Account a;
        Rec r;
        switch (name) {
        case "register": {
            String email = p.get("email").trim().toLowerCase();
            if (email.isEmpty() || p.get("password").isEmpty()) {
                throw new Fail(400, "email and password needed");
            }
            if (state.emails.containsKey(email)) {
                throw new Fail(403, "email taken");
            }
            a = new Account();
            a.id = state.accounts.size() + 1;
            a.email = email;
            a.nickname = p.getOrDefault("nickname", "");
            a.password = p.get("password");
            state.accounts.put(a.id, a);
            state.emails.put(email, a.id);
            r = create(a, "notebook");
            r.fields.put("name", DEFAULT_NOTEBOOK);
            r.fields.put("default", "1");
            return "";
        }
        case "login": {
            Integer id = state.emails.get(p.get("email").trim().toLowerCase());
            a = id == null ? null : state.accounts.get(id);
            if (a == null || !a.password.equals(p.get("password"))) {
                throw new Fail(403, "bad credentials");
            }
            String token = token();
            state.tokens.put(token, a.id);
            tag(out, "token", token);
            break;
        }
        case "getUserInfo":
            a = account(p);
            tag(out, "userid", a.id);
            tag(out, "email", a.email);
            tag(out, "nickname", a.nickname);
            break;
        case "synAll": {
            a = account(p);
            int since = Integer.parseInt(p.get("synversion"));
            tag(out, "synversion", a.counter);
            for (String kind : new String[] { "notebook", "note", "resource" }) {
                for (Rec c : state.recs.values()) {
                    if (c.owner == a.id && c.kind.equals(kind) && c.intValue("version") > since) {
                        item(out, c);
                    }
                }
            }
            break;
        }
        case "addNoteBook":
            r = create(account(p), "notebook");
            r.fields.put("name", p.get("name"));
            item(out, r);
            break;
        case "changeNoteBookName":
            a = account(p);
            r = versioned(a, "notebook", p.get("notebookid"), p);
            r.fields.put("name", p.get("name"));
            r.fields.put("modifytime", String.valueOf(System.currentTimeMillis()));
            tag(out, "version", stamp(a, r));
            break;
        case "getLastNotebook":
            item(out, rec(account(p), "notebook", p.get("notebookid"), true));
            break;
        case "addNoteToNotebook":
            a = account(p);
            rec(a, "notebook", p.get("notebookid"), true);
            r = create(a, "note");
            copy(p, r, "notebookid", "title", "content", "createtime", "modifytime", "favourite", "longitude",
                    "latitude", "seq");
            item(out, r);
            break;
        case "modifyNote":
            a = account(p);
            r = versioned(a, "note", p.get("noteid"), p);
            copy(p, r, "title", "content", "modifytime", "favourite", "longitude", "latitude", "seq");
            tag(out, "version", stamp(a, r));
            break;
        case "moveNoteToNotebook":
            a = account(p);
            r = rec(a, "note", p.get("noteid"), true);
            r.fields.put("notebookid", String.valueOf(rec(a, "notebook", p.get("notebookid"), true).intValue("id")));
            tag(out, "version", stamp(a, r));
            break;
        case "addResource": {
            a = account(p);
            rec(a, "note", p.get("noteid"), true);
            byte[] data = files.get("resource_data");
            if (data == null) {
                throw new Fail(400, "no resource_data");
            }
            r = create(a, "resource");
            copy(p, r, "noteid", "type", "size", "createtime", "modifytime");
            r.fields.put("name", URLDecoder.decode(p.get("name"), StandardCharsets.UTF_8));
            r.data = data;
            item(out, r);
            break;
        }
        case "getLastResource":
            item(out, rec(account(p), "resource", p.get("resourceid"), true));
            break;
        case "getLastNote":
            item(out, rec(account(p), "note", p.get("noteid"), true));
            break;
        case "deleteResource":
            tag(out, "version", delete(account(p), "resource", p.get("resourceid"), p));
            break;
        case "deleteNote":
            tag(out, "version", delete(account(p), "note", p.get("noteid"), p));
            break;
        case "deleteNoteBook":
            tag(out, "version", delete(account(p), "notebook", p.get("notebookid"), p));
            break;
        case "sinaLogin":
            a = account(p);
            if (p.get("account").isEmpty() || p.get("password").isEmpty()) {
                throw new Fail(403, "bad credentials");
            }
            a.weibo.put("sina", p.get("account"));
            tag(out, "name", p.get("account"));
            break;
        case "bindTencentWeibo": {
            a = account(p);
            String token = p.get("oauth_token");
            if (token.isEmpty() || p.get("oauth_token_secret").isEmpty()) {
                throw new Fail(400, "oauth token needed");
            }
            String weiboName = "qq_" + token.substring(0, Math.min(8, token.length()));
            a.weibo.put("tencent", weiboName);
            tag(out, "name", weiboName);
            break;
        }
        case "postToSinaWeibo":
        case "postToTencentWeibo": {
            a = account(p);
            String platform = name.equals("postToSinaWeibo") ? "sina" : "tencent";
            r = rec(a, "note", p.get("noteid"), true);
            if (a.weibo.get(platform) == null) {
                throw new Fail(404, "not bound");
            }
            String text = (r.fields.get("title") + " " + r.fields.get("content").replaceAll("<[^>]*>", "")).trim();
            keep("post", platform, a.weibo.get(platform), p.get("noteid"), text);
            break;
        }
        case "feedback":
            keep("feedback", p.get("type"), p.get("content"));
            break;
        case "feedbackLog":
            keep("log", p.get("model"), p.get("log"));
            break;
        case "checkUpdate":
            if (state.latestVersion == null) {
                throw new Fail(404, "no version set");
            }
            tag(out, "version", state.latestVersion);
            tag(out, "info", state.latestInfo);
            break;
        default:
            throw new Fail(404, "unknown call");
        }
        return out.toString();
    }

    private Account account(Map<String, String> p) {
        Integer id = state.tokens.get(p.get("token"));
        if (id == null) {
            throw new Fail(402, "unknown token");
        }
        return state.accounts.get(id);
    }

    /** The caller's record of that kind; 404 if missing, another's, or (when live) deleted. */
    private Rec rec(Account a, String kind, String id, boolean live) {
        Rec r = state.recs.get(Integer.parseInt(id));
        if (r == null || !r.kind.equals(kind) || r.owner != a.id || (live && r.intValue("status") == 0)) {
            throw new Fail(404, kind + " not found");
        }
        return r;
    }

    private Rec versioned(Account a, String kind, String id, Map<String, String> p) {
        Rec r = rec(a, kind, id, true);
        if (r.intValue("version") != Integer.parseInt(p.get("version"))) {
            throw new Fail(409, "version conflict");
        }
        return r;
    }

    private Rec create(Account a, String kind) {
        Rec r = new Rec();
        r.kind = kind;
        r.owner = a.id;
        String now = String.valueOf(System.currentTimeMillis());
        for (String field : FIELDS.get(kind)) {
            r.fields.put(field, "0");
        }
        r.fields.putAll(Map.of("id", String.valueOf(state.nextId++), "createtime", now, "modifytime", now,
                "status", "1", "default", "-1"));
        state.recs.put(r.intValue("id"), r);
        stamp(a, r);
        return r;
    }

    private int stamp(Account a, Rec r) {
        r.fields.put("version", String.valueOf(++a.counter));
        return a.counter;
    }

    /** Deletes a record and what it holds; deleting a deleted record changes nothing. */
    private int delete(Account a, String kind, String id, Map<String, String> p) {
        Rec r = rec(a, kind, id, false);
        if (r.intValue("status") == 0) {
            return a.counter;
        }
        r = versioned(a, kind, id, p);
        if (r.fields.get("default").equals("1")) {
            throw new Fail(409, "the default notebook can't be deleted");
        }
        cascade(a, r);
        return a.counter;
    }

    private void cascade(Account a, Rec r) {
        String parentField = r.kind.equals("notebook") ? "notebookid" : r.kind.equals("note") ? "noteid" : null;
        for (Rec c : state.recs.values()) {
            if (parentField != null && c.intValue("status") == 1 && r.fields.get("id").equals(c.fields.get(parentField))) {
                cascade(a, c);
            }
        }
        r.fields.put("status", "0");
        r.data = null;
        stamp(a, r);
    }

    private static void copy(Map<String, String> p, Rec r, String... fields) {
        for (String field : fields) {
            r.fields.put(field, p.getOrDefault(field, ""));
        }
    }

    private void keep(String kind, String... record) {
        state.records.computeIfAbsent(kind, k -> new ArrayList<>()).add(record);
    }

    private static void item(StringBuilder out, Rec r) {
        out.append('<').append(r.kind).append('>');
        for (String field : FIELDS.get(r.kind)) {
            tag(out, field, r.fields.get(field));
        }
        out.append("</").append(r.kind).append('>');
    }

    /** Appends &lt;name&gt;value&lt;/name&gt;, every non-ASCII character as &amp;#N;. */
    private static void tag(StringBuilder out, String name, Object value) {
        out.append('<').append(name).append('>');
        String.valueOf(value == null ? "" : value).codePoints().forEach(c -> {
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c > 126 || (c < 32 && c != '\n' && c != '\t')) {
                out.append("&#").append(c).append(';');
            } else {
                out.append((char) c);
            }
        });
        out.append("</").append(name).append('>');
    }

    private static void form(String body, Map<String, String> p) {
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart/form-data body: file parts into files, text parts (US-ASCII) into p. */
    private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            throw new Fail(400, "no boundary");
        }
        byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(all, delimiter, start);
            if (next < 0 || (all[start] == '-' && all[start + 1] == '-')) {
                break;
            }
            int headersEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
            String headers = new String(all, start, headersEnd - start, StandardCharsets.US_ASCII);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            byte[] content = Arrays.copyOfRange(all, headersEnd + 4, next);
            if (n.find()) {
                if (headers.contains("filename=")) {
                    files.put(n.group(1), content);
                } else {
                    p.put(n.group(1), new String(content, StandardCharsets.US_ASCII));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer: for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String token() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte x : bytes) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
