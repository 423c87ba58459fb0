/*
 * Robolectric tests of the JiKe screens, the notices list and a colleague's feed, each against the
 * StandInServer with a session from setUp. Tests build an activity, wait through Host.waitFor for
 * its XRecyclerView to fill, then drive paging, pull-to-refresh and row clicks. They check either
 * what the server stores (FeaturesApi, CrmApi) now hold or the Intent a click starts. Tests that
 * change a stored row put its old title back afterwards so other tests see the same data. The
 * helpers assume the adapter wraps the rows in one refresh header and one load-more footer.
 */
package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;
import com.pelsazo.zzb.jike.JiKeActivity;
import com.pelsazo.zzb.jike.JiKe_CollectDetailActivity;
import com.pelsazo.zzb.jike.JiKe_Collect_SharelActivity;
import com.pelsazo.zzb.jike.JiKe_collect_Stutas0ctivity;
import com.pelsazo.zzb.notification.NotificationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.CrmApi;
import standin.FeaturesApi;

/** Issue 11: JiKe pages and leads, the notices list and a colleague's feed. */
@RunWith(RobolectricTestRunner.class)
public class JiKeNoticesTest {
    /**
     * Set in setUp and read again by the notices test for the paging offset saved in preferences.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.pointAtStandIn();
        app = RuntimeEnvironment.getApplication();
        Host.signIn(app);
        // the colleagues' names, as the home screen fetches them
        boolean[] done = {false};
        // getUserData reports completion by a message to this Handler; the lambda only sets the
        // flag, and the message is handled only while waitFor runs the main looper.
        doWelcome.doWelcome(app).getUserData(new android.os.Handler(android.os.Looper.getMainLooper(), m -> done[0] = true), 0);
        Host.waitFor("the colleagues", () -> done[0]);
    }

    /** Items of the list, without the refresh header and load-more footer. */
    private static int items(XRecyclerView list) {
        RecyclerView.Adapter a = list.getAdapter();
        // A null adapter counts as no rows; otherwise header and footer are subtracted, e.g. 12
        // adapter items mean 10 rows.
        return a == null ? 0 : a.getItemCount() - 2;
    }

