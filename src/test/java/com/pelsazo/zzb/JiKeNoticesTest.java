package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;
import com.pelsazo.zzb.jike.JiKeActivity;
import com.pelsazo.zzb.jike.JiKe_CollectDetailActivity;
import com.pelsazo.zzb.jike.JiKe_Collect_SharelActivity;
import com.pelsazo.zzb.jike.JiKe_collect_Stutas0ctivity;
import com.pelsazo.zzb.notification.NotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.FeaturesApi;

/** Issue 11: JiKe pages and leads, the notices list and a colleague's feed. */
@RunWith(RobolectricTestRunner.class)
public class JiKeNoticesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.pointAtStandIn();
        app = RuntimeEnvironment.getApplication();
        Host.signIn(app);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the colleagues' names, as the home screen fetches them
        doWelcome.doWelcome(app).getUserData(new android.os.Handler(android.os.Looper.getMainLooper()), 0);
        Host.waitFor("the colleagues", () -> doWelcome.doWelcome(app).queryData("02") != null);
    }

    /** Items of the list, without the refresh header and load-more footer. */
    private static int items(XRecyclerView list) {
        RecyclerView.Adapter a = list.getAdapter();
        return a == null ? 0 : a.getItemCount() - 2;
    }

    /** Scrolls to the end and lets the list come to rest, as a finger does. */
    private static void scrollToEnd(XRecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void sharedPagesLoadAndPageToTheEnd() {
        JiKeActivity hub = Robolectric.buildActivity(JiKeActivity.class).setup().get();
        hub.findViewById(R.id.jike_sharel).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(JiKe_Collect_SharelActivity.class, next).setup().get();
        XRecyclerView list = a.findViewById(R.id.jk_collect_sharel_xrecyclerview);
        Host.waitFor("page 1", () -> items(list) == FeaturesApi.store().list("jk_sharel").length() - 2);
        scrollToEnd(list);
        Host.waitFor("page 2", () -> items(list) == FeaturesApi.store().list("jk_sharel").length());
        scrollToEnd(list);
        Host.waitFor("the end", () -> HomeScreenTest.findText(list, "没有更多了") != null);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("p1", page.getStringExtra("page_id"));
    }

    @Test
    public void leadListShowsTheUnhandledAndTheDetailMarksOneHandled() {
        Activity a = Robolectric.buildActivity(JiKe_collect_Stutas0ctivity.class).setup().get();
        XRecyclerView list = a.findViewById(R.id.jk_collect_status0_xrecyclerview);
        Host.waitFor("the leads", () -> items(list) > 0);
        assertNotNull(HomeScreenTest.findText(list, "未处理"));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(JiKe_CollectDetailActivity.class.getName(), detail.getComponent().getClassName());

        Activity d = Robolectric.buildActivity(JiKe_CollectDetailActivity.class, detail).setup().get();
        TextView status = d.findViewById(R.id.jk_detail_status);
        Host.waitFor("the lead", () -> "未处理".equals(status.getText().toString()));
        assertEquals("王丽", ((TextView) d.findViewById(R.id.jk_detail_name)).getText().toString());
        d.findViewById(R.id.jk_detail_act).performClick();
        Host.waitFor("handled", () -> "已处理".equals(status.getText().toString()));
        assertEquals("已处理", FeaturesApi.store().find("jk_collect", "id", detail.getStringExtra("id")).optString("status"));
        assertTrue(!d.findViewById(R.id.jk_detail_act).isEnabled());
    }

    @Test
    public void noticesRefreshLoadMoreAndOpenTheirPage() {
        Activity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        XRecyclerView list = a.findViewById(R.id.notification_xrecyclerview);
        Host.waitFor("the notices", () -> items(list) > 0);
        int first = items(list);
        assertNotNull(HomeScreenTest.findText(list, "通知 年会安排"));
        scrollToEnd(list);
        Host.waitFor("load more done", () -> HomeScreenTest.findText(list, "正在加载...") == null
                || !HomeScreenTest.findText(list, "正在加载...").isShown());
        assertEquals(first, items(list));

        HomeScreenTest.findText(list, "通知 年会安排").performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertTrue(page.getStringExtra("imgurl").endsWith("/mx/run/#!/c=view&a=bulletin&id=106"));
    }

    @Test
    public void colleagueFeedShowsHeaderAndRows() {
        Intent i = new Intent(app, DynamicUserActivity.class).putExtra("part", "02");
        Activity a = Robolectric.buildActivity(DynamicUserActivity.class, i).setup().get();
        XRecyclerView list = a.findViewById(R.id.dynamic_user_xrecyclerview);
        Host.waitFor("the feed", () -> items(list) > 0);
        assertEquals("李强", ((CollapsingToolbarLayout) a.findViewById(R.id.toolbar_layout)).getTitle().toString());
        assertNotNull(HomeScreenTest.findText(list, "新增客户 星河物流"));
        assertEquals(null, HomeScreenTest.findText(list, "拜访 远航贸易"));
    }
}
