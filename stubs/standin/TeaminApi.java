// Stand-in server (not a third-party SDK): the team chat server (groups, messages, files, notices, the push gate)
// on the store stubs/standin/teamin.json.
// The chat API is also served over TLS (the app calls it on https://httpServer:httpPort2) by a small TLS front
// that forwards to the plain HTTP port; its key is stubs/standin/teamin-tls.p12 (self-signed for 127.0.0.1,
// the app trusts it through its asset server.crt).
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TeaminApi {
    // push types (the app's PushType)
    static final int NEW_MSG = 1, UPDATE_MSG = 2, NEW_GROUP = 3, INTO_GROUP = 4, EXIT_GROUP = 5, UPDATE_GROUP = 6, NEW_NOTI = 7;
    // message types (the app's MsgType)
    static final int MSG_TEXT = 0, MSG_VOICE = 1, MSG_PIC = 2, MSG_FILE = 3, MSG_MAP = 6, MSG_SYS = 9;
    static final int PAGE = 30;

    private static TeaminPush push;
    private static ServerSocket tls;
    private static final Map<String, byte[]> files = new HashMap<>();

    private TeaminApi() {
    }

    public static void register(StandInServer s) {
        try {
            push = new TeaminPush();
            tls = tlsFront(s.port());
        } catch (Exception e) {
            throw new IllegalStateException("team chat stand-in", e);
        }
        s.route("/gate/get2", TeaminApi::gate);
        s.route("/group/", TeaminApi::group);
        s.route("/msg/", TeaminApi::msg);
        s.route("/file/", TeaminApi::file);
        s.route("/user/info", TeaminApi::userInfo);
        s.route("/notify/", TeaminApi::notify);
    }

    /** Port of the TLS front of the chat API (the app's TeaminHttp.httpPort2). */
    public static int httpsPort() {
        StandInServer.start();
        return tls.getLocalPort();
    }

    /** Port of the push connector. */
    public static int pushPort() {
        StandInServer.start();
        return push.port();
    }

    /** Whether uid holds a live push connection. */
    public static boolean pushConnected(String uid) {
        StandInServer.start();
        return push.connected(uid);
    }

    /** Drops every push connection, as a restart of the push server would. */
    public static void dropPushConnections() {
        StandInServer.start();
        push.dropAll();
    }

    static Data store() {
        return Data.of("teamin");
    }

    // ---- replies

    private static Reply ok(Object dat) throws Exception {
        return Reply.json(new JSONObject().put("status", 1).put("msg", "").put("dat", dat));
    }

    private static Reply fail(String msg) throws Exception {
        return Reply.json(new JSONObject().put("status", 0).put("msg", msg));
    }

    // ---- users and sessions

    /** A user of the team chat: an account of the CRM's company, or one with a session of the chat server (uid = part + ccn). */
    static synchronized boolean knownUser(String uid) {
        return uid != null && users(null).contains(uid);
    }

    /** The users of company ccn (all when ccn is null). */
    private static List<String> users(String ccn) {
        String crm = CrmApi.store().obj("company").optString("ccn");
        List<String> out = new ArrayList<>();
        if (ccn == null || ccn.equals(crm)) {
            for (JSONObject a : objects(CrmApi.store().list("accounts"))) out.add(a.optString("part") + crm);
        }
        for (JSONObject o : objects(store().list("sessions"))) {
            if (ccn == null || ccn.equals(o.optString("ccn"))) out.add(o.optString("part") + o.optString("ccn"));
        }
        return out;
    }

    /** A session of the CRM login, or one of the chat server's own (list "sessions" of its store), for uid = part + ccn. */
    private static boolean session(String sid, String ssn, String ccn, String uid) {
        JSONObject s = CrmApi.session(sid, ssn, ccn);
        if (s != null) return (s.optString("part") + ccn).equals(uid);
        for (JSONObject o : store().findAll("sessions", "sid", sid == null ? "" : sid)) {
            if (o.optString("ssn").equals(ssn) && o.optString("ccn").equals(ccn) && (o.optString("part") + ccn).equals(uid)) return true;
        }
        return false;
    }

    /** The uid of a signed-in request (uid, cid, sid, ssn), or null. */
    private static String login(Request q) {
        String uid = q.param("uid", "");
        return session(q.param("sid"), q.param("ssn"), q.param("cid", ""), uid) ? uid : null;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A list parameter: JSON array text, repeated fields or a comma list. */
    private static List<String> listParam(Request q, String name) throws Exception {
        List<String> out = new ArrayList<>();
        List<String> vals = q.params(name);
        if (vals.isEmpty()) vals = q.params(name + "[]");
        for (String v : vals) {
            String t = v.trim();
            if (t.startsWith("[")) {
                JSONArray a = new JSONArray(t);
                for (int i = 0; i < a.length(); i++) out.add(a.optString(i));
            } else {
                for (String p : t.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
            }
        }
        return out;
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optString(i));
        return out;
    }

    // ---- gate

    private static synchronized Reply gate(Request q) throws Exception {
        if (!knownUser(q.param("uid"))) return fail("未知用户");
        return ok(new JSONObject().put("host", "127.0.0.1").put("port", push.port()));
    }

    // ---- groups

    private static List<String> members(JSONObject g) {
        return strings(g.optJSONArray("who"));
    }

    /** The group as the user sees it: with its unread flag, without the others' marks. */
    private static JSONObject view(JSONObject g, String uid) throws Exception {
        JSONObject v = new JSONObject(g.toString());
        v.remove("unread");
        v.remove("hide");
        v.put("unread_msg", g.optJSONObject("unread") == null ? 0 : g.getJSONObject("unread").optLong(uid));
        return v;
    }

    private static List<String> others(JSONObject g, String uid) {
        List<String> l = members(g);
        l.remove(uid);
        return l;
    }

    private static void pushView(JSONObject g, Iterable<String> to, int type) throws Exception {
        for (String m : to) {
            List<String> one = new ArrayList<>();
            one.add(m);
            push.push(one, type, view(g, m));
        }
    }

    private static JSONObject newGroup(String uid, String cid, String name, List<String> who, long type) throws Exception {
        Set<String> all = new LinkedHashSet<>(who);
        all.add(uid);
        long t = now();
        JSONObject g = new JSONObject().put("_id", "g" + store().nextId("group", 1000)).put("who", new JSONArray(all))
                .put("cid", cid).put("uid", uid).put("name", name).put("type", type).put("state", 0).put("task_id", 0)
                .put("add_time", t).put("last_time", t).put("last_uid", uid).put("last_msg", "").put("unread", new JSONObject());
        return store().add("groups", g);
    }

    private static synchronized Reply group(Request q) throws Exception {
        String uid = login(q);
        if (uid == null) return fail("请重新登录");
        String gid = q.param("gid", "");
        JSONObject g = store().find("groups", "_id", gid);
        if (g != null && !members(g).contains(uid)) g = null;
        switch (q.rest) {
            case "get": {
                long minTime = Long.parseLong(q.param("min_time", "-1"));
                String minId = q.param("min_id", "");
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject o : objects(store().list("groups"))) {
                    if (!members(o).contains(uid)) continue;
                    long lt = o.optLong("last_time");
                    // the app shows and pages its groups by _id, then last_time, both descending
                    int c = o.optString("_id").compareTo(minId);
                    if (minTime >= 0 && !(c < 0 || c == 0 && lt < minTime)) continue;
                    mine.add(o);
                }
                mine.sort((a, b) -> {
                    int c = b.optString("_id").compareTo(a.optString("_id"));
                    return c != 0 ? c : Long.compare(b.optLong("last_time"), a.optLong("last_time"));
                });
                JSONArray list = new JSONArray(), hide = new JSONArray();
                for (JSONObject o : mine.subList(0, Math.min(PAGE, mine.size()))) {
                    if (strings(o.optJSONArray("hide")).contains(uid)) hide.put(o.optString("_id"));
                    else list.put(view(o, uid));
                }
                return ok(new JSONObject().put("group", list).put("hide", hide));
            }
            case "one":
                return g == null ? fail("讨论组不存在") : ok(view(g, uid));
            case "search": {
                String name = q.param("name", "");
                JSONArray list = new JSONArray();
                for (JSONObject o : objects(store().list("groups"))) {
                    if (members(o).contains(uid) && o.optString("name").contains(name)) list.put(view(o, uid));
                }
                return ok(list);
            }
            case "read_msg":
                if (g == null) return fail("讨论组不存在");
                g.getJSONObject("unread").put(uid, 0);
                return ok("ok");
            case "hide":
                if (g == null) return fail("讨论组不存在");
                if (g.optJSONArray("hide") == null) g.put("hide", new JSONArray());
                g.getJSONArray("hide").put(uid);
                return ok("ok");
            case "add": {
                List<String> who = listParam(q, "who");
                if (who.isEmpty()) return fail("请选择成员!");
                JSONObject n = newGroup(uid, q.param("cid", ""), q.param("name", ""), who, who.size() > 1 ? 1 : 0);
                pushView(n, others(n, uid), NEW_GROUP);
                return ok(n.getString("_id"));
            }
            case "user": {
                String uid2 = q.param("uid2", "");
                if (!knownUser(uid2)) return fail("用户不存在");
                for (JSONObject o : objects(store().list("groups"))) {
                    List<String> m = members(o);
                    if (o.optLong("type") == 0 && m.size() == 2 && m.contains(uid) && m.contains(uid2)) return ok(o.getString("_id"));
                }
                List<String> who = new ArrayList<>();
                who.add(uid2);
                JSONObject n = newGroup(uid, q.param("cid", ""), q.param("name", ""), who, 0);
                pushView(n, who, NEW_GROUP);
                return ok(n.getString("_id"));
            }
            case "rename": {
                if (g == null) return fail("讨论组不存在");
                g.put("name", q.param("name", "")).put("last_time", now()).put("last_uid", uid).put("last_msg", "修改讨论组主题");
                JSONObject upd = new JSONObject().put("gid", gid).put("who", g.getJSONArray("who")).put("uid", uid).put("name", g.getString("name"));
                push.push(others(g, uid), UPDATE_GROUP, upd);
                return ok("ok");
            }
            case "edit_user": {
                if (g == null) return fail("讨论组不存在");
                List<String> uids = listParam(q, "uids");
                List<String> before = members(g);
                Set<String> after = new LinkedHashSet<>(before);
                g.put("last_time", now()).put("last_uid", uid);
                if ("1".equals(q.param("cancel"))) {
                    after.removeAll(uids);
                    g.put("who", new JSONArray(after)).put("last_msg", "退出讨论组");
                    JSONObject upd = new JSONObject().put("gid", gid).put("who", new JSONArray(uids)).put("uid", uid).put("name", g.optString("name"));
                    before.remove(uid);
                    push.push(before, EXIT_GROUP, upd);
                } else {
                    after.addAll(uids);
                    g.put("who", new JSONArray(after)).put("last_msg", "加入讨论组");
                    pushView(g, others(g, uid), INTO_GROUP);
                }
                return ok("ok");
            }
            default:
                return null;
        }
    }

    private static List<JSONObject> objects(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    // ---- messages

    private static String preview(JSONObject m) {
        switch (m.optInt("type")) {
            case MSG_VOICE: return "语音";
            case MSG_PIC: return "图片";
            case MSG_FILE: return "附件";
            case MSG_MAP: return "位置";
            default: return m.optString("txt");
        }
    }

    private static synchronized Reply msg(Request q) throws Exception {
        String uid = login(q);
        if (uid == null) return fail("请重新登录");
        switch (q.rest) {
            case "list": {
                JSONObject g = store().find("groups", "_id", q.param("gid", ""));
                if (g == null || !members(g).contains(uid)) return fail("讨论组不存在");
                List<JSONObject> all = store().findAll("msgs", "gid", g.getString("_id"));
                String mid = q.param("mid", "");
                int at = -1;
                for (int i = 0; i < all.size(); i++) if (all.get(i).optString("_id").equals(mid)) at = i;
                List<JSONObject> page;
                if (at < 0) page = all.subList(Math.max(0, all.size() - PAGE), all.size());
                else if ("1".equals(q.param("old"))) page = all.subList(Math.max(0, at - PAGE), at);
                else page = all.subList(at + 1, Math.min(all.size(), at + 1 + PAGE));
                return ok(new JSONObject().put("msg", new JSONArray(page)));
            }
            case "add": {
                JSONObject g = store().find("groups", "_id", q.param("gid", ""));
                if (g == null || !members(g).contains(uid)) return fail("讨论组不存在");
                long t = now();
                JSONObject m = new JSONObject().put("_id", "m" + store().nextId("msg", 10000)).put("gid", g.getString("_id"))
                        .put("fid", q.param("fid", "")).put("sender", uid).put("txt", q.param("txt", "")).put("table", q.param("table", ""))
                        .put("type", Integer.parseInt(q.param("type", "0"))).put("task_id", Long.parseLong(q.param("task_id", "0")))
                        .put("txt_index", "").put("has_task", 0).put("approve_id", "").put("memo_id", "")
                        .put("add_time", t).put("last_time", t).put("ana", new JSONObject());
                store().add("msgs", m);
                g.put("last_time", t).put("last_uid", uid).put("last_msg", preview(m));
                JSONObject unread = g.getJSONObject("unread");
                for (String o : others(g, uid)) unread.put(o, unread.optLong(o) + 1);
                push.push(others(g, uid), NEW_MSG, new JSONObject().put("msg", m));
                return ok(new JSONObject().put("_id", m.getString("_id")).put("ana", m.getJSONObject("ana")));
            }
            case "cancel": {
                JSONObject m = store().find("msgs", "_id", q.param("mid", ""));
                if (m == null || !m.optString("sender").equals(uid)) return fail("消息不存在");
                m.put("type", MSG_SYS).put("txt", "撤销一条消息").put("last_time", now());
                JSONObject g = store().find("groups", "_id", m.optString("gid"));
                if (g != null) push.push(others(g, uid), UPDATE_MSG, m);
                return ok("ok");
            }
            default:
                return null;
        }
    }

    // ---- files

    private static synchronized Reply file(Request q) throws Exception {
        String uid = login(q);
        if (uid == null) return fail("请重新登录");
        switch (q.rest) {
            case "upload": {
                Request.Part p = q.file("file");
                byte[] data = p != null ? p.data : q.param("file", "").getBytes(StandardCharsets.UTF_8);
                if (data.length == 0) return fail("文件为空");
                String fid = "f" + store().nextId("file", 1000);
                files.put(fid, data);
                return ok(fid);
            }
            case "get": {
                byte[] data = files.get(q.param("fid", ""));
                return data == null ? fail("文件不存在") : ok(Base64.getEncoder().encodeToString(data));
            }
            default:
                return null;
        }
    }

    // ---- user

    private static synchronized Reply userInfo(Request q) throws Exception {
        String uid = login(q);
        if (uid == null) return fail("请重新登录");
        long unread = 0;
        for (JSONObject g : objects(store().list("groups"))) {
            if (members(g).contains(uid) && g.optJSONObject("unread") != null && g.getJSONObject("unread").optLong(uid) > 0) unread = 1;
        }
        for (JSONObject n : store().findAll("notify", "uid", uid)) if (n.optLong("unread") > 0) unread = 1;
        return ok(new JSONObject().put("unread_msg", unread));
    }

    // ---- notices

    private static synchronized Reply notify(Request q) throws Exception {
        String uid = login(q);
        if (uid == null) return fail("请重新登录");
        switch (q.rest) {
            case "add": {
                JSONArray ids = new JSONArray();
                String cid = q.param("cid", "");
                for (String to : users(cid)) {
                    if (to.equals(uid)) continue;
                    JSONObject n = new JSONObject().put("_id", "n" + store().nextId("notify", 1000)).put("cid", cid)
                            .put("sender", q.param("sender", uid)).put("uid", to).put("txt", q.param("txt", ""))
                            .put("zzb_id", q.param("zzb_id", "")).put("table", q.param("table", ""))
                            .put("type", Long.parseLong(q.param("type", "0"))).put("add_time", Long.parseLong(q.param("add_time", "" + now())))
                            .put("unread", 1).put("title", q.param("title", "")).put("url", q.param("url", ""))
                            .put("icon", Long.parseLong(q.param("icon", "1")));
                    store().add("notify", n);
                    ids.put(n.getString("_id"));
                    List<String> one = new ArrayList<>();
                    one.add(to);
                    push.push(one, NEW_NOTI, n);
                }
                return ok(ids);
            }
            case "list": {
                List<JSONObject> mine = store().findAll("notify", "uid", uid);
                boolean unreadOnly = "1".equals(q.param("unread"));
                String id = q.param("id", "");
                int at = -1;
                for (int i = 0; i < mine.size(); i++) if (mine.get(i).optString("_id").equals(id)) at = i;
                JSONArray list = new JSONArray();
                boolean older = !"0".equals(q.param("old"));
                for (int i = mine.size() - 1; i >= 0 && list.length() < PAGE; i--) {
                    if (at >= 0 && (older ? i >= at : i <= at)) continue;
                    if (unreadOnly && mine.get(i).optLong("unread") == 0) continue;
                    list.put(mine.get(i));
                }
                return ok(list);
            }
            case "read": {
                String id = q.param("id");
                int n = 0;
                for (JSONObject o : store().findAll("notify", "uid", uid)) {
                    if (id == null || o.optString("_id").equals(id)) {
                        o.put("unread", 0);
                        n++;
                    }
                }
                return n == 0 ? fail("通知不存在") : ok("ok");
            }
            default:
                return null;
        }
    }

    // ---- TLS front: forwards each TLS connection to the plain HTTP port

    private static ServerSocket tlsFront(int httpPort) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "standin".toCharArray();
        File f = new File("stubs/standin/teamin-tls.p12");
        try (InputStream in = f.isFile() ? new FileInputStream(f) : TeaminApi.class.getResourceAsStream("/standin/teamin-tls.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        ServerSocket ss = ctx.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket in = ss.accept();
                    Socket out = new Socket("127.0.0.1", httpPort);
                    pipe(in, out);
                    pipe(out, in);
                } catch (IOException e) {
                    if (ss.isClosed()) return;
                }
            }
        }, "stand-in tls front");
        t.setDaemon(true);
        t.start();
        return ss;
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            byte[] buf = new byte[8192];
            try (InputStream in = from.getInputStream(); OutputStream out = to.getOutputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    out.flush();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    from.close();
                    to.close();
                } catch (IOException ignored) {
                }
            }
        }, "stand-in tls pipe");
        t.setDaemon(true);
        t.start();
    }
}
