/*
 * Shows one saved quick-note record, read from QuickDB by the "id" intent extra, as a list of its
 * top-level items with a checked sub-item beside each. onCreate loads the record first and closes
 * at once when nothing was found; otherwise it sets up the buttons, flattens the record's JSON
 * into list and binds it with a SimpleAdapter. The edit button hands the record's fields to
 * SuJi_RecordActivity and the delete button removes the record after a confirm dialog; both then
 * close this screen. Records with sync_status 2 hide both buttons.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.db.QuickDB;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Suji_LookActivity extends AppCompatActivity {
    private Intent intent;
    private String title;
    private ListView listView;
    private QuickDB quickDB;
    private String jsonStr;
    private String category;
    private String com_name;
    private int did;
    private int id;
    private Quick quick;

    private Button edit;
    private Button del;
    private int sync_status;// 同步状态

    /**
     * Rows for the adapter; each map has "title" and, when a checked child exists, "selected".
     */
    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suji__look);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        intent = getIntent();
        getIntent().getExtras();
        title = intent.getStringExtra("title");

        id = intent.getIntExtra("id", -1);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(R.id.suji_look_listview);

        getDataFromDB();// 从数据库里获取数据 id,jsonStr
        // No record has this id (removed by a sync, or no extra): there is nothing to show.
        if (jsonStr == null) {
            finish();
            return;
        }
        // These steps run only with a record loaded, and initData parses jsonStr, so it must come
        // after getDataFromDB.
        createButton();

        initData();// 初始化数据

        buildListView();// 搭建listView

    }

    // 创建编辑与删除按钮..
    private void createButton() {

        edit = (Button) findViewById(R.id.sujiedit);
        del = (Button) findViewById(R.id.sujidel);

        // 已同步的速记不显示删除和编辑按钮
        if (sync_status == 2) {
            // INVISIBLE rather than GONE, so the hidden buttons keep their space in the layout.
            edit.setVisibility(View.INVISIBLE);
            del.setVisibility(View.INVISIBLE);
        }

        // 点击编辑转到编辑界面进行编辑
        edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The editor receives every field needed to rebuild the record, did included;
                // finishing this screen drops it from the back stack, so going back from the
                // editor skips it.
                Intent intent = new Intent(Suji_LookActivity.this,SuJi_RecordActivity.class);
                // 把id，category，jsonStr，did传送过去
                intent.putExtra("category", category);
                intent.putExtra("data", jsonStr);
                intent.putExtra("did", did);
                intent.putExtra("id", id);
                intent.putExtra("com_name", com_name);
                startActivity(intent);
                finish();

            }
        });

        // 删除当前的速记项目
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog dialog = new AlertDialog.Builder(Suji_LookActivity.this)
                        .setTitle("提示").setMessage("您确定要删除该速记吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The record is removed by its id, not by title.
                                quickDB.deleteSuJi(id);
                                // Closing right after deletion leaves no screen showing the
                                // removed record.
                                finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        }).create();

                dialog.show();

            }
        });
    }

    // 从数据库里获取数据
    private void getDataFromDB() {
        // quickDB is created before the query so onDestroy can close it even when the lookup fails
        // and onCreate finishes early.
        quick = new Quick();
        quickDB = new QuickDB(this);
        try {
            // If the lookup returns null, calling getData throws and the catch leaves jsonStr
            // null, which onCreate treats as no record.
            quick = quickDB.queryQuick_recordById(id);
            jsonStr = quick.getData();
            category = quick.getCategory();
            com_name = quick.getComName();
            sync_status = quick.getSync_status();
            did = quick.getTabId();// 有些需要用，有些不需要用
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化数据
    private void initData() {
        JSONArray jsonArray = null;

        try {
            // Malformed jsonStr throws here, so list stays empty and the screen shows no rows.
            jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject ob = new JSONObject(jsonArray.getString(i));
                // This local id shadows the record's id field; it is the item's own id, matched
                // against each child's pId.
                int id = ob.getInt("id");
                int level = ob.getInt("level");

                // 把一级默认title
                if (level == 1) {
                    map.put("title", ob.getString("name"));
                    // Each top-level item scans the whole array for its children, so the work
                    // grows with the square of the entry count.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject json = new JSONObject(jsonArray.getString(j));
                        try {
                            // 把一级下面的二级勾上项加入到listview中去
                            if (json.getInt("level") > 1 && json.getInt("pId") == id && json.getString("selected").equals("T")) {
                                // With several checked children the later one overwrites
                                // "selected": if B and then C are both marked "T" under parent A,
                                // the row shows A with C. Entries lacking one of the keys throw
                                // and are skipped by the empty catch.
                                map.put("selected", json.getString("name"));
                            }
                        } catch (Exception e) {}
                    }
                    // Only level-1 entries produce rows; children appear only through their
                    // parent's row.
                    list.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 搭建listview
    private void buildListView() {

        // The from and to arrays pair by index, "title" into suji_look_title and "selected" into
        // suji_look_selected; SimpleAdapter shows empty text for a row without "selected".
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list,
                R.layout.suji_look_item, new String[]{"title", "selected"},
                new int[]{R.id.suji_look_title, R.id.suji_look_selected});
        listView.setAdapter(simpleAdapter);

    }

    @Override
    protected void onDestroy() {
        // Also runs after the early finish in onCreate, where quickDB has already been set.
        quickDB.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        boolean flag = true;
        int id = item.getItemId();

        //返回键
        if (id == android.R.id.home) {
            finish();
        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }
}
