// Stand-in server (not a third-party SDK): the CRM server of the feature screens, on the store
// stubs/standin/features.json and the customers of crm.json: customer form and templates, customer types
// and new customers (sync_d_rs1 / sync_d_cu_type / sync_u_qcu), JiKe pages and leads (sync_d_jk_*), orders
// (sync_d_ord_* / sync_u_ord_save), quick notes (sync_d_mp), notices and a colleague's feed (tzdata,
// grdata), the invitation key (getwx_key), contacts and cards added as customers (/inf2/vcf.xt), the CTI
// data and caller summary (/inf2/d.xt) and the day reports (/inf2/mxdayrep.xt).
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FeaturesApi {
    static final int JK_PAGE = 10;
    /** The key ListenDayrep encodes the reply upload's fields with. */
    static final String DAYREP_KEY = "ENCODE_KEY_PLACEHOLDER";

    private FeaturesApi() {
    }

    public static Data store() {
        return Data.of("features");
    }

    public static void register(StandInServer s) {
        s.route("/inf2/d.xt", FeaturesApi::cti);
        s.route("/inf2/mxdayrep.xt", FeaturesApi::dayrep);
        s.route("/inf2/vcf.xt", FeaturesApi::vcf);
        CrmApi.api("tzdata", FeaturesApi::tzdata);
        CrmApi.api("grdata", FeaturesApi::grdata);
        CrmApi.api("getwx_key", FeaturesApi::wxKey);
        CrmApi.sync("sync_d_rs1", FeaturesApi::templates);
        CrmApi.sync("sync_d_cu_type", FeaturesApi::cuTypes);
        CrmApi.sync("sync_u_qcu", FeaturesApi::newCustomer);
        CrmApi.sync("sync_d_jk_sharel", q -> jkPage(q, store().list("jk_sharel"), false));
        CrmApi.sync("sync_d_jk_collectl", q -> jkPage(q, store().list("jk_collect"), "1".equals(q.param("status0"))));
        CrmApi.sync("sync_d_jk_collectd", q -> file(store().find("jk_collect", "id", q.param("id", ""))));
        CrmApi.sync("sync_d_jk_act", FeaturesApi::jkAct);
        CrmApi.sync("sync_d_jk_fenxiang", q -> file(store().find("jk_sharel", "page_id", q.param("page_id", ""))));
        CrmApi.sync("sync_d_ord_base", q -> file(new JSONObject().put("pay_types", store().list("pay_types"))));
        CrmApi.sync("sync_d_ord_cuinfo", q -> file(CrmApi.store().find("customers", "id", q.param("cu_id", ""))));
        CrmApi.sync("sync_d_ord_searchcust", q -> file(list(CrmApi.store().list("customers"), q.param("key", ""))));
        CrmApi.sync("sync_d_ord_searchprod", q -> file(list(store().list("products"), q.param("key", ""))));
        CrmApi.sync("sync_d_ord_prod", q -> file(list(store().list("products"), "")));
        CrmApi.sync("sync_d_ord_data", q -> file(store().find("products", "id", q.param("id", ""))));
        CrmApi.sync("sync_d_ord_pic", q -> {
            JSONObject p = store().find("products", "id", q.param("id", ""));
            return file(p == null ? null : new JSONObject().put("id", p.get("id")).put("pic", p.optString("pic")));
        });
        CrmApi.sync("sync_u_ord_save", FeaturesApi::saveOrder);
        CrmApi.sync("sync_d_mp", FeaturesApi::quickNotes);
    }

    private static JSONObject ok(Object... kv) throws Exception {
        JSONObject o = new JSONObject().put("ok", 1);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Reply fail(String errmsg) throws Exception {
        return Reply.json(new JSONObject().put("ok", 0).put("errmsg", errmsg));
    }

    /** Offers o as the command's .gz file, or answers an error when there is nothing. */
    private static Reply file(Object o) throws Exception {
        if (o == null) return Reply.json(new JSONObject().put("err", "没有找到"));
        return Reply.json(new JSONObject().put("filemd", CrmApi.offer(o.toString())));
    }

    /** {list: the items whose name contains key} */
    private static JSONObject list(JSONArray items, String key) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("name").contains(key)) found.put(items.getJSONObject(i));
        }
        return new JSONObject().put("list", found);
    }

    private static long stamp(String name) {
        return store().obj("stamps").optLong(name, 1);
    }

    private static void bump(String name) throws Exception {
        store().obj("stamps").put(name, stamp(name) + 1);
    }

    /** The next number of d's counter (after prefix) that no item of list key holds as field. */
    private static String newId(Data d, String counter, long start, String key, String field, String prefix) {
        String id;
        do id = prefix + d.nextId(counter, start); while (d.find(key, field, id) != null);
        return id;
    }

    /** The text of o's field, empty when the field is missing or JSON null. */
    private static String text(JSONObject o, String field, String orElse) {
        return o.isNull(field) ? orElse : o.optString(field);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- customer form

    /** The customer templates as {"<pos>": {did, row: {category, data}}}. */
    static Reply templates(Request q) throws Exception {
        JSONArray t = store().list("templates");
        JSONObject mb = new JSONObject();
        for (int i = 0; i < t.length(); i++) {
            JSONObject o = t.getJSONObject(i);
            mb.put("" + i, new JSONObject().put("did", o.getString("did"))
                    .put("row", new JSONObject().put("category", o.getString("category")).put("data", o.getString("data"))));
        }
        return Reply.json(new JSONObject().put("filemd", CrmApi.offer(mb.toString())).put("new_stamp", "" + stamp("templates")));
    }

    /** The customer types as {"a<num>": name}. */
    static Reply cuTypes(Request q) throws Exception {
        return Reply.json(new JSONObject().put("filemd", CrmApi.offer(store().obj("cu_types").toString()))
                .put("new_stamp", "" + stamp("cu_types")));
    }

    /** A new customer of the form; its phone number joins the CTI data with the contact. */
    static Reply newCustomer(Request q) throws Exception {
        String name = q.param("cu_name", "").trim();
        if (name.isEmpty()) return fail("客户名称不能为空");
        if (CrmApi.store().find("customers", "name", name) != null) return fail("客户已存在");
        String id = newId(CrmApi.store(), "customers", 100, "customers", "id", "");
        String type = store().obj("cu_types").optString("a" + q.param("cu_type", ""), "");
        JSONObject cu = new JSONObject().put("id", id).put("name", name).put("type", type)
                .put("tel", q.param("tel", "")).put("address", q.param("address", "")).put("con_name", q.param("con_name", ""))
                .put("mb_did", q.param("mb_did", "")).put("mb_category", q.param("mb_category", ""))
                .put("mb_data", q.param("mb_data", "")).put("pic", q.param("upfile", ""));
        CrmApi.store().add("customers", cu);
        if (!cu.getString("tel").isEmpty()) {
            String conId = newId(store(), "contact", 500, "contacts", "con_id", "");
            store().add("contacts", new JSONObject().put("con_id", conId).put("cu_id", id)
                    .put("name", cu.getString("con_name")).put("department", "").put("headship", "").put("appellation", ""));
            store().add("cti", new JSONObject().put("tel", cu.getString("tel")).put("cu_id", id).put("con_id", conId));
            bump("cti");
        }
        return Reply.json(ok("cu_id", id));
    }

    /** A phone contact or business card added as a company (cust) or personal (gr_cust) customer. */
    static Reply vcf(Request q) throws Exception {
        if (CrmApi.session(q) == null) return fail(CrmApi.LOGINERR);
        String type = q.param("type", "");
        if (!"cust".equals(type) && !"gr_cust".equals(type)) return fail("unknown type " + type);
        JSONObject card = new JSONObject(q.param("vcardinfo", "{}"));
        String name = text(card, "cust".equals(type) ? "cname" : "name", "");
        if (name.isEmpty()) return fail("cust".equals(type) ? "名片没有公司名称" : "名片没有姓名");
        if (CrmApi.store().find("customers", "name", name) != null) return fail("客户已存在");
        String id = newId(CrmApi.store(), "customers", 100, "customers", "id", "");
        CrmApi.store().add("customers", new JSONObject().put("id", id).put("name", name).put("kind", type)
                .put("tel", text(card, "mobile1", text(card, "tel1", ""))).put("address", text(card, "address", ""))
                .put("con_name", text(card, "name", "")).put("duty", text(card, "duty", "")));
        return Reply.json(ok("cu_id", id));
    }

    // ---- JiKe

    /** One page (1-based) of items; next_page 0 after the last. status0 keeps the unhandled ones. */
    static Reply jkPage(Request q, JSONArray all, boolean status0) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!status0 || "未处理".equals(all.getJSONObject(i).optString("status"))) items.put(all.get(i));
        }
        int page = Math.max(1, Integer.parseInt(q.param("page", "1")));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * JK_PAGE; i < items.length() && i < page * JK_PAGE; i++) {
            JSONObject o = new JSONObject(items.getJSONObject(i).toString());
            // a shared page's address on this server
            if (o.has("url")) o.put("url", StandInServer.base() + o.getString("url"));
            list.put(o);
        }
        int next = page * JK_PAGE < items.length() ? page + 1 : 0;
        return file(new JSONObject().put("next_page", next).put("list", list));
    }

    /** status=1 marks the lead handled; answers the lead. */
    static Reply jkAct(Request q) throws Exception {
        JSONObject lead = store().find("jk_collect", "id", q.param("id", ""));
        if (lead != null && "1".equals(q.param("status"))) lead.put("status", "已处理");
        return file(lead);
    }

    // ---- orders

    static Reply saveOrder(Request q) throws Exception {
        JSONObject order = new JSONObject(q.param("data", "{}"));
        if (CrmApi.store().find("customers", "id", order.optString("cu_id")) == null) return fail("客户不存在");
        JSONArray lines = order.optJSONArray("lines");
        if (lines == null || lines.length() == 0) return fail("订单没有商品");
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            JSONObject p = store().find("products", "id", l.optString("id"));
            if (p == null) return fail("商品不存在 " + l.optString("id"));
            total = total.add(new BigDecimal(p.getString("price")).multiply(BigDecimal.valueOf(l.getInt("num"))));
        }
        String id = newId(store(), "order", 1000, "orders", "ord_id", "D");
        store().add("orders", order.put("ord_id", id).put("total", total.toPlainString()).put("time", now()));
        return Reply.json(ok("ord_id", id));
    }

    // ---- quick notes

    /** The signed-in person's notes and the note templates, when ls_stamp is older than the store's. */
    static Reply quickNotes(Request q) throws Exception {
        String st = "" + stamp("suji");
        if (st.equals(q.param("ls_stamp"))) return Reply.json(new JSONObject().put("err", "没有新数据"));
        String part = CrmApi.session(q).getString("part");
        JSONObject f = new JSONObject();
        int n = 0;
        JSONArray notes = store().list("quick_records");
        for (int i = 0; i < notes.length(); i++) {
            JSONObject o = notes.getJSONObject(i);
            if (!part.equals(o.optString("owner"))) continue;
            f.put("" + n++, new JSONObject().put("dtname", "quick_record").put("dflag", 0).put("did", o.getInt("did"))
                    .put("row", new JSONObject().put("last_modify", o.getLong("last_modify")).put("title", o.getString("title"))
                            .put("data", o.getString("data")).put("com_name", o.getString("com_name")).toString()));
        }
        JSONArray tpl = store().list("record_suggest");
        for (int i = 0; i < tpl.length(); i++) {
            JSONObject o = tpl.getJSONObject(i);
            f.put("" + n++, new JSONObject().put("dtname", "record_suggest").put("dflag", 0).put("did", o.getInt("did"))
                    .put("row", new JSONObject(o.toString()).put("status", 1).toString()));
        }
        // count covers the entries and these three keys
        f.put("ls_stamp", q.param("ls_stamp", "0")).put("new_stamp", st).put("count", n + 3);
        return Reply.json(new JSONObject().put("filemd", CrmApi.offer(f.toString())).put("new_stamp", st));
    }

    // ---- /inf2/zzbapi.xt

    /** Rows of the crm feed in pages of 20 from offset st. */
    private static Reply feedPage(Request q, java.util.function.Predicate<JSONObject> keep, String bpic) throws Exception {
        JSONArray feed = CrmApi.store().list("feed");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < feed.length(); i++) if (keep.test(feed.getJSONObject(i))) rows.put(feed.get(i));
        int st = Integer.parseInt(q.param("st", "0").isEmpty() ? "0" : q.param("st", "0"));
        JSONArray d = new JSONArray();
        for (int i = st; i < rows.length() && i < st + CrmApi.PAGE; i++) d.put(rows.get(i));
        JSONObject res = new JSONObject().put("st", "" + st).put("lst", "" + (st + d.length())).put("D", d);
        if (bpic != null) res.put("bpic", bpic);
        return Reply.json(ok("Res", res));
    }

    /** The notices: bulletins (6), tasks (7) and approvals (8) of the feed. */
    static Reply tzdata(Request q) throws Exception {
        return feedPage(q, o -> o.optInt("ty") >= 6 && o.optInt("ty") <= 8, null);
    }

    /** One colleague's rows of the feed, with the colleague's picture when usebpic is 1. */
    static Reply grdata(Request q) throws Exception {
        String part = q.param("part", "");
        JSONObject p = CrmApi.store().find("accounts", "part", part);
        if (p == null) p = CrmApi.store().find("people", "part", part);
        if (p == null) return fail("没有该同事");
        return feedPage(q, o -> part.equals(o.optString("own")), "1".equals(q.param("usebpic")) ? p.optString("spic") : null);
    }

    /** The invitation key of the signed-in person, kept for the invitation link. */
    static Reply wxKey(Request q) throws Exception {
        JSONObject s = CrmApi.session(q);
        String kid = CrmApi.md5(s.getString("ccn") + "/" + s.getString("part")).substring(0, 12);
        store().obj("invites").put(kid, new JSONObject().put("ccn", s.getString("ccn")).put("part", s.getString("part")));
        return Reply.json(ok("kid", kid));
    }

    // ---- /inf2/d.xt

    /** The account of the form's com/part/key, or null. */
    private static JSONObject account(JSONObject f) throws Exception {
        JSONObject a = CrmApi.store().find("accounts", "part", f.optString("part"));
        return a != null && a.getString("com").equals(f.optString("com")) && a.getString("key").equals(f.optString("key")) ? a : null;
    }

    private static JSONObject form(String action) throws Exception {
        JSONObject f = new JSONObject();
        for (String kv : action.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(kv.substring(0, i), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return f;
    }

    /**
     * The CTI endpoint: dkey cti2 answers ok 1 with the data file (numbers, customers, contacts), ok 0 when
     * the company has no numbers, ok 4 for a wrong account; dkey cust_summ sums up one customer; cmd
     * cti_callrecord keeps the uploaded calls.
     */
    static Reply cti(Request q) throws Exception {
        if ("cti_callrecord".equals(q.param("cmd"))) {
            if (CrmApi.session(q) == null) return fail(CrmApi.LOGINERR);
            JSONArray calls = new JSONArray(q.param("data", "[]"));
            for (int i = 0; i < calls.length(); i++) store().add("callrecords", calls.getJSONObject(i));
            return Reply.json(ok());
        }
        JSONObject f = form(q.param("action", ""));
        if (account(f) == null) return Reply.json(new JSONObject().put("ok", 4).put("errmsg", CrmApi.LOGINERR));
        String st = "" + stamp("cti");
        if ("cust_summ".equals(f.optString("dkey"))) {
            String cuId = f.optString("cu_id");
            BigDecimal contract = BigDecimal.ZERO, paid = BigDecimal.ZERO;
            for (JSONObject o : store().findAll("orders", "cu_id", cuId)) contract = contract.add(new BigDecimal(o.getString("total")));
            for (JSONObject o : store().findAll("payments", "cu_id", cuId)) paid = paid.add(new BigDecimal(o.getString("je")));
            String last = store().findAll("touches", "cu_id", cuId).stream().max(java.util.Comparator.comparing(o -> o.optString("date")))
                    .map(o -> o.optString("note") + "." + o.optString("date")).orElse("");
            JSONObject core = new JSONObject().put("contract_sum", "￥" + contract.setScale(2).toPlainString())
                    .put("gn_sum", "￥" + paid.setScale(2).toPlainString()).put("last_touch", last);
            return Reply.json(ok("new_stamp", st, "core_data", core.toString()));
        }
        if (!"cti2".equals(f.optString("dkey"))) return Reply.json(new JSONObject().put("ok", 3).put("errmsg", "unknown dkey"));
        JSONArray numbers = store().list("cti");
        if (numbers.length() == 0) return Reply.json(new JSONObject().put("ok", 0));
        JSONArray customers = new JSONArray();
        JSONArray all = CrmApi.store().list("customers");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            customers.put(new JSONObject().put("cu_id", c.getString("id")).put("cu_name", c.getString("name")).put("type", c.optString("type")));
        }
        JSONObject data = new JSONObject().put("cti", numbers).put("customer", customers).put("contact", store().list("contacts"));
        return Reply.json(new JSONObject().put("ok", 1).put("new_stamp", st).put("filemd", CrmApi.offer(data.toString())));
    }

    // ---- /inf2/mxdayrep.xt

    /**
     * Day reports: gettext (the spoken prompts, newer than ver), getdayrep (the reports not yet read, or
     * one by id), upreadstatus (marks one read), upaudiofile (keeps a reply with its report id and user;
     * ListenDayrep sends its fields encoded in action, the upload screen as plain fields).
     */
    static Reply dayrep(Request q) throws Exception {
        String key = q.param("key", "");
        JSONObject f = q.param("action") == null ? null : encodedForm(q.param("action"));
        JSONObject s = f == null ? CrmApi.session(q) : CrmApi.session(f.optString("sid"), f.optString("ssn"), f.optString("ccn"));
        if (s == null) return Reply.json(new JSONObject().put("ret", 0).put("errmsg", CrmApi.LOGINERR));
        if (q.param("upfile") != null) {
            String file = q.param("upfile", "");
            if (file.isEmpty()) return Reply.json(new JSONObject().put("ret", 0).put("errmsg", "没有录音文件"));
            store().add("dayrep_replies", new JSONObject().put("id", f == null ? q.param("id", "") : f.optString("id"))
                    .put("part", s.getString("part")).put("size", file.length()).put("time", now()));
            return Reply.json(new JSONObject().put("ret", 1));
        }
        String part = s.getString("part");
        JSONArray reports = store().list("dayreps");
        switch (key) {
            case "gettext":
                return Reply.json(new JSONObject().put("ret", 1).put("data", store().obj("dayrep_text").toString()));
            case "getdayrep": {
                int id = Integer.parseInt(q.param("id", "0"));
                JSONArray out = new JSONArray();
                for (int i = 0; i < reports.length(); i++) {
                    JSONObject r = reports.getJSONObject(i);
                    boolean read = readBy(r, part);
                    if (id == 0 ? !read : r.getInt("id") == id) {
                        out.put(new JSONObject().put("id", r.getInt("id")).put("type", "dayrep").put("title", r.getString("title"))
                                .put("content", r.getJSONObject("content").toString()));
                    }
                }
                if (out.length() == 0) return Reply.json(new JSONObject().put("ret", 0).put("errmsg", "没有日报了"));
                return Reply.json(new JSONObject().put("ret", 1).put("data", out.toString()));
            }
            case "upreadstatus": {
                JSONObject r = store().find("dayreps", "id", q.param("id", ""));
                if (r == null) return Reply.json(new JSONObject().put("ret", 0).put("errmsg", "没有该日报"));
                if (r.optJSONArray("read") == null) r.put("read", new JSONArray());
                if (!readBy(r, part)) r.getJSONArray("read").put(part);
                return Reply.json(new JSONObject().put("ret", 1));
            }
            default:
                return Reply.json(new JSONObject().put("ret", 0).put("errmsg", "unknown key " + key));
        }
    }

    /** The fields of action, which ListenDayrep encodes: chained MD5s of its key XORed over the text, in Base64. */
    private static JSONObject encodedForm(String action) throws Exception {
        byte[] b = java.util.Base64.getDecoder().decode(action);
        String block = CrmApi.md5(DAYREP_KEY);
        for (int pos = 0; pos < b.length; block = CrmApi.md5(block + DAYREP_KEY)) {
            for (int i = 0; i < block.length() && pos < b.length; i++, pos++) b[pos] ^= block.charAt(i);
        }
        return form(new String(b, java.nio.charset.StandardCharsets.UTF_8));
    }

    private static boolean readBy(JSONObject report, String part) {
        JSONArray read = report.optJSONArray("read");
        for (int i = 0; read != null && i < read.length(); i++) if (part.equals(read.optString(i))) return true;
        return false;
    }
}
