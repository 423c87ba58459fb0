/*
 * Reads two JSON objects from the "UserInfo" preferences on every resume. dayrepData, whose values
 * each carry a title, fills the report list, and the key count of upFile is the number of queued
 * replies. Because both are read in onResume, the list and count are refreshed each time the
 * screen returns from ListenDayrep or the upload screen.
 */
package com.pelsazo.zzb.rzybao;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;
import com.pelsazo.zzb.UpAudioFileActivity;
import com.pelsazo.zzb.util.ListenDayrep;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志宝: the day reports not listened to yet and the replies waiting for upload. 收听日报 starts
 * ListenDayrep, 上传回复 opens the upload screen.
 */
public class RZYBaoActivity extends ToolbarActivity implements View.OnClickListener {
    private SharedPreferences sp;
    private ListView reports;
    private TextView replies;
    private Button upload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_rzybao);
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        reports = (ListView) findViewById(R.id.rzybao_reports);
        replies = (TextView) findViewById(R.id.rzybao_replies);
        upload = (Button) findViewById(R.id.rzybao_upload);
        findViewById(R.id.rzybao_listen).setOnClickListener(this);
        upload.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> titles = new ArrayList<String>();
        int queued = 0;
        try {
            // A missing key reads as "{}", giving no reports and zero queued.
            JSONObject dayrepData = new JSONObject(sp.getString("dayrepData", "{}"));
            for (int i = 0; i < dayrepData.length(); i++) {
                // Each key of dayrepData maps to a report object, and only its title is shown.
                titles.add(dayrepData.getJSONObject(dayrepData.names().getString(i)).getString("title"));
            }
            // Only the number of keys in upFile is used here.
            queued = new JSONObject(sp.getString("upFile", "{}")).length();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reports.setAdapter(new ArrayAdapter<String>(this, R.layout.rzybao_item, titles));
        replies.setText("待上传回复：" + queued);
        // Enabled only when at least one reply is queued.
        upload.setEnabled(queued > 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rzybao_listen:
                // ListenDayrep is given this activity; no reference to the instance is kept here.
                new ListenDayrep(this);
                break;
            case R.id.rzybao_upload:
                startActivity(new Intent(this, UpAudioFileActivity.class));
                break;
        }
    }
}
