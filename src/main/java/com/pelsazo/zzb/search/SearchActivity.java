/*
 * Sends the trimmed, URL-encoded key through doCusSearch and shows the reply in a list backed by
 * the names field. On every reply the handler empties names. It refills the list from an ArrayList
 * of maps using each map's "name", or shows any other reply object as text, then notifies the
 * adapter.
 */
package com.pelsazo.zzb.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.doCusSearch;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Customer search: sends the typed key to the server and lists the names found (same and
 * similar names). An empty key is refused.
 */
public class SearchActivity extends AppCompatActivity {
    private EditText key;
    private TextView result;
    /**
     * The adapter wraps this same list, so it is changed in place and notifyDataSetChanged redraws
     * it.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        key = (EditText) findViewById(R.id.search_key);
        result = (TextView) findViewById(R.id.search_result);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.search_list)).setAdapter(adapter);

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared on every reply, so an error reply also wipes the earlier results.
                names.clear();
                if (msg.obj instanceof ArrayList) {
                    for (HashMap<String, Object> item : (ArrayList<HashMap<String, Object>>) msg.obj) {
                        // String.valueOf turns a missing name into the text "null" rather than
                        // failing.
                        names.add(String.valueOf(item.get("name")));
                    }
                    result.setText(names.isEmpty() ? "没有找到相关客户" : "找到 " + names.size() + " 个客户");
                } else {
                    // Any other object is shown as text, and a null obj shows as "null".
                    result.setText(String.valueOf(msg.obj));
                }
                adapter.notifyDataSetChanged();
            }
        };
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String k = key.getText().toString().trim();
                // The key is trimmed first, so input of only spaces is refused too.
                if (k.length() == 0) {
                    Toast.makeText(SearchActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                    return;
                }
                result.setText("正在搜索...");
                // The key is URL-encoded before sending; for example, a space goes out as +.
                new doCusSearch(getApplicationContext()).cusSearch(handler, URLEncoder.encode(k));
            }
        });
        findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
