/*
 * Drives the call and push features through Robolectric after a CRM sign-in. CTI data is synced
 * from CTIActivity, and a ringing call is simulated with a phone-state broadcast. The floating
 * card that appears is found among the window manager's views. The card's text, the call record
 * kept by RecordService, and the activities started from the card or the record lists are then
 * checked. A second path sends the push SDK's message broadcast and checks the floating push
 * window; windows still open are closed through their close buttons after each test.
 */
package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.igexin.sdk.PushConsts;
import com.pelsazo.zzb.buildcustomer.BuildCustomerActivity;
import com.pelsazo.zzb.callrecord.CallRecordActivity;
import com.pelsazo.zzb.cti.CTIActivity;
import com.pelsazo.zzb.cti.RecordService;
import com.pelsazo.zzb.jike.JiKe_CollectDetailActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.FeaturesApi;

/** Issues 12, 20: the incoming-call card, the CTI sync, the call records and the push-message window. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Set in setUp to the current test's application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.pointAtStandIn();
        app = RuntimeEnvironment.getApplication();
        Host.signIn(app);
    }

    @After
    public void closeCards() {
        // Iterates over a copy, because a close click can remove that view from the window list
        // being walked.
        for (View v : new java.util.ArrayList<>(windows())) {
            View close = v.findViewById(R.id.floatCloseIB);
            if (close != null) close.performClick();
        }
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The window manager's shadow lists the views added as windows, which is how the floating
        // card is found.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private View card() {
        // The card is the window holding floatCompassTV; null means no card is showing.
        for (View v : windows()) if (v.findViewById(R.id.floatCompassTV) != null) return v;
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private CTIActivity sync() {
        CTIActivity a = Robolectric.buildActivity(CTIActivity.class).setup().get();
        a.findViewById(R.id.cti_sync).performClick();
        // The sync counts as done when the status text starts with the success prefix. A refusal
        // shows other text, so this wait would not be met.
        Host.waitFor("the CTI data", () -> text(a.getWindow().getDecorView(), R.id.cti_status).startsWith("来电数据已更新"));
        return a;
    }

    private void ring(String number) {
        Intent i = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        i.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        i.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        // The receiver reads the ringing state and the incoming number. Idling the main looper
        // afterwards runs the receiver before the caller looks for the card.
        app.sendBroadcast(i);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void syncedNumberRingingShowsTheCardWithSummaryAndLogsTheCall() {
        sync();
        ring("13800138000");
        View card = card();
        assertNotNull(card);
        assertEquals("远航贸易有限公司", text(card, R.id.floatCompassTV));
        assertEquals("张伟", text(card, R.id.floatPerponTV));
        // The summary arrives after the card shows, so it is waited for; the other fields are
        // checked at once.
        Host.waitFor("the summary", () -> "￥10100.50".equals(text(card, R.id.floatGnInfoTV)));
        assertEquals("电话沟通续约.2025-12-10", text(card, R.id.floatRecordInfoTV));
        // RecordService keeps a count per number as a string, so one ring gives "1".
        assertEquals("1", RecordService.selectRecrod(app, app.getSharedPreferences("UserInfo", 0), "13800138000").count);

        card.findViewById(R.id.floatBtn).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("imgurl").endsWith("/mx/run/#!/c=view&a=customer&id=11"));
    }

    @Test
    public void unknownNumberOrNoStateShowsNothing() {
        sync();
        ring("10086");
        Intent noState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // A phone-state broadcast without EXTRA_STATE must not show a card either.
        app.sendBroadcast(noState);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(card());
        // No record may exist for the unknown number, looked up here in its zero-prefixed form.
        assertNull(RecordService.selectRecrod(app, app.getSharedPreferences("UserInfo", 0), "00000010086"));
    }

    @Test
    public void recordsListShowsTheCallAndATapShowsTheCardAgain() {
        sync();
        ring("13800138000");
        // Closing the card first lets the tap on the record list be seen reopening it.
        card().findViewById(R.id.floatCloseIB).performClick();
        assertNull(card());

        // A second sync opens a fresh CTIActivity whose record list now holds the call.
        CTIActivity a = sync();
        ListView list = a.findViewById(R.id.cti_record_list);
        // populateItems lays out the rows, so getChildAt(0) returns the first record.
        shadowOf(list).populateItems();
        assertEquals("13800138000", text(list.getChildAt(0), R.id.float_record_number));
        assertEquals("1次", text(list.getChildAt(0), R.id.float_record_count));
        list.getChildAt(0).performClick();
        assertEquals("张伟", text(card(), R.id.floatPerponTV));

        CallRecordActivity records = Robolectric.buildActivity(CallRecordActivity.class).setup().get();
        ListView calls = records.findViewById(R.id.call_record_list);
        shadowOf(calls).populateItems();
        // The call record row shows contact and company separated by two spaces.
        assertEquals("张伟  远航贸易有限公司", text(calls.getChildAt(0), R.id.call_record_name));
    }

    @Test
    public void wrongAccountKeyIsRefusedBySync() {
        // A wrong account key in the UserInfo preferences makes the sync answer with the refusal
        // text.
        app.getSharedPreferences("UserInfo", 0).edit().putString("key", "wrong").commit();
        CTIActivity a = Robolectric.buildActivity(CTIActivity.class).setup().get();
        a.findViewById(R.id.cti_sync).performClick();
        Host.waitFor("the refusal", () -> "当前账号没有来电数据权限".equals(text(a.getWindow().getDecorView(), R.id.cti_status)));
    }

    @Test
    public void landlineOfANewCustomerRingsWithItsCard() {
        FeaturesApi.store().obj("_seq").remove("contact"); // the contact numbers as on a fresh server
        BuildCustomerActivity b = Robolectric.buildActivity(BuildCustomerActivity.class).setup().get();
        // Waits for the server's three customer types before filling in the form.
        Host.waitFor("the customer types", () -> ((Spinner) b.findViewById(R.id.bc_type)).getCount() == 3);
        ((EditText) b.findViewById(R.id.bc_name)).setText("东岭五金");
        ((EditText) b.findViewById(R.id.bc_tel)).setText("83321456");
        ((EditText) b.findViewById(R.id.bc_contact)).setText("刘洋");
        b.findViewById(R.id.bc_save).performClick();
        Host.waitFor("saved", b::isFinishing);
        // The sync runs after the save, so the new customer's landline is in the CTI data when it
        // rings.
        sync();
        ring("83321456");
        assertEquals("东岭五金", text(card(), R.id.floatCompassTV));
        assertEquals("刘洋", text(card(), R.id.floatPerponTV));
    }

    /** Getui hands the app one pushed message, as its push service does. */
    private void push(String url, String title) throws Exception {
        // The alert holds the title under key 1 and the button text under key 3, each as an m
        // field. The whole message is sent as UTF-8 bytes in the payload extra.
        String alert = new JSONObject().put("1", new JSONObject().put("m", title)).put("3", new JSONObject().put("m", "查看")).toString();
        String message = new JSONObject().put("ver", "v1").put("type", "1").put("url", url).put("alert", alert).toString();
        app.sendBroadcast(new Intent(PushConsts.ACTION).putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA)
                .putExtra("payload", message.getBytes("UTF-8")));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedMessagesShowInTheWindowAndOpenTheLeadOrThePage() throws Exception {
        push("c=view&a=bulletin&id=106", "新的公告");
        push("dtname=jk_collect&id=31", "新的集客线索");
        assertEquals(1, windows().size()); // the newer push replaces the window
        View w = windows().get(0);
        // The newer push shows in n_linearlayout and the earlier one in n_linearlayout1.
        assertNotNull(HomeScreenTest.findText(w.findViewById(R.id.n_linearlayout), "新的集客线索"));
        assertNotNull(HomeScreenTest.findText(w.findViewById(R.id.n_linearlayout1), "新的公告"));
        assertNotNull(HomeScreenTest.findText(w.findViewById(R.id.three), "查看"));
        // The three button acts on the newest message. Its url has dtname=jk_collect, so the lead
        // detail opens with id 31 taken from that url.
        w.findViewById(R.id.three).performClick();
        Intent lead = shadowOf(app).getNextStartedActivity();
        assertEquals(JiKe_CollectDetailActivity.class.getName(), lead.getComponent().getClassName());
        assertEquals("31", lead.getStringExtra("id"));
        w.findViewById(R.id.floatCloseIB).performClick();
        assertTrue(windows().isEmpty());
        // Closing the window also resets the stored message in the UserInfo preferences to an
        // empty JSON object.
        assertEquals("{}", app.getSharedPreferences("UserInfo", 0).getString("message", ""));

        // any other message opens its page through the signed-in web entry
        push("c=view&a=bulletin&id=106", "新的公告");
        // windows() ends with the window this push opened.
        windows().get(windows().size() - 1).findViewById(R.id.three).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // A url without dtname opens WebViewActivity through the auto.xt entry under the server
        // base.
        assertTrue(page.getStringExtra("imgurl").startsWith(standin.StandInServer.base() + "/mx/auto.xt?p="));
    }
}
