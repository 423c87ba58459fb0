// Stand-in server (not a third-party SDK): the business-card recognition service the card camera
// (cn.calbetor) talks to. Its three hosts map to /ocr/sdk/, /ocr/upload/ and /ocr/show/ here.
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.maketion.ctrl.appencrypt.Appencrypt;

/**
 * Actions (JSON envelope {sys, action, data}, gzip + Appencrypt both ways, except getcard which
 * sends plain JSON and gets the picture bytes):
 * getdata (sdk host) answers the recognition state of the caller's cards; upload (upload host)
 * checks the partner key's signature and stores the picture; shooting (sdk host) stores where
 * cards were shot; getcard (show host) returns a stored picture.
 * Recognition is not rebuilt: at the first getdata after its upload a stored card that holds a
 * JPEG or PNG is marked recognised (9) with the fields of one sample of cards.json (picked by the
 * picture's bytes); anything else is marked unreadable (3).
 */
public final class CardApi {
    static final byte[] SEPARATOR = "##\r\n\r\n##".getBytes(StandardCharsets.ISO_8859_1);
    static final String[] FIELDS = {"name", "duty", "mobile1", "mobile2", "email", "tel1", "tel2", "fax",
            "cname", "address", "website", "logo"};
    /** The stored pictures by card uuid. */
    static final Map<String, byte[]> pictures = new HashMap<>();

    public static void register(StandInServer s) {
        s.route("/ocr/", CardApi::handle);
        s.route("/inf2/vcf.xt", CardApi::vcf);
    }

    /**
     * The CRM's card import (/inf2/vcf.xt, cmd vcf_u_card): a signed-in user adds a card as a
     * company ("cust", named by its company) or personal ("gr_cust", named by the person) customer
     * of the CRM store; answers {ok:1, cuid} or {ok:0, errmsg}.
     */
    static Reply vcf(Request q) throws Exception {
        if (CrmApi.session(q) == null) return Reply.json(new JSONObject().put("ok", 0).put("errmsg", CrmApi.LOGINERR));
        String type = q.param("type", "");
        if (!"vcf_u_card".equals(q.param("cmd")) || !("cust".equals(type) || "gr_cust".equals(type))) {
            return Reply.json(new JSONObject().put("ok", 0).put("errmsg", "参数错误"));
        }
        JSONObject card = new JSONObject(q.param("vcardinfo", "{}"));
        String name = text(card, "cust".equals(type) ? "cname" : "name");
        if (name.isEmpty()) {
            return Reply.json(new JSONObject().put("ok", 0).put("errmsg", "cust".equals(type) ? "名片没有公司名称" : "名片没有姓名"));
        }
        String id = String.valueOf(CrmApi.store().nextId("customers", 100));
        JSONObject customer = new JSONObject();
        for (String k : FIELDS) customer.put(k, text(card, k));
        // the customer's name: the company's for "cust", the person's for "gr_cust"
        customer.put("contact", text(card, "name")).put("id", id).put("name", name).put("type", type)
                .put("part", CrmApi.session(q).optString("part"));
        CrmApi.store().add("customers", customer);
        return Reply.json(new JSONObject().put("ok", 1).put("cuid", id));
    }

    static Data store() {
        return Data.of("cards");
    }

    static Reply handle(Request q) throws Exception {
        String host = q.rest.split("/")[0];
        if ("show".equals(host)) return getcard(new JSONObject(new String(q.body, StandardCharsets.UTF_8)));
        byte[] body = q.body;
        byte[] file = null;
        if ("upload".equals(host)) {
            int at = indexOf(body, SEPARATOR);
            if (at < 0) return result(null, 2, "缺少图片");
            file = Arrays.copyOfRange(body, at + SEPARATOR.length, body.length);
            body = Arrays.copyOf(body, at);
        }
        JSONObject req = new JSONObject(unpack(body));
        String action = req.optString("action");
        JSONObject sys = req.optJSONObject("sys");
        String uid = sys == null ? "" : sys.optString("uid");
        if ("upload".equals(host) && "upload".equals(action)) return upload(uid, req.getJSONObject("data"), file);
        if ("sdk".equals(host) && "getdata".equals(action)) return getdata(uid, req.getJSONObject("data"));
        if ("sdk".equals(host) && "shooting".equals(action)) return shooting(req.getJSONArray("data"));
        return result(null, 9, "未知请求 " + action);
    }

