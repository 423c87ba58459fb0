/*
 * Shows the company's logged incoming calls as a list. onResume reads RecordService.select with
 * the UserInfo preferences and turns each joined row into three display strings for a
 * SimpleAdapter. The list is rebuilt on every resume, so calls logged while the screen was away
 * show up when the user returns.
 */
package com.pelsazo.zzb.callrecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.bean.Record;
import com.pelsazo.zzb.cti.RecordService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通话记录: the incoming calls of known numbers, as RecordService logged them.
 */
public class CallRecordActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_call_record);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> r : RecordService.select(this, sp)) {
            Record record = (Record) r.get("record");
            Contact contact = (Contact) r.get("contact");
            Customer customer = (Customer) r.get("customer");
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("number", record.number);
            // Contact is never null here because select fills in an empty one, but customer may be
            // null. A contact named N whose customer is named C shows "N  C", and a number with no
            // CTI entry shows an empty name.
            row.put("name", (contact.name != null ? contact.name : "")
                    + (customer != null ? "  " + customer.cu_name : ""));
            // The count is shown with 次 appended, so a number that called 3 times shows its last
            // time, two spaces and "3次".
            row.put("time", record.time + "  " + record.count + "次");
            rows.add(row);
        }
        ListView list = (ListView) findViewById(R.id.call_record_list);
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.call_record_item,
                new String[]{"number", "name", "time"},
                new int[]{R.id.call_record_number, R.id.call_record_name, R.id.call_record_time}));
        TextView empty = (TextView) findViewById(R.id.call_record_empty);
        // The text is cleared when rows exist, so an empty-list message from an earlier resume
        // does not stay on screen.
        empty.setText(rows.isEmpty() ? "还没有通话记录" : "");
    }
}
