// Stand-in server (not a third-party SDK): the CRM server of the start path and the home screen, on the
// store stubs/standin/crm.json: login (/inf2/api.xt DSFLOGIN), the update server's version file and APK,
// the JSON api /inf2/zzbapi.xt (deskdata, daydata, peopledata), the sync api /inf/sync/d.xt and u.xt
// (sync_d_jk_tongji, sync_u_userpic) with its .gz downloads (/system/mpinf_down.xt), customer search
// (/inf2/cuseach.xt) and the web pages (/mx/...).
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CrmApi {
    /** The "not signed in" message; the app compares it with its R.string.loginerr. */
    public static final String LOGINERR = "登录已失效，请重新登录";
    static final int PAGE = 20;

    /** Signed-in sessions: sid -> {ssn, ccn, part}. */
    private static final Map<String, JSONObject> sessions = new HashMap<>();
    /** Files offered for /system/mpinf_down.xt: filemd -> gzip bytes. */
    private static final Map<String, byte[]> files = new HashMap<>();
    /** Commands of /inf2/zzbapi.xt and of /inf/sync/ by name; other areas add theirs with api() / sync(). */
    private static final Map<String, Route> apiCmds = new HashMap<>();
    private static final Map<String, Route> syncCmds = new HashMap<>();

    private CrmApi() {
    }

    public static Data store() {
        return Data.of("crm");
    }

    public static void register(StandInServer s) {
        s.route("/inf2/api.xt", CrmApi::login);
        s.route("/inf2/zzbapi.xt", CrmApi::api);
        s.route("/inf/sync/", CrmApi::sync);
        s.route("/system/mpinf_down.xt", q -> {
            byte[] b = files.get(q.query == null ? "" : q.query.replaceAll("\\.gz$", ""));
            return b == null ? Reply.text("no file").status(404) : Reply.bytes(b, "application/x-gzip");
        });
        s.route("/inf2/cuseach.xt", CrmApi::search);
        s.route("/3g/", CrmApi::update);
        s.route("/mx/", q -> Reply.bytes(("<html><head><meta charset=\"utf-8\"><title>CRM</title></head><body><h3>"
                + store().obj("company").optString("comname") + "</h3><p>" + q.path + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8"));
        api("deskdata", CrmApi::deskdata);
        api("daydata", CrmApi::daydata);
        api("peopledata", CrmApi::peopledata);
        sync("sync_d_jk_tongji", CrmApi::jkTongji);
        sync("sync_u_userpic", CrmApi::userpic);
    }

    /** Adds a command of /inf2/zzbapi.xt (answered after the session check). */
    public static void api(String cmd, Route r) {
        apiCmds.put(cmd, r);
    }

    /** Adds a command of /inf/sync/d.xt and u.xt (answered after the session check). */
    public static void sync(String cmd, Route r) {
        syncCmds.put(cmd, r);
    }

    /** Keeps json for download as /system/mpinf_down.xt?<filemd>.gz and returns filemd. */
    public static String offer(String json) throws Exception {
        byte[] raw = json.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bo)) {
            gz.write(raw);
        }
        String filemd = md5(UUID.randomUUID() + json);
        files.put(filemd, bo.toByteArray());
        return filemd;
    }

    public static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    // ---- login

    static Reply login(Request q) throws Exception {
        if (!"DSFLOGIN".equals(q.param("cmd"))) return Reply.json(new JSONObject().put("ok", "0").put("errmsg", "unknown cmd"));
        JSONObject acc = null;
        String type = q.param("logintype", "");
        JSONArray accounts = store().list("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if ("0".equals(type) && a.getString("user").equals(q.param("user")) && a.getString("com").equals(q.param("cominput"))) {
                String hash = md5(store().root.getString("appkey") + a.getString("pwmd5"));
                if (!hash.equals(q.param("pass"))) return fail("密码错误");
                acc = a;
            } else if ("1".equals(type) && a.optString("wx_unionid").equals(q.param("uid")) && q.param("uid", "").length() > 0) {
                acc = a;
            } else if ("3".equals(type) && a.getString("com").equals(q.param("com")) && a.getString("part").equals(q.param("part"))
                    && a.getString("key").equals(q.param("key"))) {
                acc = a;
            }
            if (acc != null) break;
        }
        if (acc == null) return fail("0".equals(type) ? "用户名或公司名不存在" : "1".equals(type) ? "该微信未绑定账号" : LOGINERR);
        JSONObject company = store().obj("company");
        String sid = UUID.randomUUID().toString().replace("-", "");
        String ssn = md5(sid + acc.getString("part")).substring(0, 16);
        sessions.put(sid, new JSONObject().put("ssn", ssn).put("ccn", company.getString("ccn")).put("part", acc.getString("part")));
        return Reply.json(new JSONObject().put("ok", "1").put("sid", sid).put("ssn", ssn).put("ccn", company.getString("ccn"))
                .put("part", acc.getString("part")).put("com", acc.getString("com")).put("username", acc.getString("username"))
                .put("comname", company.getString("comname")).put("type", acc.getInt("type"))
                .put("accountexpires", acc.getString("accountexpires")).put("key", acc.getString("key"))
                .put("cti_caiji", acc.optInt("cti_caiji")).put("cti_luyin", acc.optInt("cti_luyin")));
    }

    private static Reply fail(String errmsg) throws Exception {
        return Reply.json(new JSONObject().put("ok", "0").put("errmsg", errmsg));
    }

    /** The session of sid/ssn/ccn, or null (the team chat server passes its cid as ccn). */
    public static JSONObject session(String sid, String ssn, String ccn) {
        JSONObject s = sessions.get(sid == null ? "" : sid);
        return s == null || !s.optString("ssn").equals(ssn) || !s.optString("ccn").equals(ccn) ? null : s;
    }

    /** The session of the request's sid/ssn/ccn, or null. */
    public static JSONObject session(Request q) {
        JSONObject s = sessions.get(q.param("sid", ""));
        if (s == null || !s.optString("ssn").equals(q.param("ssn")) || !s.optString("ccn").equals(q.param("ccn"))) return null;
        return s;
    }

    // ---- update server

    static Reply update(Request q) throws Exception {
        JSONObject v = store().obj("version");
        if (q.path.endsWith(".json")) return Reply.json(v);
        if (q.path.endsWith(".apk")) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(bo)) {
                z.putNextEntry(new ZipEntry("version.txt"));
                z.write(v.toString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return Reply.bytes(bo.toByteArray(), "application/vnd.android.package-archive");
        }
        return null;
    }

    // ---- /inf2/zzbapi.xt

    static Reply api(Request q) throws Exception {
        String cmd = q.param("cmd", "");
        if (TaskApi.handles(cmd)) return TaskApi.handle(q);
        if (session(q) == null || !md5("sid=" + q.param("sid") + "&ssn=" + q.param("ssn") + "&ccn=" + q.param("ccn")).equals(q.param("cr"))) {
            return Reply.json(new JSONObject().put("ok", 0).put("errmsg", LOGINERR));
        }
        Route r = apiCmds.get(cmd);
        return r == null ? Reply.json(new JSONObject().put("ok", 0).put("errmsg", "unknown cmd " + cmd)) : r.handle(q);
    }

    /** The activity feed in pages of 20: st "0" the first page, else the offset of the page to read. */
    static Reply deskdata(Request q) throws Exception {
        JSONArray feed = store().list("feed");
        int st = 0;
        try {
            st = Integer.parseInt(q.param("st", "0"));
        } catch (NumberFormatException e) {
            st = 0;
        }
        JSONArray d = new JSONArray();
        for (int i = st; i < feed.length() && i < st + PAGE; i++) d.put(feed.get(i));
        JSONObject res = new JSONObject().put("st", "" + st).put("lst", "" + (st + d.length())).put("info", info().toString()).put("D", d);
        return Reply.json(new JSONObject().put("ok", 1).put("Res", res));
    }

    /** Dashboard figures from the feed: payments (ty 3), orders (ty 2), new customers (ty 1) against the targets. */
    static JSONObject info() throws Exception {
        BigDecimal hk = sum(3), qy = sum(2);
        JSONObject target = store().obj("target");
        int kh = rows(1).size();
        return new JSONObject().put("hk", hk.toPlainString()).put("qy", qy.toPlainString()).put("kh", "" + kh)
                .put("yhk", hk.toPlainString()).put("yqy", qy.toPlainString())
                .put("yhkp", percent(hk, target.getLong("hk"))).put("yqyp", percent(qy, target.getLong("qy")));
    }

    private static int percent(BigDecimal v, long target) {
        return target <= 0 ? 0 : Math.min(100, v.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(target), 0, BigDecimal.ROUND_DOWN).intValue());
    }

    private static BigDecimal sum(int ty) throws Exception {
        BigDecimal s = BigDecimal.ZERO;
        for (JSONObject o : rows(ty)) s = s.add(new BigDecimal(o.getString("je")));
        return s;
    }

    private static List<JSONObject> rows(int ty) throws Exception {
        List<JSONObject> l = new ArrayList<>();
        JSONArray feed = store().list("feed");
        for (int i = 0; i < feed.length(); i++) if (feed.getJSONObject(i).getInt("ty") == ty) l.add(feed.getJSONObject(i));
        return l;
    }

    /** The feed rows behind one figure: dt hk payments, qy orders, kh new customers. */
    static Reply daydata(Request q) throws Exception {
        String dt = q.param("dt", "");
        int ty = "hk".equals(dt) ? 3 : "qy".equals(dt) ? 2 : "kh".equals(dt) ? 1 : -1;
        if (ty < 0) return Reply.json(new JSONObject().put("ok", 0).put("errmsg", "unknown dt " + dt));
        return Reply.json(new JSONObject().put("ok", 1).put("Res", new JSONObject().put("D", new JSONArray(rows(ty)))));
    }

    /** The colleagues of the company (accounts and people), with their pictures. */
    static Reply peopledata(Request q) throws Exception {
        JSONArray d = new JSONArray();
        for (String key : new String[]{"accounts", "people"}) {
            JSONArray a = store().list(key);
            for (int i = 0; i < a.length(); i++) {
                JSONObject p = a.getJSONObject(i);
                d.put(new JSONObject().put("part", p.getString("part")).put("name", p.optString("username", p.optString("name")))
                        .put("spic", p.optString("spic")).put("type", p.optInt("type")).put("dep", p.optString("dep"))
                        .put("status", p.optInt("status")));
            }
        }
        return Reply.json(new JSONObject().put("ok", 1).put("Res", new JSONObject().put("D", d)));
    }

    // ---- /inf/sync/

    static Reply sync(Request q) throws Exception {
        if (session(q) == null) return Reply.json(new JSONObject().put("err", LOGINERR));
        Route r = syncCmds.get(q.param("cmd", ""));
        return r == null ? Reply.json(new JSONObject().put("err", "unknown cmd " + q.param("cmd"))) : r.handle(q);
    }

    /** JiKe figures: the collected leads of today and in all, offered as a .gz file. */
    static Reply jkTongji(Request q) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray jk = store().list("jike");
        int n = 0;
        for (int i = 0; i < jk.length(); i++) if (today.equals(jk.getJSONObject(i).optString("date"))) n++;
        String filemd = offer(new JSONObject().put("today", "" + n).put("total", "" + jk.length()).toString());
        return Reply.json(new JSONObject().put("filemd", filemd));
    }

    /** Keeps the uploaded picture (Base64 field upfile) as the signed-in person's picture. */
    static Reply userpic(Request q) throws Exception {
        String pic = q.param("upfile", "");
        if (pic.isEmpty()) return Reply.json(new JSONObject().put("ret", 0).put("errmsg", "no picture"));
        String part = session(q).getString("part");
        for (String key : new String[]{"accounts", "people"}) {
            JSONObject p = store().find(key, "part", part);
            if (p != null) p.put("spic", pic);
        }
        return Reply.json(new JSONObject().put("ret", 1));
    }

    // ---- /inf2/cuseach.xt

    /** Customers whose name contains key (cus), and the lead library's same / similar names (cti). */
    static Reply search(Request q) throws Exception {
        if (session(q) == null) return Reply.json(new JSONObject().put("ok", 0).put("err", LOGINERR));
        String key = q.param("key", "").trim();
        if (key.isEmpty()) return Reply.json(new JSONObject().put("ok", 0).put("err", "请输入关键字"));
        JSONObject cus = new JSONObject(), same = new JSONObject(), like = new JSONObject();
        JSONArray c = store().list("customers");
        for (int i = 0; i < c.length(); i++) {
            JSONObject o = c.getJSONObject(i);
            if (o.getString("name").contains(key)) cus.put(o.getString("id"), o.getString("name"));
        }
        JSONArray l = store().list("leads");
        for (int i = 0; i < l.length(); i++) {
            JSONObject o = l.getJSONObject(i);
            String name = o.getString("name");
            if (name.equals(key)) same.put(o.getString("id"), name);
            else if (name.contains(key)) like.put(o.getString("id"), name);
        }
        JSONObject data = new JSONObject()
                .put("cus", new JSONObject().put("num", cus.length()).put("res", cus.toString()))
                .put("cti", new JSONObject().put("num", same.length() + like.length())
                        .put("res", new JSONObject().put("same", same.toString()).put("like", like.toString()).toString()));
        return Reply.json(new JSONObject().put("ok", 1).put("data", data.toString()));
    }
}
