/*
 * Exercises the home screen ZZBActivity and the screens it opens: dashboard figures, the activity
 * feed list, quick popups, the drawer menu, avatar upload, logout, guides and search. setUp points
 * at the server (keeping its base URL for the expected links), signs in, and builds the menu data
 * with doZZB before any test creates the home screen. home() returns only after a known feed row
 * is shown. Started intents are read from the application's shadow through next(), which removes
 * one intent per call. Tests that change shared store rows (feed titles, jike, notify, account
 * pictures) put them back at the end, because later tests read the same rows.
 */
package com.pelsazo.zzb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnetia.teamin.actvity.GroupActivity;
import com.belnetia.teamin.model.LoginInit;
import com.belnetia.teamin.model.cfg;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.buildcustomer.BuildCustomerActivity;
import com.pelsazo.zzb.kuaisuqiyong.ContactsActivity;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;
import com.pelsazo.zzb.firstpage.InfoActivity;
import com.pelsazo.zzb.firstpage.QGNActivity;
import com.pelsazo.zzb.firstpage.ZZBActivity;
import com.pelsazo.zzb.firstpage.doZZB;
import com.pelsazo.zzb.jike.JiKeActivity;
import com.pelsazo.zzb.login.LoginActivity;
import com.pelsazo.zzb.photopicker.PhotoPickerActivity;
import com.pelsazo.zzb.search.SearchActivity;
import com.pelsazo.zzb.util.BaseUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CrmApi;
import standin.Data;

