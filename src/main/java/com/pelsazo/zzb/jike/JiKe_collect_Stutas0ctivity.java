/*
 * Lists collect records with status0=1 in pages, loaded through doJiKe under what code 102 and
 * drawn by JK_Collect_Status0_Adapter. Every request carries the page number followed by
 * &status0=1, so doJiKe sends cmd=sync_d_jk_collectl&page=N&status0=1. A refresh sets
 * collect_next_page to 1 and nulls collect_list, and the handler then binds a fresh adapter to the
 * first reply's list. The refresh runs once automatically 100 ms after onCreate, and again on each
 * pull-down. Later replies are appended to collect_list, and the collect_next_page from each reply
 * picks the page that the next load-more asks for.
 */
package com.pelsazo.zzb.jike;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class JiKe_collect_Stutas0ctivity extends AppCompatActivity {
    /**
     * Matches case 102 in doJiKe.getJiKeByCmd and in the handler below.
     */
    public static final int sync_d_jk_collectl = 102;
    private ProgressDialog pBar;
    /**
     * Made on the main thread in onCreate; doJiKe posts its replies to it from a background
     * thread.
     */
    private Handler handler;
    private doJiKe mdoJiKe;
    private XRecyclerView mXRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from the next_page field of every reply; 0 stops further load-more requests.
     */
    private int collect_next_page =1;
    /**
     * Set to null by each refresh, and replaced by the next reply that parses.
     */
    private JSONArray collect_list=new JSONArray();


    private XRecyclerView.LoadingListener loadingListener;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private JK_Collect_Status0_Adapter mJk_collect_adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy's wrapper is applied to the base context so its fonts reach this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_ke_collect__stutas0ctivity);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case sync_d_jk_collectl:
                        if(pBar!=null){pBar.dismiss();}
                        try {
                            // msg.obj is null when doJiKe's download or unpacking failed. That
                            // case, bad JSON or a missing key all drop to the catch, which only
                            // stops the spinners.
                            JSONObject jk_collectl=new JSONObject((String)msg.obj);
                            collect_next_page=jk_collectl.getInt("next_page");

                            // Both null and empty select the else branch, so only a list that
                            // already has rows is grown in place.
                            if(collect_list!=null && collect_list.length()>0){
                                JSONArray ajd = jk_collectl.getJSONArray("list");
                                for (int i=0;i<ajd.length();i++){
                                    collect_list.put(ajd.getJSONObject(i));
                                }
                                mJk_collect_adapter.notifyDataSetChanged();
                                mXRecyclerView.loadMoreComplete();
                            }else {
                                // Example: a reply after a refresh with next_page 2 and ten rows
                                // makes collect_list those ten rows under a new adapter, and the
                                // next load-more asks for page 2.
                                collect_list= jk_collectl.getJSONArray("list");
                                mJk_collect_adapter=new JK_Collect_Status0_Adapter(JiKe_collect_Stutas0ctivity.this,collect_list);
                                mXRecyclerView.setAdapter(mJk_collect_adapter);
                                swipeRefreshLayout.setRefreshing(false);
                                mXRecyclerView.loadMoreComplete();


                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                            mXRecyclerView.loadMoreComplete();
                        }
                        break;

                }
            }
        };
        initView();
        mdoJiKe=new doJiKe(JiKe_collect_Stutas0ctivity.this);
        // Posted so it runs once onCreate is done and initView has created onRefreshListener; it
        // shows the spinner and loads page 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //延迟触发首次刷新
                swipeRefreshLayout.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        }, 100);
    }
    private void initView(){
        //初始化recycleview
        mXRecyclerView = (XRecyclerView) findViewById(R.id.jk_collect_status0_xrecyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mXRecyclerView.setLayoutManager(layoutManager);
        //禁止下拉刷新事件
        mXRecyclerView.setPullRefreshEnabled(false);
        mXRecyclerView.setLoadingMoreEnabled(true);// 设置加载更多属性
        mXRecyclerView.setLaodingMoreProgressStyle(7);//更多刷新样式
        loadingListener=new XRecyclerView.LoadingListener() {//上拉监听器
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The one-second delay runs on the main thread, so collect_next_page is read after
                // any reply that arrived in the meantime.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A 0 from the last reply ends paging through noMoreLoading instead of
                        // sending a request.
                        if (collect_next_page !=0 )
                            mdoJiKe.getJiKeByCmd(handler,sync_d_jk_collectl,""+ collect_next_page +"&status0=1");
                        else
                            mXRecyclerView.noMoreLoading();
                    }
                }, 1000);
            }
        };
        mXRecyclerView.setLoadingListener(loadingListener);

        //SwipeRefreshlayout主要用来做下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.jk_collect_status0_swipeRefreshLayout);
        //刷新的监听事件
        onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                collect_next_page =1;
                // Without nulling, the handler would append the new first page to the old rows
                // instead of replacing them.
                collect_list=null;
                mdoJiKe.getJiKeByCmd(handler,sync_d_jk_collectl, collect_next_page +"&status0=1");
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rt = false;
        switch (item.getItemId()) {
            // The up arrow from onCreate ends the activity; other items use the default handling.
            case android.R.id.home:
                finish();
                rt = true;
                break;

            default:
                rt = super.onOptionsItemSelected(item);
        }
        return rt;
    }
}
