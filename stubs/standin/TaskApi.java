// Stand-in server (not a third-party SDK): the CRM's task commands (TASKLIST, TASKCRUD, TASKVIEW) that the
// team-chat task screens post to ZZBhost + "/inf2/zzbapi.xt?cmd=...", on the task store stubs/standin/tasks.json.
// CrmApi serves that path and hands the TASK* commands to handle().
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskApi {
    /** Tasks in one TASKLIST page. */
    static final int PAGE = 10;

    private TaskApi() {
    }

    /** True for the commands this file answers (CrmApi's /inf2/zzbapi.xt serves the others). */
    public static boolean handles(String cmd) {
        return cmd != null && cmd.startsWith("TASK");
    }

    /** The task store (stubs/standin/tasks.json). */
    public static Data store() {
        return Data.of("tasks");
    }

    public static Reply handle(Request q) throws Exception {
        String cmd = q.param("cmd", "");
        if (!handles(cmd)) return fail("未知命令: " + cmd);
        String part = user(q);
        if (part == null) return fail(CrmApi.LOGINERR);
        String ccn = q.param("ccn", "");
        switch (cmd) {
            case "TASKLIST":
                return list(ccn, part, q.param("offset_id"));
            case "TASKVIEW": {
                JSONObject t = task(ccn, q.param("id", "0"));
                if (t == null || !sees(t, part)) return fail("任务不存在");
                return ok(t);
            }
            case "TASKCRUD":
                return crud(ccn, part, q.param("action", ""), new JSONObject(q.param("data", "{}")));
            default:
                return fail("未知命令: " + cmd);
        }
    }

    /**
     * The caller's part (user number): the session must be one the CRM login handed out, and the signature cr
     * the MD5 of "sid=..&ssn=..&ccn=..".
     */
    static String user(Request q) throws Exception {
        JSONObject session = CrmApi.session(q);
        String signed = "sid=" + q.param("sid") + "&ssn=" + q.param("ssn") + "&ccn=" + q.param("ccn");
        if (session == null || !CrmApi.md5(signed).equals(q.param("cr"))) return null;
        return session.optString("part");
    }

    static Reply list(String ccn, String part, String offsetId) throws Exception {
        long offset = offsetId == null || offsetId.isEmpty() ? Long.MAX_VALUE : Long.parseLong(offsetId);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject t : store().findAll("tasks", "ccn", ccn)) {
            if (sees(t, part) && t.optLong("id") < offset) mine.add(t);
        }
        mine.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        JSONArray page = new JSONArray();
        for (int i = 0; i < mine.size() && i < PAGE; i++) page.put(mine.get(i));
        return ok(page);
    }

    static Reply crud(String ccn, String part, String action, JSONObject data) throws Exception {
        long id = data.optLong("id");
        JSONObject t = id > 0 ? task(ccn, String.valueOf(id)) : null;
        if (id > 0 && t == null) return fail("任务不存在");
        switch (action) {
            case "add": {
                if (data.optString("content").trim().isEmpty()) return fail("任务内容不能为空");
                if (whos(data.optString("who")).isEmpty()) return fail("请选择执行人");
                if (t == null) {
                    t = new JSONObject();
                    t.put("id", store().nextId("task", 1000));
                    t.put("ccn", ccn);
                    t.put("owner", part);
                    t.put("wpower", new JSONArray().put(part));
                    t.put("creatstm", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    t.put("gid", "");
                    t.put("status", 1);
                    store().add("tasks", t);
                } else if (!power(t, part)) {
                    return fail("没有权限修改此任务");
                } else if (data.has("status")) {
                    t.put("status", data.optInt("status", t.optInt("status")));
                }
                for (String k : new String[]{"who", "content", "endate", "entime"}) t.put(k, data.optString(k));
                for (String k : new String[]{"op_id", "prj_id"}) t.put(k, data.optLong(k));
                t.put("cu_id", named("customers", data.optLong("cu_id")));
                t.put("con_id", named("contacts", data.optLong("con_id")));
                return ok(new JSONObject().put("id", t.optLong("id")).put("gid", t.optString("gid")));
            }
            case "delete":
                if (t == null) return fail("任务不存在");
                if (!power(t, part)) return fail("没有权限删除此任务");
                store().remove("tasks", "id", t.optLong("id"));
                return ok(t);
            case "change_status": {
                if (t == null) return fail("任务不存在");
                if (!power(t, part)) return fail("没有权限修改此任务");
                int status = data.optInt("status");
                if (status < 1 || status > 3) return fail("状态错误");
                t.put("status", status);
                return ok(t);
            }
            default:
                return fail("未知操作: " + action);
        }
    }

    static JSONObject task(String ccn, String id) {
        for (JSONObject t : store().findAll("tasks", "id", id)) {
            if (ccn.equals(t.optString("ccn"))) return t;
        }
        return null;
    }

    /** The owner, the people doing it and those with power over it see a task. */
    static boolean sees(JSONObject t, String part) {
        return power(t, part) || part.equals(t.optString("owner")) || whos(t.optString("who")).contains(part);
    }

    /** Editing, ending, cancelling and deleting need the part in wpower. */
    static boolean power(JSONObject t, String part) {
        JSONArray w = t.optJSONArray("wpower");
        for (int i = 0; w != null && i < w.length(); i++) {
            if (part.equals(w.optString(i))) return true;
        }
        return false;
    }

    static List<String> whos(String who) {
        List<String> list = new ArrayList<>();
        for (String s : who.split(",")) {
            if (!s.trim().isEmpty()) list.add(s.trim());
        }
        return list;
    }

    /** {real, show}: the id and the name the CRM data gives it (the id itself when it has none). */
    static JSONObject named(String key, long id) throws Exception {
        JSONObject o = new JSONObject().put("real", id).put("show", "");
        if (id > 0) {
            JSONObject found = CrmApi.store().find(key, "id", id);
            o.put("show", found != null ? found.optString("name", String.valueOf(id)) : String.valueOf(id));
        }
        return o;
    }

    static Reply ok(Object res) throws Exception {
        return Reply.json(new JSONObject().put("ok", 1).put("errmsg", "").put("Res", res));
    }

    static Reply fail(String msg) throws Exception {
        return Reply.json(new JSONObject().put("ok", 0).put("errmsg", msg));
    }
}
