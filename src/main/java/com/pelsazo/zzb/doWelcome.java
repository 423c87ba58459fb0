/*
 * Runs the welcome screen's background jobs, each on a new thread that reports back through a
 * Handler message. checkVersion compares the server's verName with this app's version name.
 * downFile streams the APK to disk and posts progress as JSON. update must come after downFile on
 * the same instance, because it installs the path that downFile stored. getUserData signs its
 * request with the sid, ssn and ccn held in the UserInfo preferences, then refreshes PeopleInfoDB
 * and cfg, which queryData and getPeopleInfo read back.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnetia.teamin.model.TeaminHttp;
import com.belnetia.teamin.model.cfg;
import com.pelsazo.zzb.bean.PeopleInfo;
import com.pelsazo.zzb.db.PeopleInfoDB;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.MD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rxaa.df.Pack;

/**
 * Start-up work of the welcome screen: version check, APK download and install, and the
 * colleagues' data of the signed-in company.
 */
public class doWelcome {
    private Context context;
    private SharedPreferences sp;
    /**
     * Set by downFile before its thread starts and read by update(). It is null until a download
     * has been started on this instance.
     */
    private String apkFile;

    /**
     * Synchronized, yet every call returns a new instance, so callers share no apkFile.
     */
    public static synchronized doWelcome doWelcome(Context context) {
        return new doWelcome(context);
    }

