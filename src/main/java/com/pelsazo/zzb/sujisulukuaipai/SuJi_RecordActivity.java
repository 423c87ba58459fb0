/*
 * Holds one template as the JSONArray data and draws it into items, one label and one answer
 * spinner per level-1 point. The answer spinners write "selected" straight into the JSONObjects of
 * data, so saving only needs data.toString(). In edit mode the title comes from QuickDB by id and
 * the rest from extras. In new mode the template spinner fills category, did and a default title,
 * and redraws the items. Saving needs a title and a category, then writes through QuickDB with the
 * part and com preferences.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;
import com.pelsazo.zzb.bean.Quick;
import com.pelsazo.zzb.db.QuickDB;
import com.pelsazo.zzb.db.Record_SuggestDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quick-note editor. A note is a template (a record_suggest row): a list of level-1 points,
 * each with level-2 answers of which one is "selected". With the extras of Suji_LookActivity
 * (category, data, did, id, com_name) it edits that note; without them it starts a new note from
 * a template picked in the spinner. 保存 stores it on the phone as not synced.
 */
public class SuJi_RecordActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * The "UserInfo" preferences: com selects the templates and, together with part, is stored
     * with the note.
     */
    private SharedPreferences sp;
    private EditText title;
    private Spinner templates;
    private LinearLayout items;
    private Quick quick = new Quick();
    /**
     * The note being edited. Its elements are shared with the answer spinners' listeners, and it
     * stays an empty array until a template or note parses.
     */
    private JSONArray data = new JSONArray();
    /**
     * One entry per template spinner item, in the same order: category, template JSON, and did as
     * text.
     */
    private final ArrayList<String[]> templateRows = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_suji_record);
        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        title = (EditText) findViewById(R.id.suji_record_title);
        templates = (Spinner) findViewById(R.id.suji_record_template);
        items = (LinearLayout) findViewById(R.id.suji_record_items);
        findViewById(R.id.suji_record_save).setOnClickListener(this);

        // Edit mode only for an id above 0; without the extra, the default -1 selects a new note.
        int id = getIntent().getIntExtra("id", -1);
        if (id > 0) {
            templates.setVisibility(View.GONE);
            QuickDB quickDB = new QuickDB(this);
            Quick stored = quickDB.queryQuick_recordById(id);
            quickDB.close();
            quick.setId(id);
            // A missing stored row leaves an empty title instead of failing.
            quick.setTitle(stored != null ? stored.getTitle() : "");
            quick.setCategory(getIntent().getStringExtra("category"));
            quick.setComName(getIntent().getStringExtra("com_name"));
            quick.setTabId(getIntent().getIntExtra("did", 0));
            title.setText(quick.getTitle());
            showItems(getIntent().getStringExtra("data"));
        } else {
            loadTemplates();
        }
    }

    private void loadTemplates() {
        Record_SuggestDB db = new Record_SuggestDB(this);
        Cursor c = db.selectByCom(sp.getString("com", ""));
        ArrayList<String> names = new ArrayList<String>();
        // Rows and names are added together, so a spinner position is also an index into
        // templateRows.
        while (c.moveToNext()) {
            String category = c.getString(c.getColumnIndex("category"));
            templateRows.add(new String[]{category, c.getString(c.getColumnIndex("data")),
                    "" + c.getInt(c.getColumnIndex("did"))});
            names.add(category);
        }
        c.close();
        db.close();
        templates.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
        templates.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] row = templateRows.get(position);
                quick.setCategory(row[0]);
                quick.setTabId(Integer.parseInt(row[2]));
                title.setText(row[0] + " " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
                showItems(row[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (names.isEmpty()) {
            Toast.makeText(this, "没有速记模板，请先同步", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One row a level-1 point: its name and a spinner of its level-2 answers.
     */
    private void showItems(String json) {
        items.removeAllViews();
        try {
            data = new JSONArray(json);
            for (int i = 0; i < data.length(); i++) {
                JSONObject point = data.getJSONObject(i);
                if (point.getInt("level") != 1) {
                    continue;
                }
                ArrayList<String> answers = new ArrayList<String>();
                final ArrayList<JSONObject> children = new ArrayList<JSONObject>();
                // Index of the answer marked "T". If none is marked, the first answer is used; if
                // several are, the last one wins.
                int selected = 0;
                // Scans the whole array for each point and matches every entry deeper than level 1
                // by its pId. For example, a point {id 1, level 1} with answers {pId 1, level 2}
                // and {pId 1, level 2, selected T} gives one row with the second answer chosen.
                for (int j = 0; j < data.length(); j++) {
                    JSONObject child = data.getJSONObject(j);
                    if (child.getInt("level") > 1 && child.getInt("pId") == point.getInt("id")) {
                        if ("T".equals(child.optString("selected"))) {
                            selected = children.size();
                        }
                        children.add(child);
                        answers.add(child.getString("name"));
                    }
                }
                TextView name = new TextView(this);
                name.setText(point.getString("name"));
                items.addView(name);
                Spinner answer = new Spinner(this);
                answer.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, answers));
                answer.setSelection(selected);
                // Set after setSelection, yet the spinner still reports its first selection at
                // layout. A loaded point with answers therefore always ends with exactly one
                // answer "T" and the rest "F", even if the stored data marked none.
                answer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            for (int k = 0; k < children.size(); k++) {
                                children.get(k).put("selected", k == position ? "T" : "F");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                items.addView(answer);
            }
        } catch (JSONException e) {
            // A parse error keeps the rows drawn so far. When the text itself does not parse, data
            // keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        String t = title.getText().toString().trim();
        // Category stays null until a template is chosen or the extras give one, so a new note
        // cannot be saved when there are no templates.
        if (t.length() == 0 || quick.getCategory() == null) {
            Toast.makeText(this, "请选择模板并填写标题", Toast.LENGTH_SHORT).show();
            return;
        }
        quick.setTitle(t);
        quick.setData(data.toString());
        QuickDB quickDB = new QuickDB(this);
        quickDB.save(quick, sp.getString("part", ""), sp.getString("com", ""));
        quickDB.close();
        Toast.makeText(this, "速记已保存", Toast.LENGTH_SHORT).show();
        finish();
    }
}
