/*
 * Lists queued recordings by title and uploads them all on a background thread when the button is
 * tapped. The queue lives as JSON in preferences. showQueue reads it to build the list. upAll
 * reads it again on the worker thread, posts each file, removes the entries that succeeded or
 * cannot be sent, and writes the queue back. The summary then goes through handler, so the UI
 * update runs on the main thread.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.WifiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the recorded day-report replies queued in pref "upFile" ({"0":{id,title},…}, the
 * recordings being belnetia/zzb/dayrep/<id>.mp3). Each one the server takes (ret 1) leaves the
 * queue and its file is deleted.
 */
public class UpAudioFileActivity extends AppCompatActivity {
    private SharedPreferences sp;
    private ArrayAdapter<String> adapter;
    /**
     * This list backs the adapter. It changes only in showQueue, which runs on the main thread.
     */
    private final ArrayList<String> titles = new ArrayList<>();
    private Button upload;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_audio_file);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("上传回复");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        ((ListView) findViewById(R.id.up_audio_list)).setAdapter(adapter);
        upload = (Button) findViewById(R.id.up_audio_btn);
        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upAll();
            }
        });
        // Created in onCreate, so it is bound to the main looper; it refreshes the list,
        // re-enables the button and shows the summary text.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showQueue();
                upload.setEnabled(true);
                Toast.makeText(UpAudioFileActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        };
        showQueue();
    }

    /**
     * A missing pref reads as an empty queue, and malformed JSON also gives an empty object, so
     * callers never see a parse error.
     */
    private JSONObject queue() {
        try {
            return new JSONObject(sp.getString("upFile", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void showQueue() {
        titles.clear();
        JSONObject q = queue();
        Iterator<String> keys = q.keys();
        while (keys.hasNext()) {
            JSONObject j = q.optJSONObject(keys.next());
            // Entries that are not objects are left out of the list.
            if (j != null) {
                titles.add(j.optString("title"));
            }
        }
        adapter.notifyDataSetChanged();
        // The button is enabled only while there is something to upload.
        upload.setEnabled(titles.size() > 0);
    }

    private void upAll() {
        // The network is checked before the button is disabled, so on failure the button stays
        // usable and nothing is sent.
        if (!WifiUtil.HttpTest(this).equals("ok")) {
            Toast.makeText(this, "网络不可用，请检查重试", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so that a second tap cannot start a parallel upload of the same queue.
        upload.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String dir = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/dayrep/";
                String url = BaseUtils.getLocalProperty("URL", getApplicationContext()) + "/inf2/mxdayrep.xt";
                JSONObject q = queue();
                int done = 0;
                Iterator<String> keys = q.keys();
                ArrayList<String> sent = new ArrayList<>();
                while (keys.hasNext()) {
                    String k = keys.next();
                    JSONObject j = q.optJSONObject(k);
                    // For an entry with id "57" the path is the dayrep folder plus "57.mp3".
                    String file = dir + (j == null ? "" : j.optString("id")) + ".mp3";
                    // Entries that are not objects, or whose file is gone, are dropped from the
                    // queue without counting as uploaded.
                    if (j == null || !FileUtil.isExistFile(file)) {
                        sent.add(k);
                        continue;
                    }
                    String result = HttpUtil.httpPostBase64(url, file, "key=upaudiofile&id=" + j.optString("id")
                            + "&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", ""));
                    try {
                        // Only ret 1 deletes the file and removes the entry. Any other value, or a
                        // reply that is not JSON, leaves the entry queued for the next try.
                        if (new JSONObject(result).getInt("ret") == 1) {
                            FileUtil.deleteFile(file);
                            sent.add(k);
                            done++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Removal waits until the loop ends, so q is not changed while its key iterator is
                // in use.
                for (String k : sent) {
                    q.remove(k);
                }
                sp.edit().putString("upFile", q.toString()).commit();
                // Example: three entries, one with no file, one accepted and one rejected, give
                // done 1 and one entry left.
                handler.obtainMessage(0, "已上传 " + done + " 个，剩余 " + q.length() + " 个").sendToTarget();
            }
        }).start();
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
