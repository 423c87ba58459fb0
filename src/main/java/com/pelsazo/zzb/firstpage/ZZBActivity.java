/*
 * Drives the app's main screen: a navigation drawer with a data-driven expandable menu, a toolbar,
 * an embedded WebView, and an XRecyclerView list topped by a header of statistics widgets.
 * onCreate inflates and wires the views (InitView), creates the one Handler that receives the
 * asynchronous results (InitHandler), fills the list from local data, and asks doWelcome for user
 * data with message code 2. Replies come back as message codes: 2 sets the avatar and names and
 * then starts a pull refresh, which requests page data (0) and JiKe counts (100); 1 appends
 * another page; 3 follows an avatar upload. State shared across these paths is the UserInfo
 * preferences, loadMoreCount, listData and the drawer's parent and map lists. onActivityResult
 * chains the guide pages, the photo pick and crop, contact picking and QR scanning.
 */
package com.pelsazo.zzb.firstpage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.soundcloud.android.crop.Crop;
import com.belnetia.teamin.actvity.GroupActivityKt;
import com.belnetia.teamin.actvity.TaskEditActivityKt;
import com.belnetia.teamin.model.TeaminHttp;
import com.belnetia.teamin.model.cfg;
import com.belnetia.teamin.view.Dialog_ok;
import com.pelsazo.zzb.CircleBar;
import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.GuideNotificationActivity;
import com.pelsazo.zzb.GuideTXActivity;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.SetActivity;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.buildcustomer.BuildCustomerActivity;
import com.pelsazo.zzb.callrecord.CallRecordActivity;
import com.pelsazo.zzb.cti.CTIActivity;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.dynamicuser.DynamicUserActivity;
import com.pelsazo.zzb.jike.JiKeActivity;
import com.pelsazo.zzb.jike.doJiKe;
import com.pelsazo.zzb.kuaisuqiyong.AddCustActivity;
import com.pelsazo.zzb.kuaisuqiyong.ContactsActivity;
import com.pelsazo.zzb.kuaisuqiyong.InviteActivity;
import com.pelsazo.zzb.notification.NotificationActivity;
import com.pelsazo.zzb.order.OrderActivity;
import com.pelsazo.zzb.photopicker.PhotoPickerActivity;
import com.pelsazo.zzb.rzybao.RZYBaoActivity;
import com.pelsazo.zzb.search.SearchActivity;
import com.pelsazo.zzb.service.MainService;
import com.pelsazo.zzb.shake.ShakeActivity;
import com.pelsazo.zzb.sujisulukuaipai.JiLuPaiActivity;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.ListenDayrep;
import com.pelsazo.zzb.vcard.BusinessCardActivity;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.GuideActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rxaa.df.df;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements both listener interfaces itself: onNavigationItemSelected serves the NavigationView,
 * and onClick serves the toolbar title, header tiles, drawer entries and avatar, dispatched by
 * view id.
 */