/** Issue 6: the home screen's jobs, driven from the home screen or the screen itself. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;
    /**
     * Server base URL returned by Host.pointAtStandIn; every expected web page link starts with
     * it.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        base = Host.pointAtStandIn();
        app = RuntimeEnvironment.getApplication();
        Host.signIn(app);
        // The drawer's menu groups come from this data, so it must exist before ZZBActivity is
        // built.
        doZZB.doZZB(app).initMenudata();
    }

    /**
     * Builds and starts the home screen and waits until a feed row titled with the known visit
     * appears anywhere in the window, so each test begins with the list loaded.
     */
    private ZZBActivity home() {
        ZZBActivity a = Robolectric.buildActivity(ZZBActivity.class).setup().get();
        Host.waitFor("the activity list", () -> findText(a.getWindow().getDecorView(), "拜访 远航贸易") != null);
        return a;
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null. Because the match is exact, a row retitled with a suffix is not found under the old
     * title.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A finger's drag over list by dy pixels (down when dy > 0), from a quarter of its height, in small steps. */
    static void drag(View list, int dy) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        // Starts at the list's horizontal centre, a quarter of the way down, in window
        // coordinates. For example, a list 800 px high at window y 100 with dy 400 starts at y 300
        // and ends at y 700.
        float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        View root = list.getRootView();
        // Events go to the root view, so parents such as the SwipeRefreshLayout get a chance to
        // intercept the gesture as they would for a finger.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each adding a tenth of dy; the up event at 220 ms lands at
            // the full distance.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Waits until the list's SwipeRefreshLayout has stopped refreshing, as a finger would. */
    static void atRest(View list) {
        // The list's direct parent must be a SwipeRefreshLayout, or the cast fails.
        Host.waitFor("the list at rest", () -> !((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    private Intent next() {
        // Reads from the application's shadow, so it sees activities started by any activity,
        // popup or dialog. It returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsTheServerFigures() throws Exception {
        // A jike row dated today makes the dashboard's jk figure read 1; the row is removed at the
        // end so other tests see the usual count.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        CrmApi.store().add("jike", new JSONObject().put("id", 9).put("title", "今日线索").put("date", today));
        ZZBActivity a = home();
        // The expected figures come from deskdata_info, which the home screen saves in preferences
        // from the server reply.
        JSONObject info = new JSONObject(app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("deskdata_info", "{}"));
        Host.waitFor("the figures", () -> text(a, R.id.kh).equals(info.optString("kh")) && "1".equals(text(a, R.id.jk)));
        // getCnStr turns a raw figure into a number with a unit, which the screen splits across
        // two views, so the two texts are joined before comparing.
        assertEquals(BaseUtils.getCnStr(info.getString("hk")), text(a, R.id.hk) + text(a, R.id.hk_dw));
        assertEquals(BaseUtils.getCnStr(info.getString("qy")), text(a, R.id.qy) + text(a, R.id.qy_dw));
        CrmApi.store().remove("jike", "id", 9);
    }

    @Test
    public void tappingAnActivityRowOpensItsPage() {
        ZZBActivity a = home();
        // The clickable row is two levels above the TextView holding its title.
        View row = (View) findText(a.getWindow().getDecorView(), "拜访 远航贸易").getParent().getParent();
        row.performClick();
        Intent i = next();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        // The page link is passed as the "imgurl" extra: the base URL plus the row's view path
        // with id 100.
        assertEquals(base + "/mx/run/#!/c=view&a=action&id=100", i.getStringExtra("imgurl"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listRefreshesByDragOrTitleTapAndLoadsMoreAtItsEnd() throws Exception {
        ZZBActivity a = home();
        XRecyclerView list = a.findViewById(R.id.xrecyclerview);
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        // Changes the title of feed row 0 in the store, so a refresh is proven by the new title
        // showing up; the last line puts the original title back.
        JSONObject row = CrmApi.store().list("feed").getJSONObject(0);
        row.put("bt", "拜访 远航贸易 二次");
        // The drag starts only once any refresh in progress has stopped, since a drag during a
        // refresh would prove nothing.
        atRest(list);
        drag(list, list.getHeight() / 2);
        Host.waitFor("the list refreshed by the drag", () -> findText(list, "拜访 远航贸易 二次") != null);

        // Scrolling to the last loaded item has to trigger a load-more, which raises the adapter
        // count above this page's size.
        int page = list.getAdapter().getItemCount();
        list.smoothScrollToPosition(page - 1);
        Host.waitFor("the next page", () -> list.getAdapter().getItemCount() > page);
        row.put("bt", "拜访 远航贸易 三次");
        a.findViewById(R.id.toolbar_title).performClick();
        Host.waitFor("the list refreshed by the title", () -> findText(list, "拜访 远航贸易 三次") != null);
        // Tapping the title refreshes the list and also scrolls it back, leaving position 0 or 1
        // first on screen.
        assertTrue(lm.findFirstVisibleItemPosition() <= 1);
        row.put("bt", "拜访 远航贸易");
    }

    @Test
    public void quickPopupsAndBottomBarOpenTheirScreens() {
        ZZBActivity a = home();
        a.findViewById(R.id.viewQuick).performClick();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        assertTrue(p.isShowing());
        p.getContentView().findViewById(R.id.popup_kehu).performClick();
        // Choosing an entry in the quick popup closes the popup before the new screen starts.
        assertFalse(p.isShowing());
        assertEquals(BuildCustomerActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.activity_zzb_ksqy).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ksqy_contact).performClick();
        assertEquals(ContactsActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.viewTeamin).performClick();
        assertEquals(GroupActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.viewSYK).performClick();
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("需下载\"三一客plus\"版才可使用", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks queued on the main looper, so the download intent started by the dialog's
        // button is recorded before next() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.download.example/toc/tocplus.apk", next().getDataString());
    }

    @Test
    public void unreadTeamMessagesShowTheRedDot() throws Exception {
        // LoginInit.init fills cfg's user data from the sign-in result, which supplies the uid for
        // the notice.
        LoginInit.init(Host.signIn(app), app);
        // A notify row for the current uid with unread 1 should make the red dot visible; it is
        // removed afterwards.
        JSONObject notice = new JSONObject().put("_id", "n-red-dot").put("uid", cfg.getUserDat().getUid()).put("unread", 1);
        Data.of("teamin").add("notify", notice);
        ZZBActivity a = home();
        Host.waitFor("the red dot", () -> a.findViewById(R.id.new_red_dot).getVisibility() == View.VISIBLE);
        Data.of("teamin").remove("notify", "_id", "n-red-dot");
    }

    @Test
    public void paymentFigureOpensItsList() {
        ZZBActivity a = home();
        a.findViewById(R.id.huikuan).performClick();
        Intent i = next();
        assertEquals("回款", i.getStringExtra("title"));
        // The payment figure's intent is replayed into InfoActivity, which loads three payment
        // rows from the server.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, i).setup().get();
        RecyclerView list = info.findViewById(R.id.info_list);
        Host.waitFor("the payments", () -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        ZZBActivity a = home();
        ExpandableListView menu = a.findViewById(R.id.zzb_expandablelistview);
        assertEquals("客户", menu.getExpandableListAdapter().getGroup(2));
        menu.expandGroup(2);
        // With groups 0 and 1 collapsed and group 2 expanded, flat position 3 is the first child
        // of group 2 (positions 0, 1, 2 are the groups). That child opens the customer list page.
        menu.performItemClick(null, 3, 0);
        Intent i = next();
        assertEquals(base + "/mx/run/#!/c=list&a=customer", i.getStringExtra("imgurl"));
        assertEquals("客户列表", i.getStringExtra("title"));
        a.findViewById(R.id.activity_zzb_set).performClick();
        assertEquals(SetActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.activity_zzb_qgn).performClick();
        assertEquals(QGNActivity.class.getName(), next().getComponent().getClassName());
        a.findViewById(R.id.viewJK).performClick();
        assertEquals(JiKeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void allFunctionsEntryShowsItsWebPage() {
        QGNActivity q = Robolectric.buildActivity(QGNActivity.class).setup().get();
        q.findViewById(R.id.khlb).performClick();
        Intent i = next();
        WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView web = w.findViewById(R.id.webview);
        // WebViewActivity loads the "imgurl" link and shows the "title" extra as its heading.
        assertEquals(base + "/mx/run/#!/c=list&a=customer", shadowOf(web).getLastLoadedUrl());
        assertNotNull(findText(w.getWindow().getDecorView(), "客户列表"));
    }

    @Test
    public void logoutClearsTheAccountAndReturnsToLogin() {
        SetActivity s = Robolectric.buildActivity(SetActivity.class).setup().get();
        s.findViewById(R.id.set_logout).performClick();
        SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Logout clears the session id in cfg and resets the stored key and first-login flags, but
        // leaves islogin true.
        assertEquals("", cfg.getUserDat().getSid());
        assertFalse(sp.getBoolean("isnewlogin", true));
        assertTrue(sp.getBoolean("islogin", false));
        assertEquals("", sp.getString("key", ""));
        assertFalse(sp.getBoolean("guide_tx", true));
        Intent start = next();
        assertEquals(WelComeActivity.class.getName(), start.getComponent().getClassName());
        // Host.allowAtStart is called before the welcome screen is built; that screen then starts
        // the login screen on its own.
        Host.allowAtStart();
        WelComeActivity w = Robolectric.buildActivity(WelComeActivity.class, start).setup().get();
        Host.waitFor("the login screen", () -> shadowOf(w).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void newAvatarIsUploadedAndShown() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ZZBActivity a = home();
        View header = ((android.support.design.widget.NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.header_icon).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoPickerActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getPath());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", picked));
        Intent crop = shadowOf(a).getNextStartedActivity();
        // The crop request names its output file in EXTRA_OUTPUT. The test creates that file's
        // parent directories and copies the photo there as the cropped result.
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(out.getPath()).getParentFile().mkdirs();
        copy(photo, new File(out.getPath()));
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // The upload is done once the server account for part "01" has a non-empty spic; the
        // picture is also kept locally under DynamicUserActivity.iconPath as 01.jpg.
        Host.waitFor("the uploaded picture", () -> CrmApi.store().find("accounts", "part", "01").optString("spic").length() > 0);
        assertTrue(new File(DynamicUserActivity.iconPath + "01.jpg").isFile());
        // The user record that doWelcome reads must also pick up the new picture; the final line
        // clears spic again so other tests start without one.
        Host.waitFor("the refreshed user data", () -> new doWelcome(app).queryData("01") != null
                && new doWelcome(app).queryData("01").getSpic().length() > 0);
        CrmApi.store().find("accounts", "part", "01").put("spic", "");
    }

    private static void copy(File from, File to) throws Exception {
        // REPLACE_EXISTING lets the copy overwrite a file the crop step may already have left at
        // the output path.
        java.nio.file.Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void firstRunGuideClearsItsFlag() {
        GuideNotificationActivity g = Robolectric.buildActivity(GuideNotificationActivity.class).setup().get();
        g.findViewById(R.id.guide_ok).performClick();
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        // Confirming the notification guide finishes it with RESULT_OK and stores
        // guide_notification as false.
        assertFalse(app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getBoolean("guide_notification", true));
    }

    @Test
    public void avatarGuideIsShownOnceAndBringsNoPhoto() {
        SharedPreferences sp = app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // guide_tx set to true makes the home screen open the avatar guide first. The guide clears
        // the flag as soon as it is created, so it is shown only once.
        sp.edit().putBoolean("guide_tx", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ZZBActivity a = home();
        Intent guide = next();
        assertEquals(GuideTXActivity.class.getName(), guide.getComponent().getClassName());
        GuideTXActivity g = Robolectric.buildActivity(GuideTXActivity.class, guide).setup().get();
        assertFalse(sp.getBoolean("guide_tx", true));
        g.findViewById(R.id.guide_ok).performClick();
        // The guide's result is passed back to the home screen; no photo picker or crop follows,
        // so nothing else is started.
        shadowOf(a).receiveResult(guide, shadowOf(g).getResultCode(), shadowOf(g).getResultIntent());
        assertNull(next());
    }

    @Test
    public void searchListsTheNamesFoundAndRefusesAnEmptyKey() {
        ZZBActivity a = home();
        shadowOf(a).clickMenuItem(R.id.action_search);
        Intent i = next();
        assertEquals(SearchActivity.class.getName(), i.getComponent().getClassName());
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        s.findViewById(R.id.search_btn).performClick();
        // An empty key is refused with a toast before any request is made.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.search_key)).setText("星河");
        s.findViewById(R.id.search_btn).performClick();
        ListView list = s.findViewById(R.id.search_list);
        // Searching the key returns three names, and the adapter's items are the plain name
        // strings.
        Host.waitFor("the names", () -> list.getAdapter().getCount() == 3);
        assertEquals("星河物流", list.getAdapter().getItem(0));
    }
}
