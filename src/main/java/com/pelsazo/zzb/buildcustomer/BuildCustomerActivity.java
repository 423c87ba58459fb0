/*
 * Drives the customer form through commands run by doBuildCustomer, one at a time. Each reply
 * reaches onReply on the main thread through handler. onReply uses running together with the
 * reply's cmd field to pick the next step: 0, sync_d_rs1, 2, getFile, 3, 4, sync_d_cu_type, 2,
 * getFile, 5, and finally refresh_type, which reloads the type spinner. Saving builds a
 * form-encoded string and runs command 1, whose sync_u_qcu reply either closes the screen or shows
 * the error.
 */
package com.pelsazo.zzb.buildcustomer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建客户: the customer form. On opening it syncs the form data and the templates (commands 0,
 * 2, 3) and then the customer types (4, 2, 5), one command at a time. A template picked in
 * BuildCustomer_TemplateActivity (result 2) goes with the customer, and 保存 sends it (command 1).
 */
public class BuildCustomerActivity extends ToolbarActivity implements View.OnClickListener {
    /**
     * Distinct from the template picker's request code 2, so onActivityResult can tell the two
     * results apart.
     */
    private static final int PICK_PICTURE = 3;
    private SharedPreferences sp;
    private doBuildCustomer doBuild;
    private Handler handler;
    /** The command last started; its reply is the next message. */
    private int running = -1;
    /**
     * Both are set from the filemd of the sync replies. typeFile stays null until the type phase
     * begins, which is how onReply tells the two getFile replies apart.
     */
    private String templateFile;
    private String typeFile;
    /**
     * Empty until a template is picked, and sent empty otherwise.
     */
    private String category = "";
    private String jsonStr = "";
    private String did = "";
    private String picPath = "";
    /**
     * Parallel to the spinner rows: row i's type number is typeNums[i].
     */
    private ArrayList<Integer> typeNums = new ArrayList<Integer>();

