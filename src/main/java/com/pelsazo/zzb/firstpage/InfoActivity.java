/*
 * Shows the DataBean entries fetched for one dashboard figure. onCreate sets the toolbar from the
 * title extra and wires a RecyclerView to MyAdapter over listData. It then asks doInfo for the
 * data with a Handler. A reply carrying an ArrayList replaces the list and toggles the empty hint,
 * and anything else is shown as a toast.
 */
package com.pelsazo.zzb.firstpage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;

/**
 * The day's entries behind one dashboard figure: extra "title" 回款, 签约 or 客户 picks the
 * server's daydata kind (hk, qy, kh).
 */
public class InfoActivity extends AppCompatActivity {
    /**
     * Owned by the activity and shared with the adapter by reference, so the handler edits it in
     * place and then notifies the adapter.
     */
    private final ArrayList<DataBean> listData = new ArrayList<>();
    private MyAdapter adapter;
    private TextView empty;

    /**
     * Any other title, or none, falls back to kh. For example, 签约 gives qy and 客户 gives kh.
     */
    static String dtOf(String title) {
        if ("回款".equals(title)) {
            return "hk";
        } else if ("签约".equals(title)) {
            return "qy";
        }
        return "kh";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        String title = getIntent().getStringExtra("title");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        empty = (TextView) findViewById(R.id.info_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.info_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyAdapter(this, listData);
        list.setAdapter(adapter);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj decides the outcome, not msg.what. A list means success, any other
                // object is shown as its text, and null gives the generic failure text.
                if (msg.obj instanceof ArrayList) {
                    listData.clear();
                    listData.addAll((ArrayList<DataBean>) msg.obj);
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(listData.isEmpty() ? View.VISIBLE : View.GONE);
                } else {
                    Toast.makeText(InfoActivity.this, msg.obj == null ? "加载失败" : msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The handler never reads what, so 0 carries no meaning here.
        doInfo.doInfo(getApplicationContext()).getInfoData(handler, 0, dtOf(title));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
