/*
 * Configures the Robolectric environment and the app so tests and the start example run against a
 * local StandInServer, and gives them the steps to use in order. pointAtStandIn comes first, so
 * every URL property and host table names the server's base address. allowAtStart comes before a
 * launcher is built. signIn runs after pointing and posts to the address BaseUtils gives for
 * "URL". waitFor drives the main looper while asynchronous work finishes. The state they touch is
 * JVM-wide: system properties, the static HostConfig.hosts map and the TeaminHttp singleton, so
 * each call overwrites what an earlier test set.
 */
package com.pelsazo.zzb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.belnetia.teamin.model.TeaminHttp;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.MD;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;

import cn.calbetor.ctrl.http.HostConfig;
import standin.Data;
import standin.StandInServer;
import standin.TeaminApi;

/** What the tests and the start example do as the app's host: the stand-in server and a session. */
public final class Host {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Host() {
    }

    /**
     * Does the phone's part: its external storage is mounted and, with real graphics, its frames are drawn
     * (so view animations, such as the pull-to-refresh spinner's, run and end). Starts the stand-in server
     * and points the app's settings at it, the card service's hosts and partner key included (the
     * stand-in's card account).
     */
    public static String pointAtStandIn() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Real draw traversals are switched on only when real graphics are already in use, as in
        // tests under NATIVE graphics mode; otherwise the setting is left as it is.
        if (ShadowView.useRealGraphics()) ShadowView.setUseRealDrawTraversals(true);
        StandInServer s = StandInServer.start();
        String base = StandInServer.base();
        System.setProperty("zzb.URL", base);
        System.setProperty("zzb.updates", base);
        // Only keys 0, 1 and 3 are replaced, each with a path under the server's base; any other
        // entry of HostConfig.hosts keeps its value.
        HostConfig.hosts.put(0, base + "/ocr/sdk/index.php");
        HostConfig.hosts.put(1, base + "/ocr/upload/index.php");
        HostConfig.hosts.put(3, base + "/ocr/show/index.php");
        // The first account in the "cards" data supplies key and secret; on an empty list
        // optJSONObject returns null and the optString calls below throw NullPointerException.
        JSONObject card = Data.of("cards").list("accounts").optJSONObject(0);
        System.setProperty("zzb.ocrpkey", card.optString("pkey"));
        System.setProperty("zzb.ocrsecret", card.optString("secretKey"));
        // TeaminHttp takes host and port from the server just started, and its second port from
        // TeaminApi.httpsPort.
        TeaminHttp.INSTANCE.setHttpServer(s.host());
        TeaminHttp.INSTANCE.setHttpPort(s.port());
        TeaminHttp.INSTANCE.setHttpPort2(TeaminApi.httpsPort());
        TeaminHttp.setZZBhost(base);
        return base;
    }

    /** The user's yes to what the launcher asks at its start: its permissions and drawing over other apps. */
    public static void allowAtStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Runs the main looper (and its clock) until cond holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // The deadline is wall-clock, 15000 ms. Each pass advances the looper's clock by 100 ms,
        // checks cond, then sleeps 20 ms so other threads get real time to post results. A
        // condition that already holds still costs one 100 ms idle.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Throws an AssertionError naming what was awaited, so a timeout fails the calling test.
        fail("timed out waiting for " + what);
    }

    /** Signs alice of acme in at the stand-in and stores the session as the login screen does. */
    public static JSONObject signIn(Context ctx) throws Exception {
        // The pass value is getMD5Str of the appkey property followed by getMD5Str of the plain
        // password, matching what the server expects for this user.
        String pass = MD.getMD5Str(BaseUtils.getLocalProperty("appkey", ctx) + MD.getMD5Str("secret1"));
        // Every getString below throws JSONException if the reply lacks that field. All of them
        // run before commit, so a bad reply stores nothing.
        JSONObject r = new JSONObject(HttpUtil.httpPost(BaseUtils.getLocalProperty("URL", ctx) + "/inf2/api.xt",
                "cmd=DSFLOGIN&logintype=0&user=alice&cominput=acme&pass=" + pass));
        // commit() writes synchronously, so activities built right after signIn read the new
        // session.
        ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putBoolean("isnewlogin", true)
                .putString("sid", r.getString("sid")).putString("ssn", r.getString("ssn")).putString("ccn", r.getString("ccn"))
                .putString("part", r.getString("part")).putString("com", r.getString("com")).putString("key", r.getString("key"))
                .putString("username", r.getString("username")).putString("comname", r.getString("comname"))
                .putInt("type", r.getInt("type")).putBoolean("guide_notification", false).putBoolean("guide_tx", false).commit();
        return r;
    }
}