    private EditText name, tel, address, contact;
    private Spinner type;
    private TextView templateName, status;
    private ImageView pic;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_build_customer);

        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        name = (EditText) findViewById(R.id.bc_name);
        tel = (EditText) findViewById(R.id.bc_tel);
        address = (EditText) findViewById(R.id.bc_address);
        contact = (EditText) findViewById(R.id.bc_contact);
        type = (Spinner) findViewById(R.id.bc_type);
        templateName = (TextView) findViewById(R.id.bc_template_name);
        status = (TextView) findViewById(R.id.bc_status);
        pic = (ImageView) findViewById(R.id.bc_pic);
        save = (Button) findViewById(R.id.bc_save);
        findViewById(R.id.bc_template).setOnClickListener(this);
        pic.setOnClickListener(this);
        save.setOnClickListener(this);

        doBuild = doBuildCustomer.buildCustomer(this);
        // Built on the main thread in onCreate, so onReply runs there and may touch the views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onReply((JSONObject) msg.obj);
            }
        };
        // Fills the spinner at once with types saved by an earlier sync; refresh_type reloads it
        // later.
        loadTypes();
        status.setText("正在同步客户模板...");
        run(0, "0", sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""));
    }

    /**
     * The command number goes first, e.g. run(2, "f") passes [2, "f"]. running holds a single
     * value and each reply is matched to the last command started, so only one command should be
     * in flight.
     */
    private void run(int cmd, Object... rest) {
        running = cmd;
        Object[] parm = new Object[rest.length + 1];
        parm[0] = cmd;
        System.arraycopy(rest, 0, parm, 1, rest.length);
        doBuild.actionRun(handler, parm);
    }

    private void onReply(JSONObject reply) {
        int cmd = running;
        // Cleared before handling, because the handling may start the next command and set it
        // again.
        running = -1;
        try {
            if (cmd == 3) {
                // command 3 answers with no object: the templates are now in buildcustomer_mb
                status.setText("正在同步客户类型...");
                // This is reached for any command 3 reply, null included, because it comes before
                // the null check below.
                run(4, "0", sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""));
                return;
            }
            // Any other missing reply stops the chain here; the form keeps the data already
            // stored.
            if (reply == null) {
                status.setText("同步失败,请重试");
                return;
            }
            String result = reply.getString("result");
            switch (reply.getString("cmd")) {
                case "sync_d_rs1":
                    templateFile = new JSONObject(result).getString("filemd");
                    run(2, templateFile);
                    break;
                case "sync_d_cu_type":
                    typeFile = new JSONObject(result).getString("filemd");
                    run(2, typeFile);
                    break;
                case "getFile":
                    // "false" shows the download-failed text; any other text is shown as it is.
                    if (!result.equals("true")) {
                        status.setText(result.equals("false") ? "下载失败,请重试" : result);
                    } else if (cmd == 2 && typeFile != null) {
                        // On the first getFile, typeFile is still null, so command 3 follows. On
                        // the second it has been set, so command 5 starts here.
                        run(5, typeFile);
                    } else {
                        run(3, templateFile);
                    }
                    break;
                case "refresh_type":
                    loadTypes();
                    status.setText("");
                    break;
                case "sync_u_qcu":
                    // Re-enabled before ok is checked, so a rejected save can be retried.
                    save.setEnabled(true);
                    JSONObject r = new JSONObject(result);
                    if (r.getInt("ok") == 1) {
                        Toast.makeText(this, "客户已保存", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        status.setText(r.getString("errmsg"));
                    }
                    break;
            }
        } catch (JSONException e) {
            // a reply that is no JSON is the request's error text; an empty one, no answer at all
            String text = reply != null ? reply.optString("result") : "";
            // Save is enabled again so that a failed save can be retried.
            status.setText(text.length() > 0 ? text : "网络异常,请重试");
            save.setEnabled(true);
        }
    }

    private void loadTypes() {
        ArrayList<String> names = new ArrayList<String>();
        typeNums.clear();
        try {
            // Expects keys "0", "1", …, each holding a name and a num; the loop stops at the first
            // missing or malformed key.
            JSONObject types = new JSONObject(sp.getString("buildcustomer_type", "{}"));
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject("" + i);
                names.add(t.getString("name"));
                // E.g. {"0":{"name":"A","num":7},"1":{"name":"B","num":9}} gives rows A and B, and
                // choosing B sends cu_type=9.
                typeNums.add(t.getInt("num"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        type.setAdapter(adapter);
    }

    private String[] templateTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        try {
            JSONObject mb = new JSONObject(sp.getString("buildcustomer_mb", "{}"));
            for (int i = 0; i < mb.length(); i++) {
                // Each title is the template's row.category, in key order; the array goes to the
                // picker as extra "title".
                titles.add(mb.getJSONObject("" + i).getJSONObject("row").getString("category"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return titles.toArray(new String[titles.size()]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bc_template: {
                Intent intent = new Intent(this, BuildCustomer_TemplateActivity.class);
                intent.putExtra("title", templateTitles());
                // The picker answers with result code 2 rather than RESULT_OK; see
                // onActivityResult.
                startActivityForResult(intent, 2);
                break;
            }
            case R.id.bc_pic: {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PICTURE);
                break;
            }
            case R.id.bc_save:
                saveCustomer();
                break;
        }
    }

    private void saveCustomer() {
        String cuName = name.getText().toString().trim();
        // An empty or blank name stops the save before anything is sent.
        if (cuName.length() == 0) {
            Toast.makeText(this, "请输入客户名称", Toast.LENGTH_SHORT).show();
            return;
        }
        int pos = type.getSelectedItemPosition();
        // A position outside typeNums, such as -1 when the spinner is empty, sends an empty
        // cu_type. did is added without encoding.
        String cuiInfo = "cu_name=" + URLEncoder.encode(cuName)
                + "&cu_type=" + (pos >= 0 && pos < typeNums.size() ? typeNums.get(pos) : "")
                + "&tel=" + URLEncoder.encode(tel.getText().toString().trim())
                + "&address=" + URLEncoder.encode(address.getText().toString().trim())
                + "&con_name=" + URLEncoder.encode(contact.getText().toString().trim())
                + "&mb_did=" + did
                + "&mb_category=" + URLEncoder.encode(category)
                + "&mb_data=" + URLEncoder.encode(jsonStr);
        // The button stays disabled until the sync_u_qcu reply or a reply that fails to parse.
        save.setEnabled(false);
        status.setText("正在保存...");
        // The picture goes both as picPath and as the ImageView's current drawable.
        run(1, cuiInfo, sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""),
                picPath, pic.getDrawable());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 2 with data carries category, jsonStr and did; any other result leaves the
        // earlier template choice unchanged.
        if (requestCode == 2 && resultCode == 2 && data != null) {
            category = data.getStringExtra("category");
            jsonStr = data.getStringExtra("jsonStr");
            did = data.getStringExtra("did");
            templateName.setText(category);
        } else if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null) {
            pic.setImageURI(data.getData());
            File dir = new File(Environment.getExternalStorageDirectory(), "belnetia/zzb/buildcustomer");
            dir.mkdirs();
            // Only the path is set here; nothing in this class writes the file, and the image
            // shown is loaded from the picked Uri.
            picPath = new File(dir, "cu_pic.jpg").getPath();
        }
    }
}