    /** Scrolls the list to its end. */
    private static void scrollToEnd(XRecyclerView list) {
        // Targets the last adapter position, the footer; the paging tests rely on reaching it to
        // ask for the next page. It needs an adapter already set.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    private static android.view.View firstRow(XRecyclerView list) {
        // Scrolls to the top and idles so that position 1, the first row after the header, has a
        // bound view holder; if not laid out, findViewHolderForAdapterPosition returns null and
        // itemView throws.
        list.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    @Test
    public void sharedPagesLoadAndPageToTheEnd() {
        JiKeActivity hub = Robolectric.buildActivity(JiKeActivity.class).setup().get();
        hub.findViewById(R.id.jike_sharel).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(JiKe_Collect_SharelActivity.class, next).setup().get();
        XRecyclerView list = a.findViewById(R.id.jk_collect_sharel_xrecyclerview);
        // Page 1 shows all but two of the "jk_sharel" entries and page 2 the full count, so the
        // data holds exactly two entries beyond one page.
        Host.waitFor("page 1", () -> items(list) == FeaturesApi.store().list("jk_sharel").length() - 2);
        scrollToEnd(list);
        Host.waitFor("page 2", () -> items(list) == FeaturesApi.store().list("jk_sharel").length());
        scrollToEnd(list);
        Host.waitFor("the end", () -> {
            // Scrolling again inside the condition follows rows added since the last scroll, so
            // the footer text this looks for comes into view.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return HomeScreenTest.findText(list, "没有更多了") != null;
        });

        firstRow(list).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p1", page.getStringExtra("page_id"));
    }

    @Test
    public void unreachableServerStopsTheSharedAndLeadListsSpinners() {
        // Points the app at a local address the test expects to be unreachable; the finally
        // re-runs pointAtStandIn so later tests get the server's properties back.
        System.setProperty("zzb.URL", "http://127.0.0.1:9");
        try {
            Activity s = Robolectric.buildActivity(JiKe_Collect_SharelActivity.class).setup().get();
            Activity c = Robolectric.buildActivity(JiKe_collect_Stutas0ctivity.class).setup().get();
            SwipeRefreshLayout ss = s.findViewById(R.id.jk_collect_sharel_swipeRefreshLayout);
            SwipeRefreshLayout cs = c.findViewById(R.id.jk_collect_status0_swipeRefreshLayout);
            // the first refresh starts after 100 ms, before the first check
            Host.waitFor("the spinners to stop", () -> !ss.isRefreshing() && !cs.isRefreshing());
        } finally {
            Host.pointAtStandIn();
        }
    }

    @Test
    public void leadListShowsTheUnhandledAndTheDetailMarksOneHandled() {
        Activity a = Robolectric.buildActivity(JiKe_collect_Stutas0ctivity.class).setup().get();
        XRecyclerView list = a.findViewById(R.id.jk_collect_status0_xrecyclerview);
        Host.waitFor("the leads", () -> items(list) > 0);
        assertNotNull(HomeScreenTest.findText(list, "未处理"));
        firstRow(list).performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(JiKe_CollectDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity d = Robolectric.buildActivity(JiKe_CollectDetailActivity.class, detail).setup().get();
        TextView status = d.findViewById(R.id.jk_detail_status);
        // The detail loads asynchronously; the status text only holds the unhandled value once the
        // lead has arrived.
        Host.waitFor("the lead", () -> "未处理".equals(status.getText().toString()));
        assertEquals("王丽", ((TextView) d.findViewById(R.id.jk_detail_name)).getText().toString());
        d.findViewById(R.id.jk_detail_act).performClick();
        Host.waitFor("handled", () -> "已处理".equals(status.getText().toString()));
        // Checks the server side as well: the jk_collect row with the intent's id now has the
        // handled status, and the action button is left disabled.
        assertEquals("已处理", FeaturesApi.store().find("jk_collect", "id", detail.getStringExtra("id")).optString("status"));
        assertTrue(!d.findViewById(R.id.jk_detail_act).isEnabled());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void noticesRefreshLoadMoreAndOpenTheirPage() throws Exception {
        Activity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        XRecyclerView list = a.findViewById(R.id.notification_xrecyclerview);
        Host.waitFor("the notices", () -> items(list) > 0);
        int first = items(list);
        assertNotNull(HomeScreenTest.findText(list, "通知 年会安排"));
        // put changes the stored row in place and returns it, so row keeps a handle for putting
        // the old title back after the refresh.
        JSONObject row = CrmApi.store().find("feed", "bt", "通知 年会安排").put("bt", "通知 年会改期");
        HomeScreenTest.atRest(list);
        // Dragging down half the list height is the pull-to-refresh gesture; the changed title
        // appearing proves the list was reloaded from the server.
        HomeScreenTest.drag(list, list.getHeight() / 2);
        Host.waitFor("the notices refreshed by the drag", () -> HomeScreenTest.findText(list, "通知 年会改期") != null);
        row.put("bt", "通知 年会安排");
        scrollToEnd(list);
        // the next page starts where the first ended: nothing more here
        Host.waitFor("the next page", () -> ("" + first).equals(app.getSharedPreferences("UserInfo", 0).getString("tzdata_st", "")));
        // Idling once more lets any late page result land before the row count is compared with
        // the first page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(first, items(list));

        firstRow(list).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertTrue(page.getStringExtra("imgurl").endsWith("/mx/run/#!/c=view&a=bulletin&id=106"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colleagueFeedShowsHeaderAndRowsAndRefreshesByDrag() throws Exception {
        // The "02" part selects whose feed opens; the header title and the rows come from that
        // part, and a row belonging to another user must be absent.
        Intent i = new Intent(app, DynamicUserActivity.class).putExtra("part", "02");
        Activity a = Robolectric.buildActivity(DynamicUserActivity.class, i).setup().get();
        XRecyclerView list = a.findViewById(R.id.dynamic_user_xrecyclerview);
        Host.waitFor("the feed", () -> items(list) > 0);
        assertEquals("李强", ((CollapsingToolbarLayout) a.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertNotNull(HomeScreenTest.findText(list, "新增客户 星河物流"));
        assertEquals(null, HomeScreenTest.findText(list, "拜访 远航贸易"));
        JSONObject row = CrmApi.store().find("feed", "bt", "新增客户 星河物流").put("bt", "新增客户 星河物流 二次");
        HomeScreenTest.atRest(list);
        HomeScreenTest.drag(list, list.getHeight() / 2);
        Host.waitFor("the feed refreshed by the drag", () -> HomeScreenTest.findText(list, "新增客户 星河物流 二次") != null);
        // Restores the stored title so other tests find the original row.
        row.put("bt", "新增客户 星河物流");
    }
}
