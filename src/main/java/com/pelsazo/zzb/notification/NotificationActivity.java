/*
 * Shows the stored notification list, with a swipe-to-refresh gesture and XRecyclerView load-more
 * paging. Both actions ask doNotification to fetch from the server on a background thread.
 * doNotification saves the results to the local database and then posts a message to handler,
 * whose what code picks the path: 0 rebuilds the list and adapter from the database, and 1 appends
 * the queried rows to the existing list. loadMoreCount is reset to 0 by a refresh, raised by 20
 * for each load-more, and passed to queryData when each reply arrives.
 */
package com.pelsazo.zzb.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private ArrayList<DataBean> listData;//数据集合

    private XRecyclerView mRecyclerView;

    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新

    private MyAdapter mAdapter;//适配器

    private doNotification doNoti;

    private SharedPreferences sp;

    private Handler handler;

    private int loadMoreCount = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        sp.edit().putLong("t1",System.currentTimeMillis()).commit();

        doNoti = doNotification.doNotification(getApplicationContext());

        InitView();

        // The handler must exist before the delayed refresh below runs, because onRefresh passes
        // it to getNotificationData.
        InitHandler();

        //使用handler延时反应 用于显示刷新
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                //正在显示刷新中
                swipeRefreshLayout.setRefreshing(true);
                // setRefreshing(true) only shows the spinner and does not fire the listener, so
                // onRefresh is called directly to start the first load.
                onRefreshListener.onRefresh();
            }
        }, 100);

    }

    private void InitHandler() {
        // The handler is created on the main thread, so handleMessage runs there and may touch
        // views, even though doNotification sends from its worker thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what){
                    case 0:
                        swipeRefreshLayout.setRefreshing(false);
                        // Each refresh sets a new adapter, and that adapter shares listData, which
                        // later load-more replies append to.
                        listData = doNoti.queryData(loadMoreCount);
                        mAdapter = new MyAdapter(NotificationActivity.this, listData);
                        mRecyclerView.setAdapter(mAdapter);
                        break;
                    case 1:
                        // Case 1 relies on listData and mAdapter from an earlier case 0 reply, and
                        // it queries with the loadMoreCount already raised by onLoadMore.
                        ArrayList<DataBean> list = doNoti.queryData(loadMoreCount);
                        for (DataBean dataBean : list){
                            listData.add(dataBean);
                        }
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.loadMoreComplete();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void InitView() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView = (XRecyclerView)this.findViewById(R.id.notification_xrecyclerview);
        mRecyclerView.setLayoutManager(layoutManager);
        // The list's own pull-to-refresh is off, so refreshing comes only from the
        // SwipeRefreshLayout; this is why the onRefresh below is empty.
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(true);
        mRecyclerView.setLaodingMoreProgressStyle(7);

        //上拉或下拉刷新
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // a refresh started meanwhile reloads from the first page
                        if (swipeRefreshLayout.isRefreshing()) {
                            mRecyclerView.loadMoreComplete();
                            return;
                        }
                        // The count is raised only when a load actually starts, so a load-more
                        // skipped because of a refresh does not advance it.
                        loadMoreCount = loadMoreCount + 20;
                        doNoti.getNotificationData(handler,1);
                    }
                }, 1000);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.notification_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);


    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    //------$$$$$$$$$$$$$$$$$$$---------刷新事件监听器---------$$$$$$$$$$$$$$$$$$-----//

    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            swipeRefreshLayout.setRefreshing(true);

            // Reset before the request so that the what 0 reply queries with 0.
            loadMoreCount = 0;
            doNoti.getNotificationData(handler,0);

        }
    };


}