    public doWelcome(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * The update server address: the JVM property "zzb.updates" (scheme and host) replaces the
     * one of url when set.
     */
    static String onUpdateHost(String url) {
        // A JVM system property, not an Android preference. When it is unset the URL passes
        // through unchanged.
        String host = System.getProperty("zzb.updates");
        if (host == null) {
            return url;
        }
        try {
            // getFile keeps the path and query and drops scheme, host and port, so the property
            // value supplies its own scheme and host. A malformed url falls back to the original.
            return host + new URL(url).getFile();
        } catch (Exception e) {
            return url;
        }
    }

    /** True when version name a is higher than b, comparing the dotted numbers in order. */
    static boolean isNewer(String a, String b) {
        // Example: "1.10" against "1.9" splits into 1,10 and 1,9. The first parts are equal, then
        // 10 > 9, so the result is true. Missing parts count as 0, so "1.2" against "1.2.0" is
        // false.
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }

    private static int parse(String s) {
        try {
            // Non-digits are dropped first, so "2b" reads as 2. A part with no digits, or one
            // beyond int range, counts as 0.
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads the version file; sends 1 with the new version name when it is newer than this
     * app's, else 0 (also when the file cannot be read).
     */
    public void checkVersion(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // Starts at 0, so a reply that throws JSONException, or lacks verName, still sends
                // 0.
                msg.what = 0;
                String result = HttpUtil.httpGet(onUpdateHost(TeaminHttp.getCheckVersionUrl()));
                try {
                    String verName = new JSONObject(result).getString("verName");
                    // versionName comes from the app's own resources, so an equal version also
                    // sends 0.
                    if (isNewer(verName, context.getString(R.string.versionName))) {
                        msg.what = 1;
                        msg.obj = verName;
                    }
                } catch (JSONException e) {
                    Log.i("##debug", "checkVersion " + result);
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * jd travels as text inside the JSONObject in msg.obj. For example, 42 gives
     * {"type":"df","stat":"downloading","jd":"42","err":""}.
     */
    private void report(Handler handler, int what, String stat, int jd, String err) {
        try {
            JSONObject j = new JSONObject();
            j.put("type", "df");
            j.put("stat", stat);
            j.put("jd", "" + jd);
            j.put("err", err);
            Message msg = handler.obtainMessage(what, j);
            msg.sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads url to savePath + apkName, reporting {type:"df", stat, jd} with what: "begin",
     * "downloading" with the percentage, then "end"; "error" with err when it fails.
     */
    public void downFile(final String url, final String savePath, final String apkName, final Handler handler, final int what) {
        // Stored before the thread starts, so update() on this same object installs the file. A
        // second downFile on the object replaces the path.
        apkFile = savePath + apkName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int jd = 0;
                report(handler, what, "begin", jd, "");
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(onUpdateHost(url)).openConnection();
                    // Any status but 200 goes to the catch and is reported as "error" with the
                    // text HTTP and the code.
                    if (c.getResponseCode() != 200) {
                        throw new Exception("HTTP " + c.getResponseCode());
                    }
                    // -1 when the server sends no length. Progress then stays at 0 until the "end"
                    // report.
                    long total = c.getContentLength();
                    new File(savePath).mkdirs();
                    InputStream in = c.getInputStream();
                    OutputStream out = new FileOutputStream(apkFile);
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // Example: 3,000,000 of 6,000,000 bytes gives 50. done is a long, so done
                        // * 100 cannot overflow int. A report goes out only when the whole
                        // percentage changes, so there are at most about 100 of them.
                        int p = total > 0 ? (int) (done * 100 / total) : 0;
                        if (p != jd) {
                            jd = p;
                            report(handler, what, "downloading", jd, "");
                        }
                    }
                    out.close();
                    in.close();
                    // Always 100, even when the length was unknown.
                    report(handler, what, "end", 100, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    // jd still holds the last reported percentage, so the error shows how far the
                    // download got.
                    report(handler, what, "error", jd, "" + e.getMessage());
                }
            }
        }).start();
    }

    /** Hands the downloaded APK to the system installer. */
    public void update() {
        Pack.installApp(context, apkFile);
    }

    /**
     * Fetches the colleagues of the signed-in company (cmd=peopledata), keeps them in
     * PeopleInfoDB and cfg, then sends what (also when the fetch fails).
     */
    public void getUserData(final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Missing preferences default to "". cr is MD.getMD5Str of this exact sign text,
                // so the signature is built from the same string that is sent.
                String sign = "sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "");
                String url = BaseUtils.getLocalProperty("URL", context) + BaseUtils.getLocalProperty("zzbapi", context)
                        + "?cmd=peopledata&" + sign + "&cr=" + MD.getMD5Str(sign);
                String result = HttpUtil.httpGet(url);
                try {
                    JSONObject json = new JSONObject(result);
                    // Only ok 1 touches storage. Any other reply keeps the earlier list in
                    // PeopleInfoDB and cfg.
                    if (json.getInt("ok") == 1) {
                        JSONArray array = json.getJSONObject("Res").getJSONArray("D");
                        ArrayList<PeopleInfo> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);
                            PeopleInfo p = new PeopleInfo();
                            // part and name are required. If either is missing it throws, the
                            // whole list is dropped and nothing is stored. The other fields fall
                            // back to the opt defaults.
                            p.setPart(o.getString("part"));
                            p.setName(o.getString("name"));
                            p.setSpic(o.optString("spic"));
                            p.setType(o.optInt("type"));
                            p.setDep(o.optString("dep"));
                            p.setStatus(o.optInt("status"));
                            list.add(p);
                        }
                        // replaceAll closes the helper it opens, so a new PeopleInfoDB per call
                        // leaves no connection behind.
                        new PeopleInfoDB(context).replaceAll(list);
                        cfg.initPeople(list);
                    }
                } catch (JSONException e) {
                    Log.i("##debug", "getUserData " + result);
                }
                // Sent in every case, so this message alone cannot tell a refresh from a failure.
                handler.sendEmptyMessage(what);
            }
        }).start();
    }

    /** The stored colleague with this part, null when unknown. */
    public PeopleInfo queryData(String part) {
        // A fresh PeopleInfoDB on each call. query closes it, and the read runs on the caller's
        // thread.
        return new PeopleInfoDB(context).query(part);
    }

    /** The stored colleague with this part; one with only the part set when unknown. */
    public PeopleInfo getPeopleInfo(String part) {
        // Never returns null, so callers can read fields straight away, even for a part not stored
        // yet.
        PeopleInfo p = queryData(part);
        if (p == null) {
            p = new PeopleInfo();
            p.setPart(part);
        }
        return p;
    }
}
