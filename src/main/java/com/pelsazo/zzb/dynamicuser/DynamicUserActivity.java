/*
 * Shows one person's profile and a paged list of their dynamic entries. onCreate reads the "part"
 * extra, looks up that person's PeopleInfo, builds the views and the Handler, then starts a
 * refresh 100 ms later. A refresh resets the offset to 0 and asks doDynamicUser for data with what
 * 0. A load-more raises the offset by 20 and asks with what 1. When data is ready the Handler
 * either replaces the list (0) or appends the next page (1), reading each page with
 * queryData(offset).
 */
package com.pelsazo.zzb.dynamicuser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.bean.PeopleInfo;
import com.pelsazo.zzb.doWelcome;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DynamicUserActivity extends AppCompatActivity {

	private XRecyclerView mRecyclerView;
	private MyAdapter mAdapter;
	private SharedPreferences sp;
	private ArrayList<DataBean> listData;
	private ImageView dynamic_user_icon;
	private SwipeRefreshLayout swipeRefreshLayout;
    private String part;
    private PeopleInfo peopleInfo;
    private Handler handler;
    private doDynamicUser douser;
    private TextView bmzw;
    private TextView name;
    /**
     * Row offset given to queryData; it is 0 after each refresh and grows by 20 per load-more.
     */
    private int loadMoreCount=0;
	/**
	 * The avatar is looked up in this folder as "<part>.jpg".
	 */
	@SuppressLint("SdCardPath")
	public static String iconPath = Environment.getExternalStorageDirectory() + File.separator
	+ "belnetia/zzb/icon/";
	@Override
	protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy applies its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_user);
        sp=getSharedPreferences("UserInfo", MODE_PRIVATE);
        douser=doDynamicUser.doDynamicUser(getApplicationContext());
        part=getIntent().getStringExtra("part");
        peopleInfo=doWelcome.doWelcome(getApplicationContext()).getPeopleInfo(part);
        // InitView must run before the delayed refresh because it assigns swipeRefreshLayout.
        // InitHandler must also run first, because the refresh passes handler to
        // getDynamicUserData.
        InitView();
        InitHandler();
        //此handler用来加载刷新控件的下拉动画延时。
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				onRefreshListener.onRefresh();
			}
		}, 100);
    }

    private void InitHandler() {
        // A Handler built without a Looper here binds to the main thread, so handleMessage can
        // touch views.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        swipeRefreshLayout.setRefreshing(false);
                        try{
                            String icon=msg.obj.toString();
                        }catch (Exception e){
                        }
						// A local avatar file wins. Otherwise the PeopleInfo spic string is turned
						// into a bitmap. If neither exists, the image is left unchanged.
						if(FileUtil.isExistFile(iconPath + part+".jpg")){
							dynamic_user_icon.setImageBitmap(BaseUtils.toRoundBitmap(BitmapFactory.decodeFile(iconPath + part+".jpg")));
						}else if(peopleInfo.getSpic().length()>0){
							dynamic_user_icon.setImageBitmap(BaseUtils.toRoundBitmap(BaseUtils.convertStringToIcon(peopleInfo.getSpic())));
						}
                        // A new adapter replaces any earlier list, so a refresh never keeps stale
                        // rows.
                        listData=douser.queryData(loadMoreCount);
                        mAdapter=new MyAdapter(DynamicUserActivity.this,listData);
                        mRecyclerView.setAdapter(mAdapter);
                        break;
                    case 1:
                    	 // Appends to the list the current adapter already holds. This relies on a
                    	 // what-0 message having arrived first, so listData and mAdapter are set.
                    	 ArrayList<DataBean> tmp =douser.queryData(loadMoreCount);
                         for(DataBean dataBean:tmp){
                             listData.add(dataBean);
                         }
                         mAdapter.notifyDataSetChanged();
 						mRecyclerView.loadMoreComplete();
                    	break;
                }
            }
        };
    }

    private void InitView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout ctl=(CollapsingToolbarLayout)findViewById(R.id.toolbar_layout);
        ctl.setTitle(peopleInfo.getName());
        bmzw=(TextView)findViewById(R.id.dynamic_user_bmzw);
        String zw="";
        // Types 0 and 3 show 老板, 1 and 4 show 经理, 2 and 6 show 员工, and 5 shows 助理. Any other value
        // shows the department alone.
        switch (peopleInfo.getType()){
            case 0:
                zw="  老板";
                break;
            case 1:
                zw="  经理";
                break;
            case 2:
                zw="  员工";
                break;
            case 3:
                zw="  老板";
                break;
            case 4:
                zw="  经理";
                break;
            case 5:
                zw="  助理";
                break;
            case 6:
                zw="  员工";
                break;
        }
        bmzw.setText(peopleInfo.getDep()+zw);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dynamic_user_icon=(ImageView)findViewById(R.id.dynamic_user_icon);
        mRecyclerView=(XRecyclerView)findViewById(R.id.dynamic_user_xrecyclerview);
        mRecyclerView.setLayoutManager(layoutManager);
		// Pull-to-refresh is handled by the SwipeRefreshLayout, so the list's own refresh stays
		// off and its onRefresh is empty.
		mRecyclerView.setPullRefreshEnabled(false);//设置不可以刷新
        mRecyclerView.setLoadingMoreEnabled(true);//设置可以加载更多
        mRecyclerView.setLaodingMoreProgressStyle(7);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                //在这里实现加载更多的方法
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The offset grows by 20 on each load-more after a 1 s delay. For example,
						// the third load-more queries from 60. A refresh started meanwhile has reset
						// the offset and reloads the first page, so this load-more is dropped.
						if (swipeRefreshLayout.isRefreshing()) {
							mRecyclerView.loadMoreComplete();
							return;
						}
						loadMoreCount=loadMoreCount+20;
						douser.getDynamicUserData(handler,1,part);
					}
				}, 1000);
            }
        });
		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.dynamic_user_swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
    }

	/**
	 * Also called directly by the delayed start in onCreate, so it sets the refreshing state
	 * itself rather than relying on a swipe.
	 */
	SwipeRefreshLayout.OnRefreshListener onRefreshListener=new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			swipeRefreshLayout.setRefreshing(true);
			loadMoreCount=0;
			douser.getDynamicUserData(handler,0,part);
		}
	};

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
