/*
 * Shows today's new-lead count and leads on to two other lead screens. onCreate asks doJiKe for
 * the tally with what 100 and a null third argument. The reply's today field fills the counter,
 * while a missing reply or bad JSON shows a dash. Each of the two buttons starts one activity.
 */
package com.pelsazo.zzb.jike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 集客: today's count of new leads, and the way to the shared pages and to the collected leads.
 */
public class JiKeActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * The what of the count request. The handler ignores every other what.
     */
    public static final int sync_d_jk_tongji = 100;
    private TextView today;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_ji_ke);

        today = (TextView) findViewById(R.id.jike_today);
        findViewById(R.id.jike_sharel).setOnClickListener(this);
        findViewById(R.id.jike_collect).setOnClickListener(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == sync_d_jk_tongji) {
                    try {
                        // msg.obj is null when the count could not be fetched.
                        today.setText(new JSONObject((String) msg.obj).getString("today"));
                    } catch (Exception e) {
                        // Catching Exception instead of JSONException alone also covers the cast
                        // failing on a reply that is not a String.
                        today.setText("-");
                    }
                }
            }
        };
        new doJiKe(this).getJiKeByCmd(handler, sync_d_jk_tongji, null);
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in onCreate route clicks here.
        switch (v.getId()) {
            case R.id.jike_sharel:
                startActivity(new Intent(this, JiKe_Collect_SharelActivity.class));
                break;
            case R.id.jike_collect:
                startActivity(new Intent(this, JiKe_collect_Stutas0ctivity.class));
                break;
        }
    }
}