public class ZZBActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to inflated views;
        // this has to happen here, before onCreate inflates any layout.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Request code for a contact pick; onActivityResult reads the first row of the returned
     * contact URI and forwards its _ID to AddCustActivity.
     */
    private final static int PICK_CONTACT = 1000;


    /**
     * Ring widgets in the list header; infoData turns percentages from the stats JSON into sweep
     * angles on them.
     */
    private CircleBar circleBar1;
    private CircleBar circleBar2;
    /**
     * Each value and unit pair is filled by infoData: the value view gets the text before the last
     * character, and the _dw view gets that last character as its unit.
     */
    private TextView hk;
    private TextView hk_dw;
    private TextView qy;
    private TextView qy_dw;
    private TextView kh;
    private TextView kh_dw;
    /**
     * Shows the JiKe count taken from the "today" field of message 100.
     */
    private TextView jk;

    /**
     * Loaded with an auto-login URL in InitView and reloaded after every page-data reply (message
     * 0).
     */
    private WebView mWebView;
    /**
     * UserInfo preferences; keys read here include part, username, comname, type, deskdata_info
     * and the guide_notification, guide_tx and isqrCode flags.
     */
    private SharedPreferences sp;
    private Toolbar toolbar;
    /**
     * Helper that both starts requests reporting back to handler with a message code and answers
     * direct queries such as queryData, getMenuParent, getMenuChild and getItem.
     */
    private doZZB doZZB;
    private XRecyclerView mRecyclerView;
    /**
     * Backing list of the recycler adapter; replaced as a whole on message 0 and appended to on
     * message 1.
     */
    private ArrayList<DataBean> listData;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created by InitHandler; each helper call shown here passes this handler plus a message code
     * that selects the branch in handleMessage.
     */
    private Handler handler;
    private TextView header_name;
    private TextView header_com;
    private View hint;
    private View notification;
    ArrayList<DrawerMenuAdapterData> menuAdapterData;
    /**
     * Argument passed to doZZB.queryData; grows by 20 on each load-more and returns to 0 on each
     * pull refresh, so after two load-mores the query runs with 40.
     */
    private int loadMoreCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zzb);
         MainService.serStart(this);
        // Initializes the push SDK with the application context rather than the activity.
        PushManager.getInstance().initialize(this.getApplicationContext());
        // Published as a static reference for other code; onDestroy clears it again.
        instance = this;
        sp = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        doZZB = doZZB.doZZB(getApplicationContext());
        // Order matters: InitView must create mRecyclerView before initData sets its adapter,
        // while the listeners InitView installs read the handler field only when they fire, so
        // InitHandler can come after it.
        InitView();
        InitHandler();
        initData();

        doWelcome doWel = doWelcome.doWelcome(getApplicationContext());
        // The reply arrives as message 2, which sets the avatar and names and then starts the
        // first pull refresh.
        doWel.getUserData(handler, 2);

        // 判断是否需要显示推送设置引导页面。
        if (sp.getBoolean("guide_notification", true)) {
            Intent intent = new Intent(ZZBActivity.this, GuideNotificationActivity.class);
            // The guide's result comes back as request code 0, where onActivityResult decides
            // between the next guide page and the quick-setup popup.
            startActivityForResult(intent, 0);
        }
        String[] PERMISSIONS = {Manifest.permission.READ_SMS};
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // Uses PICK_PHOTO (value 1) as the permission request code; onRequestPermissionsResult
            // branches only on 3 and 2, so the answer to this request starts nothing further.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PICK_PHOTO);
        }
    }


    /**
     * Fills the list from doZZB.queryData before any reply arrives, with loadMoreCount still 0.
     */
    private void initData() {
        listData = doZZB.queryData(loadMoreCount);
        mAdapter = new MyAdapter(ZZBActivity.this, listData);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void InitHandler() {
        // Created in onCreate with no looper argument, so it is bound to the main thread and every
        // branch may touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Page-data reply from a pull refresh or a toolbar-title tap: stops the
                    // spinners, schedules the stats header update, rebuilds the list and reloads
                    // the WebView.
                    case 0: {
                        //引导页面显示
                        if (sp.getBoolean("guide_tx", true)) {
                            Intent i = new Intent(ZZBActivity.this, GuideTXActivity.class);
                            startActivityForResult(i, 1);
                        }
                        //显示工作台数据
                        String info = "";
                        try {
                            // A null msg.obj throws on toString and leaves info empty; the
                            // JSONObject constructor then throws and the header update is skipped,
                            // but the list and WebView are still refreshed.
                            info = msg.obj.toString();
                        } catch (Exception e) {

                        }

                        mRecyclerView.refreshComplete();
                        // Clears the SwipeRefreshLayout spinner that onRefreshListener turned on,
                        // along with the recycler's own refresh state.
                        swipeRefreshLayout.setRefreshing(false);
                        try {
                            final JSONObject info_json = new JSONObject(info);
                            // infoData runs 100 ms later through a new Handler, also on the main
                            // thread, after this message has finished rebuilding the list.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    infoData(info_json);

                                }
                            }, 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // loadMoreCount was reset to 0 by onRefreshListener, so the list restarts
                        // from the first page and a new adapter replaces the old one.
                        listData = doZZB.queryData(loadMoreCount);
                        mAdapter = new MyAdapter(ZZBActivity.this, listData);
                        mRecyclerView.setAdapter(mAdapter);
                        if(mWebView!=null) {
                            String url = BaseUtils.autoLogin("#!/c=home&a=index", getApplicationContext());
                            mWebView.loadUrl(url);
                        }
                        break;
                    }
                    // Load-more reply: queries with the already advanced loadMoreCount and appends
                    // the rows; the adapter instance is kept, so notifyDataSetChanged is enough.
                    case 1:

                        ArrayList<DataBean> list = doZZB.queryData(loadMoreCount);
                        for (DataBean dataBean : list) {
                            listData.add(dataBean);
                        }
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.loadMoreComplete();
                        break;
                    // User-data reply: picks the avatar images, fills the drawer header's name and
                    // company, then starts a pull refresh.
                    case 2:

                        String icon="";
                        try {
                            // Any failure of this lookup is printed and leaves icon empty, which
                            // falls through to the cached file or the default image.
                            icon=doWelcome.doWelcome(getApplicationContext()).queryData(sp.getString("part", " ")).getSpic();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap=null;
                        // A null or empty string skips conversion, so bitmap stays null.
                        if(icon!=null&&icon.length()>0){
                            bitmap=BaseUtils.convertStringToIcon(icon);
                        }

                        // Priority for the toolbar icon: the decoded string first, then the cached
                        // file iconPath + part + ".jpg", then the ic_tx resource; for part "a1"
                        // the file looked for is iconPath + "a1.jpg".
                        if(bitmap!=null){
                            Bitmap toRoundBitmap = BaseUtils.toRoundBitmap(bitmap);
                            appbar_icon.setImageBitmap(toRoundBitmap);
                            header_icon.setImageBitmap(toRoundBitmap);
                        }else if(FileUtil.isExistFile(DynamicUserActivity.iconPath + sp.getString("part", "") + ".jpg")){
                            appbar_icon.setImageBitmap(BaseUtils.toRoundBitmap(BitmapFactory.decodeFile(DynamicUserActivity.iconPath + sp.getString("part", "") + ".jpg")));
                        }else{
                            appbar_icon.setImageResource(R.mipmap.ic_tx);
                        }

                        // The drawer icon is set again from the cached file when it exists, so
                        // there the file wins over the decoded string; with neither, the drawer
                        // icon keeps its current image.
                        if(FileUtil.isExistFile(DynamicUserActivity.iconPath + sp.getString("part", "") + ".jpg")){
                            header_icon.setImageBitmap(BaseUtils.toRoundBitmap(BitmapFactory.decodeFile(DynamicUserActivity.iconPath + sp.getString("part", "") + ".jpg")));
                        }

                        header_name.setText(sp.getString("username", " "));
                        header_com.setText(sp.getString("comname", " "));
                        // Deferred 100 ms so the spinner shows and onRefresh fires after this
                        // message is handled; onRefresh then requests message codes 0 and 100.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(true);
                                onRefreshListener.onRefresh();
                            }
                        }, 100);
                        break;
                    // Sent after doZZB.upUserPic from the crop result; re-reads user data so
                    // message 2 redraws both icons.
                    case 3:
                        //上传头像后，刷新数据
                        doWelcome doWel = doWelcome.doWelcome(getApplicationContext());
                        doWel.getUserData(handler, 2);
                        break;
                    // JiKe statistics reply; a missing or non-string obj or a missing "today"
                    // field is printed and leaves jk unchanged.
                    case 100:
                        try {
                            final JSONObject jk_tongji = new JSONObject((String) msg.obj);
                            jk.setText(jk_tongji.getString("today"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static reference so the destroyed activity is no longer reachable through
        // instance.
        instance = null;
    }

    /**
     * Non-null only between onCreate and onDestroy.
     */
    public static ZZBActivity instance = null;
    private ImageView header_icon;

    /**
     * Shows or hides the Teamin red dot; InitView hides it first, and outside code can switch it
     * through instance.
     */
    public void showredDotTeamin(boolean show) {
        if (show)
            redDotTeamin.setVisibility(View.VISIBLE);
        else
            redDotTeamin.setVisibility(View.GONE);
    }

    View redDotTeamin;


    /**
     * Finds and wires every view; the TeaminHttp branch decides which view opens the quick-action
     * popup and whether the bottom bar with its Teamin, JiKe and SYK entries stays visible.
     */
    private void InitView() {
        redDotTeamin = findViewById(R.id.new_red_dot);
        showredDotTeamin(false);
        // With Teamin enabled, the bottom bar's viewQuick becomes fab and the standalone R.id.fab
        // is hidden; otherwise the bottom bar is hidden and R.id.fab is used. Both paths assign
        // fab, which the listener below needs.
        if(TeaminHttp.INSTANCE.getEnable()) {
            viewTeamin = findViewById(R.id.viewTeamin);
            viewTeamin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZZBActivity.this.startActivity(GroupActivityKt._GroupActivity(ZZBActivity.this,true));
                }
            });
            findViewById(R.id.viewJK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ZZBActivity.this, JiKeActivity.class));
                }
            });
            fab = findViewById(R.id.viewQuick);
            findViewById(R.id.fab).setVisibility(View.GONE);
            findViewById(R.id.viewSYK).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A launch intent exists only when that package is installed; without it the
                    // dialog below offers a download instead.
                    Intent intent=getPackageManager().getLaunchIntentForPackage("com.pelsazo.newtoc");
                    if(intent!=null) {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String imei="";
                        // Any exception from getDeviceId is printed and imei stays empty, so the
                        // URI is still built.
                        try {
                            imei=tm.getDeviceId();
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // Each value from cfg.getUserDat is URL-encoded so characters such as & or
                        // = inside it cannot split the fields of the custom-scheme URI.
                        Uri uri=Uri.parse("xtoolsnewtoc://com="+
                                URLEncoder.encode(cfg.getUserDat().getCcn())+"&part="+
                                URLEncoder.encode(cfg.getUserDat().getPart())
                                +"&key="+ URLEncoder.encode(cfg.getUserDat().getKey())
                                +"&imei="+ URLEncoder.encode(imei));

                        Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent1);
                    }else{
                        final Dialog_ok dio=new Dialog_ok(ZZBActivity.this);
                        dio.setBtnText("下载","取消");
                        // The Runnable passed to show opens the download link with ACTION_VIEW.
                        dio.show("需下载\"三一客plus\"版才可使用", new Runnable() {
                            @Override
                            public void run() {
                                Uri uri = Uri.parse("http://www.download.example/toc/tocplus.apk");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        });
                    }

                }
            });
        }else{
            findViewById(R.id.viewBotLine).setVisibility(View.GONE);
            findViewById(R.id.viewBotView).setVisibility(View.GONE);
            fab = findViewById(R.id.fab);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(ZZBActivity.this);
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The toolbar's image title doubles as a button: onClick scrolls to the top and starts a
        // refresh.
        toolbar_title = (ImageView) findViewById(R.id.toolbar_title);
        toolbar_title.setOnClickListener(this);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button; syncState matches the icon to the
        // drawer's current state, and setNavigationIcon below then swaps in a custom icon image.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        toolbar.setNavigationIcon(R.mipmap.ic_left);

        mWebView = (WebView) findViewById(R.id.firstpage_webview);
        // autoLogin builds the page URL from the home route; message 0 later reloads the same
        // route.
        String url = BaseUtils.autoLogin("#!/c=home&a=index", getApplicationContext());
        mWebView.loadUrl(url);

        mRecyclerView = (XRecyclerView) findViewById(R.id.xrecyclerview);
        // 设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);


        // Pull-to-refresh belongs to the surrounding SwipeRefreshLayout, so the recycler handles
        // only loading more and its own onRefresh stays empty.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);

        mRecyclerView.setLaodingMoreProgressStyle(7);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // After a 1 s delay, advances loadMoreCount by 20 and requests data with code 1,
                // whose branch appends the rows returned for the new count.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreCount += 20;
                        doZZB.getFirstPageData(handler, 1);
                    }
                }, 1000);

            }
        });


        // Header with the two ring charts and four tiles; its views are looked up here so infoData
        // can fill them from the cached JSON before the header joins the list.
        View Header = getLayoutInflater().inflate(R.layout.content_dongtai, null); // 加载头部动态效果
        Header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        circleBar1 = (CircleBar) Header.findViewById(R.id.circle1);
        circleBar1.setWheelPaintColor(0xffee9076);
        // Placeholder state until stats arrive: a 3-degree sweep with zero labels.
        circleBar1.setProgress(3, "0万", "0%", 0xffee9076);
        circleBar1.startCustomAnimation();

        circleBar2 = (CircleBar) Header.findViewById(R.id.circle2);
        circleBar2.setWheelPaintColor(0xff54d2c6);
        circleBar2.setProgress(3, "0万", "0%", 0xff54d2c6);
        circleBar2.startCustomAnimation();

        hk = (TextView) Header.findViewById(R.id.hk);
        hk_dw = (TextView) Header.findViewById(R.id.hk_dw);
        qy = (TextView) Header.findViewById(R.id.qy);
        qy_dw = (TextView) Header.findViewById(R.id.qy_dw);
        kh = (TextView) Header.findViewById(R.id.kh);
        kh_dw = (TextView) Header.findViewById(R.id.kh_dw);
        jk = (TextView) Header.findViewById(R.id.jk);
        huikuan = (LinearLayout) Header.findViewById(R.id.huikuan);
        huikuan.setOnClickListener(this);
        qianyue = (LinearLayout) Header.findViewById(R.id.qianyue);
        qianyue.setOnClickListener(this);
        kehu = (LinearLayout) Header.findViewById(R.id.kehu);
        kehu.setOnClickListener(this);
        jike = (LinearLayout) Header.findViewById(R.id.jike);
        jike.setOnClickListener(this);
        //进入工作台时，用之前保存的数据先进行显示
        try {
            // The stored default "{}" makes infoData stop at its length check, so the placeholders
            // stay until the first reply.
            infoData(new JSONObject(sp.getString("deskdata_info","{}")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRecyclerView.addHeaderView(Header);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Shared by swipe gestures, the toolbar title and message 2; it resets paging and issues
        // two requests that come back as messages 0 and 100.
        onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(true);
                loadMoreCount = 0;
                doZZB.getFirstPageData(handler, 0);
                new doJiKe(ZZBActivity.this).getJiKeByCmd(handler, 100, null);


            }
        };


        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setPadding(0,0,0, df.dp2px(55));


        // The NavigationView's first header holds the avatar, name and company that message 2
        // fills; tapping the avatar starts the photo flow in onClick.
        View headerView = navigationView.getHeaderView(0);
        header_icon = (ImageView) headerView.findViewById(R.id.header_icon);

        header_icon.setOnClickListener(this);
        header_name = (TextView) headerView.findViewById(R.id.header_name);

        header_com = (TextView) headerView.findViewById(R.id.header_com);


        appbar_icon = (ImageView) findViewById(R.id.app_bar_icon);

        // Fixed drawer entries below the menu, each routed through onClick by its id.
        seting = (LinearLayout) findViewById(R.id.activity_zzb_set);
        seting.setOnClickListener(this);

        callRecord = (LinearLayout) findViewById(R.id.activity_zzb_callrecord);
        callRecord.setOnClickListener(this);

        cti = (LinearLayout) findViewById(R.id.activity_zzb_cti);
        cti.setOnClickListener(this);

        qgn = (LinearLayout) findViewById(R.id.activity_zzb_qgn);
        qgn.setOnClickListener(this);

        ksqy = (LinearLayout) findViewById(R.id.activity_zzb_ksqy);
        ksqy.setOnClickListener(this);


        elistView = (ExpandableListView) findViewById(R.id.zzb_expandablelistview);
        // Removes the default group arrow; getGroupView draws its own up or down icon.
        elistView.setGroupIndicator(null);

        elistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View
                    v, int groupPosition, int childPosition, long id) {
                // Resolves the tapped title through the current parent and map fields, the same
                // lists the adapter reads, so the two stay in step after onResume swaps them.
                String title = map.get(parent.get(groupPosition)).get(childPosition);
                String imgurl = doZZB.getItem(title);
                // The home entry only closes the drawer; any other title opens WebViewActivity
                // with the URL property plus the path from doZZB.getItem, and a title whose path
                // is empty does nothing.
                if (title.equals("工作台")) {
                    drawer.closeDrawers();
                } else {
                    if (imgurl.length() > 0) {
                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);

                        intent.putExtra("imgurl", BaseUtils.getLocalProperty("URL", getApplicationContext()) + imgurl);
                        intent.putExtra("title", title);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

                // Returns false, reporting the click as not handled by this listener.
                return false;
            }
        });

    }

    SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    /**
     * Fills the header from stats JSON, and an empty object changes nothing. Each block has its
     * own try, so a missing field only resets that block.
     */
    public void infoData(final JSONObject info_json) {
        if (info_json.length() > 0) {
            try {
                circleBar1.setWheelPaintColor(0xffee9076);
                // Percent to degrees: yhkp 25 gives 25 / 100.0 * 360.0 = 90, cast to int; the
                // label is getCnStr of yhk and the percent text is yhkp plus "%". A failure here
                // also skips circleBar2, since both share one try.
                circleBar1.setProgress((int) (info_json.getInt("yhkp") / 100.0 * 360.0), BaseUtils.getCnStr(info_json.getString("yhk")), info_json.getInt("yhkp") + "%", 0xffee9076);
                circleBar1.startCustomAnimation();

                circleBar2.setWheelPaintColor(0xff54d2c6);
                circleBar2.setProgress((int) (info_json.getInt("yqyp") / 100.0 * 360.0), BaseUtils.getCnStr(info_json.getString("yqy")), info_json.getInt("yqyp") + "%", 0xff54d2c6);
                circleBar2.startCustomAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getCnStr's result is split at its last character, so "12万" would show "12" as
                // the value and "万" as the unit; a missing hk field falls back to "0" and "元".
                String hk_str = BaseUtils.getCnStr(info_json.getString("hk"));
                hk.setText(hk_str.substring(0, hk_str.length() - 1));
                hk_dw.setText(hk_str.substring(hk_str.length() - 1, hk_str.length()));
            } catch (JSONException e) {
                hk.setText("0");
                hk_dw.setText("元");
            }

            try {
                String qy_str = BaseUtils.getCnStr(info_json.getString("qy"));
                qy.setText(qy_str.substring(0, qy_str.length() - 1));
                qy_dw.setText(qy_str.substring(qy_str.length() - 1, qy_str.length()));
            } catch (JSONException e) {
                qy.setText("0");
                qy_dw.setText("元");
            }
            try {
                // The customer count is shown as it comes with a fixed unit, so no split is
                // needed.
                kh.setText(info_json.getString("kh"));
                kh_dw.setText("个");
            } catch (JSONException e) {
                kh.setText("0");
                kh_dw.setText("个");
            }
        }
    }


    private ImageView toolbar_title;
    private ImageView appbar_icon;
    private LinearLayout huikuan;
    private LinearLayout qianyue;
    private LinearLayout kehu;
    private LinearLayout jike;
    private ExpandableListView elistView;
    private LinearLayout seting;
    private LinearLayout callRecord;
    private LinearLayout cti;
    private LinearLayout qgn;
    private LinearLayout ksqy;

    /**
     * Recreated by initData and on message 0, kept on message 1.
     */
    private MyAdapter mAdapter;
    View viewSYK;
    View viewTeamin;
    /**
     * Points at either viewQuick or R.id.fab, depending on the Teamin branch in InitView.
     */
    private View fab;

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.zzb, menu);
        // The notification action stays in the menu but hidden, so its branch in
        // onOptionsItemSelected cannot be reached from the menu.
        menu.findItem(R.id.action_notification).setVisible(false);
        return true;
    }

    private BadgeView badge;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        Intent intent = new Intent();
        switch (item.getItemId()) {
            case R.id.action_search:
                intent.setClass(this, SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.action_notification:
                intent.setClass(this, NotificationActivity.class);
                startActivity(intent);
                break;
        }
        // Always passes on to super after starting the target, so the return value is whatever the
        // base class reports.
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Every navigation item only closes the drawer; returning true marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_title: {
                // Jumps to the first row, then after 100 ms triggers the same refresh as a swipe.
                mRecyclerView.scrollToPosition(0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                        onRefreshListener.onRefresh();
                    }
                }, 100);
                break;
            }
            case R.id.huikuan:{
                // The three stats tiles share InfoActivity and differ only in the title extra.
                Intent intent = new Intent(this, InfoActivity.class);
                intent.putExtra("title", "回款");
                startActivity(intent);
                break;
            }

            case R.id.qianyue:{
                Intent intent = new Intent(this, InfoActivity.class);
                intent.putExtra("title", "签约");
                startActivity(intent);
                break;
            }

            case R.id.kehu:{
                Intent intent = new Intent(this, InfoActivity.class);
                intent.putExtra("title", "客户");
                startActivity(intent);
                break;
            }

            case R.id.jike:{
                Intent intent = new Intent(this, JiKeActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.activity_zzb_set: {
                Intent intent = new Intent(this, SetActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.activity_zzb_callrecord: {
                Intent intent = new Intent(this, CallRecordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.activity_zzb_cti: {
                Intent intent = new Intent(this, CTIActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.activity_zzb_qgn: {
                Intent intent = new Intent(this, QGNActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.activity_zzb_ksqy: {
                // The stored type decides whether the popup shows the invite button; it shows only
                // for 0.
                showksqy(this, sp.getInt("type", 0));
                break;
            }
            case R.id.header_icon: {
                // Without camera permission, asks with code 3; onRequestPermissionsResult then
                // opens the picker without looking at grantResults.
                String[] PERMISSIONS = {Manifest.permission.CAMERA};
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
                } else {
                    // 从图库或相机选择头像图片
                    Intent intent = new Intent(this, PhotoPickerActivity.class);
                    intent.putExtra("is_show_camera", true);
                    // Single selection with a camera option; the pick returns as PICK_PHOTO and
                    // continues into cropping.
                    intent.putExtra("select_mode", 0);
                    startActivityForResult(intent, PICK_PHOTO);
                }
                break;
            }
        }

    }


    /**
     * Overridden with an empty body, so nothing here reacts to focus changes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Opens the full-screen quick-action popup; each entry dismisses it before starting its
     * screen, and the scan and JiLuPai rows are hidden although their listeners are set.
     */
    private void showPopup(final Activity context) {
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the popup layout to R.id.popup and returns that
        // root; if the id is not found on this screen, the inflated layout itself is returned.
        View layout = layoutInflater.inflate(R.layout.popup_layout, viewGroup);

        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        // Setting width and height of the pop up window
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // Focusable so the popup receives touches and key events ahead of the screen beneath it.
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);
        RelativeLayout close = (RelativeLayout) layout.findViewById(R.id.popup1);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        LinearLayout rzybao = (LinearLayout) layout.findViewById(R.id.popup_rzybao);

        rzybao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent i = new Intent(getApplicationContext(), RZYBaoActivity.class);
                startActivity(i);

            }
        });

        LinearLayout tribao = (LinearLayout) layout.findViewById(R.id.popup_tribao);
        tribao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Only constructs ListenDayrep with this activity and keeps no reference to it.
                new ListenDayrep(ZZBActivity.this);
            }
        });

        LinearLayout kehu = (LinearLayout) layout.findViewById(R.id.popup_kehu);
        kehu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, BuildCustomerActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout dingdan = (LinearLayout) layout.findViewById(R.id.popup_dingdan);
        dingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, OrderActivity.class);
                startActivity(intent);
            }
        });

        LinearLayout jilupai = (LinearLayout) layout.findViewById(R.id.popup_jilupai);
        jilupai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, JiLuPaiActivity.class);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        LinearLayout paimp = (LinearLayout) layout.findViewById(R.id.popup_paimp);
        paimp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, BusinessCardActivity.class);
                startActivity(intent);
            }
        });
        LinearLayout yaoyy = (LinearLayout) layout.findViewById(R.id.popup_yaoyy);
        yaoyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent intent = new Intent(ZZBActivity.this, ShakeActivity.class);
                startActivity(intent);
            }
        });
        // These rows are hidden after the popup is shown; the jilupai listener above stays
        // attached but cannot be tapped while hidden.
        layout.findViewById(R.id.line_sys).setVisibility(View.GONE);
        layout.findViewById(R.id.popup_sys).setVisibility(View.GONE);
        layout.findViewById(R.id.line_jilupai).setVisibility(View.GONE);
        layout.findViewById(R.id.popup_jilupai).setVisibility(View.GONE);

        LinearLayout task = (LinearLayout) layout.findViewById(R.id.popup_task);
        task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                startActivity(TaskEditActivityKt._TaskEditActivity(ZZBActivity.this,0L));
            }
        });

    }

    /**
     * Drawer menu adapter that reads the activity's parent (group titles) and map (child titles
     * per group) on every call, so replacing those fields and calling notifyDataSetChanged
     * refreshes it.
     */
    class MyExpandableListAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {

            String key = parent.get(groupPosition);
            // A group title missing from map makes get return null and this call throw, so
            // getMenuParent and getMenuChild must agree on titles.
            return map.get(key).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
                convertView, ViewGroup parent) {
            //获取指定group的child
            String key = ZZBActivity.this.parent.get(groupPosition);
            String info = map.get(key).get(childPosition);
            //获取组件中的tv,设置tv的值,默认为空视图
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_children, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.second_textview);
            tv.setText(info);
            return tv;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            String key = parent.get(groupPosition);
            return map.get(key).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return parent.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return parent.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View
                convertView, ViewGroup parent) {
            //如果为空，加载组件
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.layout_parent, null);
            }
            ImageView mgroupimage = (ImageView) convertView.findViewById(R.id.parent_jt);
            //如果isExpanded展开
            if (isExpanded) {
                mgroupimage.setImageResource(R.mipmap.left_icon_up);
            } else {
                mgroupimage.setImageResource(R.mipmap.left_icon_down);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.parent_textview);
            tv.setText(ZZBActivity.this.parent.get(groupPosition).toString());
            ImageView parent_img = (ImageView) convertView.findViewById(R.id.parent_img);
            String title = ZZBActivity.this.parent.get(groupPosition);
            // Icons are chosen by exact title; the task group's title comes from cfg.getTaskTitle,
            // so it is compared at run time. A title matching none leaves parent_img as the layout
            // or a recycled row set it.
            if (title.equals("工作台")) {
                parent_img.setImageResource(R.mipmap.left_home);
            } else if (title.equals(cfg.getTaskTitle())) {
                parent_img.setImageResource(R.mipmap.left_richeng);
            } else if (title.equals("客户")) {
                parent_img.setImageResource(R.mipmap.left_kehu);
            } else if (title.equals("联系人")) {
                parent_img.setImageResource(R.mipmap.left_lianxiren);
            } else if (title.equals("销售机会")) {
                parent_img.setImageResource(R.mipmap.left_xiaoshou);
            } else if (title.equals("合同|订单")) {
                parent_img.setImageResource(R.mipmap.left_hetong);
            } else if (title.equals("订单退货")) {
                parent_img.setImageResource(R.mipmap.left_dingdantuihuo);
            } else if (title.equals("项目")) {
                parent_img.setImageResource(R.mipmap.left_xiangmu);
            } else if (title.equals("审批")) {
                parent_img.setImageResource(R.mipmap.left_shenpi);
            } else if (title.equals("产品")) {
                parent_img.setImageResource(R.mipmap.left_chanpin);
            } else if (title.equals("客服")) {
                parent_img.setImageResource(R.mipmap.left_kefu);
            } else if (title.equals("市场")) {
                parent_img.setImageResource(R.mipmap.left_shichang);
            } else if (title.equals("采购管理")) {
                parent_img.setImageResource(R.mipmap.left_caigougl);
            } else if (title.equals("工具-统计")) {
                parent_img.setImageResource(R.mipmap.left_tongji);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids equal positions, which stay stable only while parent and map keep their order.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Null until the first onResume creates it.
     */
    MyExpandableListAdapter adapter;
    List<String> parent = null;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu on every resume: the old lists are cleared and replaced by fresh ones
        // from doZZB, and the adapter is created once and afterwards only notified.
        if (parent != null) {
            parent.clear();
        }
        parent = doZZB.getMenuParent();
        if(map!=null)
            map.clear();

        map = doZZB.getMenuChild();

        if (adapter == null) {
            adapter = new MyExpandableListAdapter();
            elistView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Updates unread indicators through cfg, passing this activity.
        cfg.showUnread(this);
    }

    /**
     * Child titles per group title, replaced on each onResume.
     */
    Map<String, List<String>> map = null;
    /**
     * The value 1 is also used for the READ_SMS permission request and for starting
     * GuideTXActivity, so those share this code in onRequestPermissionsResult and
     * onActivityResult.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 3 follows the avatar camera request; code 2 leads to QR scanning, through
        // GuideActivity first when isqrCode is false and straight to CaptureActivity when it is
        // true.
        if (requestCode == 3) {
            Intent intent = new Intent(this, PhotoPickerActivity.class);
            intent.putExtra("is_show_camera", true);
            intent.putExtra("select_mode", 0);
            startActivityForResult(intent, PICK_PHOTO);
        } else if (requestCode == 2) {
            if (sp.getBoolean("isqrCode", false)) {
                Intent qrCode = new Intent(this, CaptureActivity.class);
                startActivityForResult(qrCode, 104);
            } else {
                Intent qrCode = new Intent(this, GuideActivity.class);
                startActivityForResult(qrCode, 105);
            }
        }
    }

    /**
     * Quick-setup popup; a type other than 0 hides the invite button, and the contact button opens
     * ContactsActivity.
     */
    private void showksqy(final Activity context, int type) {
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup_ksqy);
        LayoutInflater layoutInflater
                = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup_ksqy_layout, viewGroup);

        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        // Setting width and height of the pop up window
        popup.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        int OFFSET_X = 30;
        int OFFSET_Y = 30;
        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Displaying the popup at the specified location, + offsets.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, OFFSET_X, OFFSET_Y);
        ImageView close = (ImageView) layout.findViewById(R.id.ksqy_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        Button invite = (Button) layout.findViewById(R.id.ksqy_invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                Intent i = new Intent(getApplicationContext(), InviteActivity.class);
                startActivity(i);
            }
        });
        if (type != 0)
            invite.setVisibility(View.GONE);


        Button contact = (Button) layout.findViewById(R.id.ksqy_contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                Intent intent = new Intent(ZZBActivity.this, ContactsActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Return from the notification guide: shows the GuideTX page if its flag is still set
            // and the list has rows, otherwise the quick-setup popup; with an empty list the popup
            // shows even when guide_tx is true.
            case 0: {
                if (sp.getBoolean("guide_tx", true) && listData.size() > 0) {
                    Intent i = new Intent(this, GuideTXActivity.class);
                    startActivityForResult(i, 1);
                } else {
                    showksqy(this, sp.getInt("type", 0));
                }
                break;
            }
            // Also receives GuideTXActivity's return, since it was started with code 1; without
            // RESULT_OK nothing happens.
            case PICK_PHOTO:
                if (resultCode == RESULT_OK) {

                    List<String> list = intent.getStringArrayListExtra("picker_result");
                    Log.i("##debug", "result  " + list.toString());

                    // Only the first picked path is used; it is cropped square into the cache file
                    // "cropped", capped at 300 by 300, and the result returns as
                    // Crop.REQUEST_CROP.
                    Uri source = Uri.fromFile(new File(list.get(0).toString()));
                    Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
                    Crop.of(source, destination).withMaxSize(300, 300).asSquare().start(this);

                }
                break;
            case PICK_CONTACT:
                if (intent != null) {
                    // Reads the _ID of the first row at the returned contact URI and hands it to
                    // AddCustActivity; a null intent skips this.
                    Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
                    cursor.moveToFirst();
                    int contactId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                    Intent addCust = new Intent(this, AddCustActivity.class);
                    addCust.putExtra("contactId", contactId);


                    startActivity(addCust);
                }
                break;
            case Crop.REQUEST_CROP:
                String picpath = null;
                // A cancelled or failed crop makes getOutput or getPath throw or yield null;
                // either way picpath stays null and nothing changes.
                try {
                    picpath = Crop.getOutput(intent).getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (picpath != null) {
                    // Shows the crop at once, copies it to iconPath as part + ".jpg" where message
                    // 2 looks for it, then uploads; the upload reply is message 3, which re-reads
                    // user data.
                    header_icon.setImageBitmap(BaseUtils.toRoundBitmap(BitmapFactory.decodeFile(picpath, null)));
                    appbar_icon.setImageBitmap(BaseUtils.toRoundBitmap(BitmapFactory.decodeFile(picpath, null)));
                    BaseUtils.copyFile(picpath, DynamicUserActivity.iconPath, sp.getString("part", "") + ".jpg");
                    doZZB.upUserPic(picpath, handler, 3);
                }
                break;
            case 104:
                try {
                    // Prefixing "" turns a missing extra into the text "null", which fails the
                    // prefix test and shows the invalid-code toast.
                    String qrCode = "" + intent.getStringExtra("qrCode");
                    if (qrCode.startsWith("http://qr.example")) {
                        // Strips the scanner prefix together with its "/?" and passes the rest as
                        // the code parameter to the qr page under the URL property, so prefix +
                        // "/?abc" gives code=abc.
                        String url = BaseUtils.getLocalProperty("URL", getApplicationContext()) + "/mx/qr.xt?code=" + qrCode.replace("http://qr.example/?", "");
                        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
                        i.putExtra("imgurl", url);
                        i.putExtra("title", "扫一扫");
                        startActivity(i);
                    } else {
                        Toast.makeText(getApplicationContext(), "不是有效的二维码", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 105: {
                // After the scan guide returns, always opens the scanner, whatever the result
                // code; its reply arrives as 104.
                Intent mqrCode = new Intent(getApplicationContext(), CaptureActivity.class);
                startActivityForResult(mqrCode, 104);
                break;
            }
        }
    }
}