    /** A text field of o; "" when absent or null. */
    static String text(JSONObject o, String key) {
        return o.isNull(key) ? "" : o.optString(key);
    }

    static Reply upload(String uid, JSONObject data, byte[] file) throws Exception {
        JSONObject account = store().find("accounts", "pkey", data.optString("pkey"));
        if (account == null) return result(null, 1, "pkey无效");
        String sign = md5(data.optLong("ptime") + account.getString("secretKey"));
        if (!sign.equals(data.optString("psign"))) return result(null, 1, "签名错误");
        JSONObject f = data.getJSONArray("files").getJSONObject(0);
        if (f.optLong("size") != file.length) return result(null, 2, "文件不完整");
        String uuid = f.getString("uuid");
        store().remove("cards", "carduuid", uuid);
        JSONObject card = new JSONObject().put("carduuid", uuid).put("uid", uid).put("status", 6).put("fields", 0)
                .put("ptime", System.currentTimeMillis() / 1000);
        store().add("cards", card);
        pictures.put(uuid, file);
        return result(null, 0, "");
    }

    static Reply getdata(String uid, JSONObject data) throws Exception {
        long since = data.optLong("ptime");
        JSONArray wanted = data.optJSONArray("carduuid");
        String asked = wanted == null ? "" : wanted.toString();
        long now = System.currentTimeMillis() / 1000;
        JSONArray out = new JSONArray();
        for (JSONObject card : store().findAll("cards", "uid", uid)) {
            String uuid = card.getString("carduuid");
            if (!asked.contains("\"" + uuid + "\"") && card.optLong("ptime") <= since) continue;
            if (card.getInt("status") == 6) recognise(card, pictures.get(uuid), now);
            JSONObject c = new JSONObject().put("carduuid", uuid).put("status", card.getInt("status"))
                    .put("fields", card.getInt("fields"));
            for (String k : FIELDS) c.put(k, card.optString(k));
            out.put(c);
        }
        return result(new JSONObject().put("ptime", now).put("cards", out), 0, "");
    }

    static void recognise(JSONObject card, byte[] picture, long now) throws Exception {
        boolean jpeg = picture != null && picture.length > 3 && (picture[0] & 0xFF) == 0xFF && (picture[1] & 0xFF) == 0xD8;
        boolean png = picture != null && picture.length > 8 && picture[1] == 'P' && picture[2] == 'N' && picture[3] == 'G';
        card.put("ptime", now);
        if (!jpeg && !png) {
            card.put("status", 3).put("fields", 0);
            return;
        }
        JSONArray samples = store().list("samples");
        JSONObject sample = samples.getJSONObject(Math.abs(Arrays.hashCode(picture) % samples.length()));
        for (String k : FIELDS) card.put(k, sample.optString(k));
        card.put("status", 9).put("fields", 100);
    }

    static Reply shooting(JSONArray data) throws Exception {
        for (int i = 0; i < data.length(); i++) {
            JSONObject l = data.getJSONObject(i);
            store().remove("locations", "carduuid", l.optString("carduuid"));
            store().add("locations", l);
        }
        return result(null, 0, "");
    }

    static Reply getcard(JSONObject req) {
        JSONObject data = req.optJSONObject("data");
        byte[] picture = data == null ? null : pictures.get(data.optString("carduuid"));
        if (picture == null) return Reply.text("no such card").status(404);
        return Reply.bytes(picture, "image/jpeg");
    }

    /** {result:{code,message}} plus the fields of body, packed as the SDK reads it. */
    static Reply result(JSONObject body, int code, String message) throws Exception {
        JSONObject o = body == null ? new JSONObject() : body;
        o.put("result", new JSONObject().put("code", code).put("message", message));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(o.toString().getBytes(StandardCharsets.UTF_8));
        }
        Appencrypt.BackBuf b = Appencrypt.encode(zipped.toByteArray(), null);
        return Reply.bytes(Arrays.copyOf(b.buf, b.len), "application/octet-stream");
    }

    static String unpack(byte[] body) throws Exception {
        Appencrypt.BackBuf b = Appencrypt.decode(body, 0, body.length, null);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b.buf, 0, b.len))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static int indexOf(byte[] a, byte[] b) {
        outer:
        for (int i = 0; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
