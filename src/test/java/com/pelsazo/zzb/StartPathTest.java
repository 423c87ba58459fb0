/*
 * Tests the way from the launcher WelComeActivity through permission asks, version check and login
 * to ZZBActivity, against the StandInServer. Robolectric starts nothing itself, so the tests take
 * the next started Intent from a shadow. They then either build that activity or pass a result
 * back with receiveResult, playing the part of the user and the system. setUp points the app at
 * the server and keeps the UserInfo preferences that login writes. tearDown sets the version row's
 * verName back to "1.0", so the update test's change does not reach other tests.
 */
package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;

import com.belnetia.base.contentprovider.BaseContentProvider;
import com.pelsazo.zzb.firstpage.ZZBActivity;
import com.pelsazo.zzb.login.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import standin.CrmApi;

/** Issue 5: launcher, version check, login and the way to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
    /**
     * The session store the login fills; tests read it to see what was saved.
     */
    private SharedPreferences sp;

    @Before
    public void setUp() {
        Host.pointAtStandIn();
        sp = RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() throws Exception {
        CrmApi.store().obj("version").put("verName", "1.0");
    }

    private Intent nextStarted(Activity a) {
        // peek leaves the intent queued, so waits can poll it and a later getNextStartedActivity
        // still finds it.
        return shadowOf(a).peekNextStartedActivity();
    }

    private static String started(Intent i) {
        // A null intent or one without a component gives "", so comparing it with a class name
        // fails the wait instead of throwing.
        return i == null || i.getComponent() == null ? "" : i.getComponent().getClassName();
    }

    /** The launcher, started by the user who allows what it asks. */
    private static WelComeActivity welcome() {
        Host.allowAtStart();
        return Robolectric.buildActivity(WelComeActivity.class).setup().get();
    }

    /** Answers the permission screen the launcher opened, as the user does; gives the names asked. */
    private static List<String> answer(WelComeActivity w, int result) {
        // Needs a pending permission request; if the launcher started none, ask is null and this
        // throws.
        Intent ask = shadowOf(w).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Grants in the shadow only when answering yes, so later checkSelfPermission calls agree
        // with the results sent back.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(w.getApplication()).grantPermissions(names);
        shadowOf(w).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return Arrays.asList(names);
    }

    @Test
    public void firstStartAsksForStorageThenOpensLogin() {
        ShadowSettings.setCanDrawOverlays(true);
        WelComeActivity w = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // The asks come one group at a time, READ_SMS alone, then READ_PHONE_STATE alone, then a
        // group with WRITE_EXTERNAL_STORAGE, each after the previous answer.
        assertEquals(Arrays.asList(Manifest.permission.READ_SMS), answer(w, PackageManager.PERMISSION_GRANTED));
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), answer(w, PackageManager.PERMISSION_GRANTED));
        assertTrue(answer(w, PackageManager.PERMISSION_GRANTED).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        Host.waitFor("login screen", () -> started(nextStarted(w)).equals(LoginActivity.class.getName()));
    }

    @Test
    public void refusedPermissionIsNotAskedAgain() {
        WelComeActivity w = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        // A single refusal still lets the launcher go on to the login screen.
        answer(w, PackageManager.PERMISSION_DENIED);
        Host.waitFor("login screen", () -> started(nextStarted(w)).equals(LoginActivity.class.getName()));
    }

    @Test
    public void loginClosedWithoutSigningInOpensNoHome() {
        WelComeActivity w = welcome();
        Host.waitFor("login screen", () -> started(nextStarted(w)).equals(LoginActivity.class.getName()));
        Intent toLogin = shadowOf(w).getNextStartedActivity();
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        // The login is closed without signing in and its result passed back; two seconds of looper
        // time let delayed steps run before checking that no home screen started and the launcher
        // is finishing.
        a.finish();
        shadowOf(w).receiveResult(toLogin, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted(w));
        assertTrue(w.isFinishing());
    }

    @Test
    public void closedLoginScreenNoLongerListensForTheLoginSms() {
        // Runs the login through its whole lifecycle; afterwards no receiver for SMS_RECEIVED may
        // remain registered.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)).isEmpty());
    }

    @Test
    public void launcherWithoutSavedLoginOpensLogin() {
        WelComeActivity w = welcome();
        Host.waitFor("login screen", () -> started(nextStarted(w)).equals(LoginActivity.class.getName()));
    }

    private LoginActivity typeLogin(String user, String com, String pass) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.username)).setText(user);
        ((EditText) a.findViewById(R.id.company)).setText(com);
        ((EditText) a.findViewById(R.id.password)).setText(pass);
        return a;
    }

    @Test
    public void loginSavesSessionAndReturnsToOpenHome() {
        WelComeActivity w = welcome();
        Host.waitFor("login screen", () -> started(nextStarted(w)).equals(LoginActivity.class.getName()));
        Intent toLogin = shadowOf(w).getNextStartedActivity();
        // User and company typed in a different case from the server's data still sign in.
        LoginActivity a = typeLogin("Alice", "ACME", "secret1");
        a.findViewById(R.id.login).performClick();
        Host.waitFor("login to finish", a::isFinishing);
        assertTrue(sp.getBoolean("isnewlogin", false));
        assertEquals("01", sp.getString("part", ""));
        assertEquals("王丽", sp.getString("username", ""));
        assertFalse(sp.getString("sid", "").isEmpty());
        // The login returns RESULT_CANCELED (0), and the launcher, handed 0 with no data, still
        // opens home. It decides from the saved session, not from the result code.
        assertEquals(0, shadowOf(a).getResultCode());

        shadowOf(w).receiveResult(toLogin, 0, null);
        Host.waitFor("home screen", () -> started(shadowOf(w).getNextStartedActivity()).equals(ZZBActivity.class.getName()));

        // a card taken now is still there at the next start
        ContentValues card = new ContentValues();
        // A card row written through the provider before the next start; a new launcher then goes
        // straight to home from the saved session, and the query shows the row survived that
        // start.
        card.put("carduuid", "card-after-login");
        a.getContentResolver().insert(BaseContentProvider.BUSINESSCARD_URI, card);
        WelComeActivity again = welcome();
        Host.waitFor("home screen", () -> started(shadowOf(again).getNextStartedActivity()).equals(ZZBActivity.class.getName()));
        try (Cursor c = a.getContentResolver().query(BaseContentProvider.BUSINESSCARD_URI, null, "carduuid=?",
                new String[]{"card-after-login"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        LoginActivity a = typeLogin("alice", "acme", "wrong");
        a.findViewById(R.id.login).performClick();
        // The toast text is the message from the server's reply, shown as is.
        Host.waitFor("error toast", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(sp.getBoolean("isnewlogin", false));
    }

    @Test
    public void loginButtonDisabledWhileAFieldIsEmpty() {
        // The button tracks the fields as they change: enabled only while all three are non-empty.
        LoginActivity a = typeLogin("alice", "acme", "");
        Button login = a.findViewById(R.id.login);
        assertFalse(login.isEnabled());
        ((EditText) a.findViewById(R.id.password)).setText("x");
        assertTrue(login.isEnabled());
        ((EditText) a.findViewById(R.id.company)).setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void weChatLoginSignsInTheLinkedAccount() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Signs in with no fields typed; the session saved belongs to the account the server
        // links, a different part from the password login.
        a.findViewById(R.id.login_wx).performClick();
        Host.waitFor("login to finish", a::isFinishing);
        assertEquals("04", sp.getString("part", ""));
        assertEquals("张三", sp.getString("username", ""));
        assertTrue(sp.getBoolean("isnewlogin", false));
    }

    /** A GSM SMS-DELIVER PDU with a UCS-2 body. */
    private static byte[] pdu(String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // UTF-16BE gives UCS-2 bytes for characters in the Basic Multilingual Plane. write(int)
        // keeps only the low 8 bits of the length, so the body must stay under 256 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        o.write(0x00);                                  // no SMSC
        o.write(0x04);                                  // SMS-DELIVER
        o.write(0x04); o.write(0x81); o.write(0x01); o.write(0x10); // sender "0110"
        o.write(0x00); o.write(0x08);                   // PID, UCS-2
        for (int i = 0; i < 7; i++) o.write(0x11);      // time stamp
        o.write(body.length);
        o.write(body, 0, body.length);
        return o.toByteArray();
    }

    @Test
    public void loginSmsFillsTheFormAndSignsIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The pdus and format extras are the ones the platform's SMS broadcast carries; the body
        // holds user, company and password after their labels.
        sms.putExtra("pdus", new Object[]{pdu("您的账号 用户名:alice 公司:acme 密码:secret1。")});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        Host.waitFor("the form filled", () -> "alice".equals(((EditText) a.findViewById(R.id.username)).getText().toString()));
        assertEquals("acme", ((EditText) a.findViewById(R.id.company)).getText().toString());
        Host.waitFor("login to finish", a::isFinishing);
    }

    @Test
    public void autoLoginAtStartRefreshesTheSession() throws Exception {
        // A stored session makes the launcher sign in again at start and save a new sid, so the
        // wait ends when sid changes.
        JSONObject first = Host.signIn(RuntimeEnvironment.getApplication());
        welcome();
        Host.waitFor("a new session", () -> !sp.getString("sid", "").equals(first.optString("sid")));
        assertEquals("k01-acme", sp.getString("key", ""));
        assertTrue(sp.getBoolean("isnewlogin", false));
    }

    @Test
    public void newerVersionOffersUpdateDownloadsAndInstalls() throws Exception {
        // Lifts the server's version above the app's so the launcher offers an update; tearDown
        // lowers it again.
        CrmApi.store().obj("version").put("verName", "9.9");
        WelComeActivity w = welcome();
        Host.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor("install intent", () -> {
            // The install intent is started through the application, so it is read from the
            // application's shadow, not the activity's.
            Intent i = shadowOf(w.getApplication()).peekNextStartedActivity();
            return i != null && "application/vnd.android.package-archive".equals(i.getType());
        });
        Intent install = shadowOf(w.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("zzbplus.apk"));
        // the installer reads the apk through the app's provider, as Android 7 and later ask
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading one byte proves the provider serves the downloaded file and that the file is not
        // empty, since read returns -1 at once on an empty stream.
        try (InputStream apk = w.getContentResolver().openInputStream(install.getData())) {
            assertTrue(apk.read() >= 0);
        }
    }
}
