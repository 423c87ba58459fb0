/*
 * Shows a paged list of sharel records that doJiKe fetches off the main thread and returns as a
 * JSON string. onCreate builds the handler and the views, and 100 ms later fires the swipe
 * listener. That listener resets next_page to 1, nulls data_list and requests that page with what
 * code 101. The handler reads next_page and list from each reply: it binds a new adapter when
 * data_list is null or empty, and appends to the existing rows otherwise. Load-more waits one
 * second, then asks for next_page, or ends paging once a reply has set it to 0.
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

public class JiKe_Collect_SharelActivity extends AppCompatActivity {
    /**
     * Passed to doJiKe.getJiKeByCmd as the what code, which sends the sync_d_jk_sharel page
     * request. The reply comes back to its case below.
     */
    public static final int sync_d_jk_sharel = 101;
    private ProgressDialog pBar;
    /**
     * Built in onCreate on the main thread, so the replies that doJiKe sends from its worker
     * thread are handled here on the UI thread.
     */
    private Handler handler;
    private doJiKe mdoJiKe;
    private XRecyclerView mXRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page to request next, copied from each reply; 0 means there are no further pages.
     */
    private int next_page =1;
    private JSONArray data_list=new JSONArray();


    private XRecyclerView.LoadingListener loadingListener;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private JK_Sharel_Adapter mJk_sharel_adapter;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Calligraphy so its font handling applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_ke__collect__sharel);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case sync_d_jk_sharel:
                        if(pBar!=null){pBar.dismiss();}
                        try {
                            // A missing, non-JSON or incomplete reply throws here or below; the
                            // catch only stops both spinners and keeps the rows already shown.
                            JSONObject jd=new JSONObject((String)msg.obj);
                            next_page=jd.getInt("next_page");

                            // A non-empty data_list means this reply is a further page, so its
                            // rows are appended to the array the adapter was built with.
                            if(data_list!=null && data_list.length()>0){
                                JSONArray ajd = jd.getJSONArray("list");
                                for (int i=0;i<ajd.length();i++){
                                    data_list.put(ajd.getJSONObject(i));
                                }
                                mJk_sharel_adapter.notifyDataSetChanged();
                                mXRecyclerView.loadMoreComplete();
                            }else {
                                // Reached after a refresh has nulled data_list; the page replaces
                                // it and a new adapter is bound. An empty first page leaves
                                // data_list empty, so the next reply lands here as well.
                                data_list= jd.getJSONArray("list");
                                mJk_sharel_adapter=new JK_Sharel_Adapter(JiKe_Collect_SharelActivity.this,data_list);
                                mXRecyclerView.setAdapter(mJk_sharel_adapter);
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
        mdoJiKe=new doJiKe(JiKe_Collect_SharelActivity.this);
        // Runs after onCreate returns, when the handler, the views and mdoJiKe are all set, and
        // starts the first load the way a pull-down would.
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
        mXRecyclerView = (XRecyclerView) findViewById(R.id.jk_collect_sharel_xrecyclerview);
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
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads next_page as the latest reply left it; e.g. 3 is sent as the text
                        // "3", which doJiKe appends as &page=3.
                        if (next_page !=0 )
                            mdoJiKe.getJiKeByCmd(handler,sync_d_jk_sharel,""+next_page);
                        else
                            mXRecyclerView.noMoreLoading();
                    }
                }, 1000);
            }
        };
        mXRecyclerView.setLoadingListener(loadingListener);

        //SwipeRefreshlayout主要用来做下拉刷新
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.jk_collect_sharel_swipeRefreshLayout);
        //刷新的监听事件
        onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                next_page =1;
                // Nulling data_list rather than emptying it sends the coming reply to the
                // handler's replace branch.
                data_list=null;
                mdoJiKe.getJiKeByCmd(handler,sync_d_jk_sharel,""+next_page);
            }
        };
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rt = false;
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes the screen.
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
