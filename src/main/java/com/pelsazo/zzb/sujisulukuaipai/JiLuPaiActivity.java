/*
 * Builds one list from two sources, the quick notes given by doSuJi and the files found in the
 * recordings folder, and rebuilds it on every resume and after a sync message. Row positions index
 * straight into items, so onItemClick tells a recording from a note by its filename key and starts
 * the matching screen. The sync button shows a status text and hands handler, with SYNC, to
 * sync_d_mp; a SYNC message clears the text and refreshes the list.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 记录拍: the quick notes (doSuJi.getSuJi) and the recordings in belnetia/zzb/sulu. 同步 fetches the
 * notes and templates changed on the server; a note opens Suji_LookActivity, a recording
 * SuLuPlayerActivity, 新建 the note editor.
 */
public class JiLuPaiActivity extends ToolbarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The message code passed to sync_d_mp and the only one the handler acts on.
     */
    private static final int SYNC = 0;
    private doSuJi mdoSuJi;
    private ListView listView;
    private TextView status;
    /**
     * Rows for the adapter, notes first and then recordings. showList replaces it each time, so
     * positions always match the list shown.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_ji_lu_pai);
        listView = (ListView) findViewById(R.id.jilupai_list);
        status = (TextView) findViewById(R.id.jilupai_status);
        listView.setOnItemClickListener(this);
        findViewById(R.id.jilupai_sync).setOnClickListener(this);
        findViewById(R.id.jilupai_new).setOnClickListener(this);
        mdoSuJi = doSuJi.doSuJi(this);
        // Created on the main thread with no looper argument, so handleMessage runs on the main
        // thread, where the views may be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == SYNC) {
                    status.setText("");
                    showList();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        showList();
    }

    private void showList() {
        items = mdoSuJi.getSuJi();
        for (HashMap<String, Object> note : items) {
            // A note's second line is its create_time and sync_status joined by two spaces.
            note.put("info", note.get("create_time") + "  " + note.get("sync_status"));
        }
        // listFiles gives null when the folder is missing or unreadable, and then only notes are
        // shown.
        File[] files = new File(Environment.getExternalStorageDirectory(), "belnetia/zzb/sulu").listFiles();
        if (files != null) {
            for (File f : files) {
                HashMap<String, Object> rec = new HashMap<String, Object>();
                rec.put("title", f.getName());
                rec.put("info", "录音");
                rec.put("filename", f.getName());
                items.add(rec);
            }
        }
        listView.setAdapter(new SimpleAdapter(this, items, R.layout.jilupai_item,
                new String[]{"title", "info"}, new int[]{R.id.jilupai_item_title, R.id.jilupai_item_info}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> item = items.get(position);
        Intent intent;
        if (item.containsKey("filename")) {
            intent = new Intent(this, SuLuPlayerActivity.class);
            intent.putExtra("filename", (String) item.get("filename"));
        } else {
            intent = new Intent(this, Suji_LookActivity.class);
            // A note's id must be an Integer in its map, or this cast fails.
            intent.putExtra("id", (Integer) item.get("id"));
        }
        intent.putExtra("title", (String) item.get("title"));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jilupai_sync:
                status.setText("正在同步...");
                mdoSuJi.sync_d_mp(handler, SYNC);
                break;
            case R.id.jilupai_new:
                startActivity(new Intent(this, SuJi_RecordActivity.class));
                break;
        }
    }
}
