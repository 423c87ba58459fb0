/*
 * Lets the user start a CTI data sync and shows the calls logged from known numbers. A tap on the
 * sync button disables it and runs doDownAndUp with syncHandler, whose message codes set the
 * status text; only the codes that end a sync enable the button again. On every resume
 * doFloatRecord runs with recordHandler, which receives the call list as the message object and
 * shows it through FloatRecordAdapter. Both handlers are created in onCreate with the no-argument
 * constructor, so their messages are handled on the main thread and may touch the views.
 */
package com.pelsazo.zzb.cti;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 来电: syncs the CTI data (the numbers of the company's customers and contacts) and lists the
 * calls logged from them. Tapping a call shows its caller card again.
 */
public class CTIActivity extends ToolbarActivity implements View.OnClickListener {
    private TextView statusText;
    private Button syncButton;
    private ListView listView;
    private Handler syncHandler;
    private Handler recordHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_cti);

        statusText = (TextView) findViewById(R.id.cti_status);
        syncButton = (Button) findViewById(R.id.cti_sync);
        listView = (ListView) findViewById(R.id.cti_record_list);
        syncButton.setOnClickListener(this);

        syncHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        statusText.setText("服务器上没有来电数据");
                        syncButton.setEnabled(true);
                        break;
                    case 12:
                        statusText.setText("网络不可用，请检查网络后重试");
                        syncButton.setEnabled(true);
                        break;
                    // Codes 16 and 19 only change the text and leave the button disabled, so the
                    // user cannot start a second sync while these states are shown.
                    case 16:
                        statusText.setText("服务器正在准备数据，20秒后重试...");
                        break;
                    case 17:
                        // Code 17 starts doDownAndUp again with the same handler, so the repeated
                        // run reports into this same switch.
                        doDownAndUp.doDownAndUp(CTIActivity.this).actionRun(syncHandler);
                        break;
                    case 18:
                        statusText.setText("当前账号没有来电数据权限");
                        syncButton.setEnabled(true);
                        break;
                    case 19:
                        statusText.setText("正在下载来电数据...");
                        break;
                    // msg.obj is the number count that CTIService.parseAndDown sends with STORED.
                    case CTIService.STORED:
                        statusText.setText("来电数据已更新，共" + msg.obj + "个号码");
                        syncButton.setEnabled(true);
                        break;
                    case CTIService.FAILED:
                        statusText.setText("来电数据下载失败，请重试");
                        syncButton.setEnabled(true);
                        break;
                    default:
                        break;
                }
            }
        };
        recordHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The element type is not checked at runtime, so the sender must put an ArrayList
                // of HashMaps in msg.obj.
                @SuppressWarnings("unchecked")
                ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) msg.obj;
                listView.setAdapter(new FloatRecordAdapter(CTIActivity.this, list));
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is fetched again each time the screen comes back.
        doFloatRecord.doFloatRecord(this).actionRun(recordHandler);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cti_sync) {
            syncButton.setEnabled(false);
            statusText.setText("正在连接服务器...");
            doDownAndUp.doDownAndUp(this).actionRun(syncHandler);
        }
    }
}
