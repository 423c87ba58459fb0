/*
 * Loads one collected lead by id through doJiKe and shows it. One handler serves both the detail
 * fetch (103) and the mark-as-handled call (104), and treats every non-null reply as lead JSON for
 * show(). The button starts disabled, show() enables it only while the status is not 已处理, and it
 * is disabled again while a mark request is out. The sharer's name comes from the stored
 * colleagues through doWelcome, keyed by the lead's owner.
 */
package com.pelsazo.zzb.jike;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;
import com.pelsazo.zzb.doWelcome;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One collected lead (extra "id"): its page title, who shared it, what the visitor left, when,
 * and whether it is handled. The button marks it handled.
 */
public class JiKe_CollectDetailActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Both whats reach the same handler, which never checks what.
     */
    public static final int sync_d_jk_collectd = 103;
    public static final int sync_d_jk_act = 104;
    private String id;
    private doJiKe mdoJiKe;
    private TextView title, name, content, creatdate, status;
    private Button act;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_ji_ke__collect_detail);

        id = getIntent().getStringExtra("id");
        title = (TextView) findViewById(R.id.jk_detail_title);
        name = (TextView) findViewById(R.id.jk_detail_name);
        content = (TextView) findViewById(R.id.jk_detail_content);
        creatdate = (TextView) findViewById(R.id.jk_detail_creatdate);
        status = (TextView) findViewById(R.id.jk_detail_status);
        act = (Button) findViewById(R.id.jk_detail_act);
        act.setOnClickListener(this);
        // Stays disabled until a lead has loaded, so no mark request can go out before there is
        // data.
        act.setEnabled(false);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // null means the call brought no reply, and the screen keeps what it already
                // shows.
                if (msg.obj == null) {
                    Toast.makeText(JiKe_CollectDetailActivity.this, "网络异常,请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The mark reply also goes through show(). A reply missing a field throws
                    // JSONException, which is only printed, and the fields set before it keep
                    // their new text.
                    show(new JSONObject((String) msg.obj));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        mdoJiKe = new doJiKe(this);
        mdoJiKe.getJiKeByCmd(handler, sync_d_jk_collectd, id);
    }

    private void show(JSONObject lead) throws JSONException {
        title.setText(lead.getString("title"));
        // Reads PeopleInfoDB on the main thread. getPeopleInfo never returns null, so an owner not
        // stored locally still yields a PeopleInfo.
        name.setText(doWelcome.doWelcome(this).getPeopleInfo(lead.getString("owner")).getName());
        content.setText(lead.getString("content"));
        creatdate.setText(lead.getString("creatdate"));
        String s = lead.getString("status");
        status.setText(s);
        // An exact text match: any other status, such as 未处理, leaves the button enabled and the
        // text grey.
        boolean done = s.equals("已处理");
        status.setTextColor(Color.parseColor(done ? "#339c89" : "#646464"));
        act.setEnabled(!done);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jk_detail_act) {
            act.setEnabled(false);
            // Here the extra is built as query text, while the detail fetch passes the bare id.
            mdoJiKe.getJiKeByCmd(handler, sync_d_jk_act, "&id=" + id + "&status=1");
        }
    }
}
