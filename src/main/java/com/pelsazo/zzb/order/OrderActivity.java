/*
 * Builds one sales order on one screen. Each server request goes through doOrder.getOrderByCmd
 * with a command code, and one Handler passes the replies to onData, which switches on msg.what.
 * The customer search and both product queries share the results list, and resultKind records
 * which one filled it, so a tap either loads the customer (CUINFO, setting cuId) or adds the
 * product (DATA plus PIC). Order lines are kept as JSON objects in orderLines and redrawn with
 * their total by showLines. Saving needs cuId and at least one line, and clears the lines only
 * after the server reports ok.
 */
package com.pelsazo.zzb.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.view.ToolbarActivity;
import com.pelsazo.zzb.util.BaseUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单: pick the customer (search 17, then its file 11), add products (search 12 or all 16; a
 * tapped product's data 14 becomes an order line and its picture 13 shows), choose how it is paid
 * (base data 10) and save the order (15).
 */
public class OrderActivity extends ToolbarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * The same codes are sent as commands and tested as msg.what in onData, which is how each
     * reply is read the right way.
     */
    public static final int BASE = 10, CUINFO = 11, SEARCHPROD = 12, PIC = 13, DATA = 14, SAVE = 15,
            PROD = 16, SEARCHCUST = 17;
    private doOrder mdoOrder;
    private Handler handler;
    private Spinner pay;
    private EditText custKey, prodKey;
    private TextView custInfo, lines, total, status;
    private ImageView prodPic;
    private ListView results;
    /** What the result list shows: customers (SEARCHCUST) or products. */
    private int resultKind;
    /**
     * Holds the JSON objects behind the rows of results in the same order, so a tapped position
     * indexes straight into it.
     */
    private JSONArray resultList = new JSONArray();
    /**
     * Null until a CUINFO reply has been read; order_save refuses to send while it is null.
     */
    private String cuId;
    /**
     * Each entry is {id, name, price, num}, one per product id.
     */
    private JSONArray orderLines = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithToolbar(R.layout.activity_order);

        pay = (Spinner) findViewById(R.id.order_pay);
        custKey = (EditText) findViewById(R.id.order_cust_key);
        prodKey = (EditText) findViewById(R.id.order_prod_key);
        custInfo = (TextView) findViewById(R.id.order_cust_info);
        lines = (TextView) findViewById(R.id.order_lines);
        total = (TextView) findViewById(R.id.order_total);
        status = (TextView) findViewById(R.id.order_status);
        prodPic = (ImageView) findViewById(R.id.order_prod_pic);
        results = (ListView) findViewById(R.id.order_results);
        results.setOnItemClickListener(this);
        findViewById(R.id.order_cust_search).setOnClickListener(this);
        findViewById(R.id.order_prod_search).setOnClickListener(this);
        findViewById(R.id.order_prod_all).setOnClickListener(this);
        findViewById(R.id.order_save).setOnClickListener(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null or empty reply is shown as a network failure and never reaches onData.
                if (msg.obj == null || ((String) msg.obj).length() == 0) {
                    status.setText("网络异常,请重试");
                    return;
                }
                try {
                    // Any JSONException from onData, including a missing key in otherwise valid
                    // JSON, shows the raw reply as the status.
                    onData(msg.what, (String) msg.obj);
                } catch (JSONException e) {
                    // a reply that is no JSON is the request's own error text
                    status.setText((String) msg.obj);
                }
            }
        };
        mdoOrder = doOrder.doOrder(this);
        // The base request fills the pay-type spinner. Until its reply arrives the spinner has no
        // items, and a save sends pay_type "".
        mdoOrder.getOrderByCmd(handler, BASE, "");
    }

    private void onData(int what, String text) throws JSONException {
        switch (what) {
            case BASE: {
                // Expects {"pay_types":[...]}; each entry becomes one spinner item.
                JSONArray types = new JSONObject(text).getJSONArray("pay_types");
                ArrayList<String> names = new ArrayList<String>();
                for (int i = 0; i < types.length(); i++) {
                    names.add(types.getString(i));
                }
                pay.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names));
                break;
            }
            case SEARCHCUST:
            case SEARCHPROD:
            case PROD: {
                // All three reply kinds share one list, so a later reply replaces both the rows
                // and the kind of the earlier one.
                resultKind = what;
                resultList = new JSONObject(text).getJSONArray("list");
                ArrayList<String> names = new ArrayList<String>();
                for (int i = 0; i < resultList.length(); i++) {
                    JSONObject o = resultList.getJSONObject(i);
                    // Example: {"name":"A","price":"12.5"} shows as "A  ￥12.5", while an item
                    // without price, such as a customer, shows just its name.
                    names.add(o.getString("name") + (o.has("price") ? "  ￥" + o.getString("price") : ""));
                }
                results.setAdapter(new ArrayAdapter<String>(this, R.layout.order_result_item, names));
                // An empty list shows 没有找到; otherwise any earlier status is cleared.
                status.setText(names.isEmpty() ? "没有找到" : "");
                break;
            }
            case CUINFO: {
                JSONObject cu = new JSONObject(text);
                // id and name are required here; tel and address use optString, so a missing one
                // shows as an empty string.
                cuId = cu.getString("id");
                custInfo.setText(cu.getString("name") + "\n" + cu.optString("tel") + "  " + cu.optString("address"));
                break;
            }
            case DATA: {
                JSONObject p = new JSONObject(text);
                JSONObject line = null;
                // A linear search by product id. DATA appends a line only when no match is found,
                // so there is at most one line per id.
                for (int i = 0; i < orderLines.length(); i++) {
                    if (orderLines.getJSONObject(i).getString("id").equals(p.getString("id"))) {
                        line = orderLines.getJSONObject(i);
                    }
                }
                if (line == null) {
                    line = new JSONObject();
                    line.put("id", p.getString("id"));
                    line.put("name", p.getString("name"));
                    // The price is taken when the line is created, so later taps on the same
                    // product keep that first price.
                    line.put("price", p.getDouble("price"));
                    // Starting at 0 lets the increment below serve both new and existing lines,
                    // giving 1 on the first tap.
                    line.put("num", 0);
                    orderLines.put(line);
                }
                // Example: tapping the same product three times yields one line with num 3, not
                // three lines.
                line.put("num", line.getInt("num") + 1);
                showLines();
                break;
            }
            case PIC: {
                String pic = new JSONObject(text).optString("pic");
                // An empty or missing "pic" leaves the previous picture showing.
                if (pic.length() > 0) {
                    prodPic.setImageBitmap(BaseUtils.convertStringToIcon(pic));
                }
                break;
            }
            case SAVE: {
                JSONObject r = new JSONObject(text);
                if (r.getInt("ok") == 1) {
                    status.setText("订单已保存：" + r.getString("ord_id"));
                    // Lines are cleared only when ok is 1. cuId is kept, so the next order goes to
                    // the same customer unless another is picked; on failure the lines stay for
                    // another try.
                    orderLines = new JSONArray();
                    showLines();
                } else {
                    status.setText(r.getString("errmsg"));
                }
                break;
            }
        }
    }

    private void showLines() throws JSONException {
        StringBuilder sb = new StringBuilder();
        double sum = 0;
        for (int i = 0; i < orderLines.length(); i++) {
            JSONObject l = orderLines.getJSONObject(i);
            sb.append(l.getString("name")).append(" x").append(l.getInt("num")).append('\n');
            // Example: lines priced 2.5 x 3 and 10 x 1 add up to 17.5, shown with two decimals as
            // 17.50 after the 合计 label.
            sum += l.getDouble("price") * l.getInt("num");
        }
        lines.setText(sb.toString());
        total.setText(String.format("合计：￥%.2f", sum));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position indexes resultList because both the list and the rows were built in the
            // same order from one reply.
            String itemId = resultList.getJSONObject(position).getString("id");
            // A row is read as a customer only after SEARCHCUST; after SEARCHPROD or PROD it is a
            // product, so both its data and its picture are requested.
            if (resultKind == SEARCHCUST) {
                mdoOrder.getOrderByCmd(handler, CUINFO, itemId);
            } else {
                mdoOrder.getOrderByCmd(handler, DATA, itemId);
                mdoOrder.getOrderByCmd(handler, PIC, itemId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_cust_search:
                mdoOrder.getOrderByCmd(handler, SEARCHCUST, custKey.getText().toString().trim());
                break;
            case R.id.order_prod_search:
                mdoOrder.getOrderByCmd(handler, SEARCHPROD, prodKey.getText().toString().trim());
                break;
            case R.id.order_prod_all:
                mdoOrder.getOrderByCmd(handler, PROD, "");
                break;
            case R.id.order_save:
                // The checks run in order, customer first, so with neither set the status asks for
                // the customer.
                if (cuId == null) {
                    status.setText("请选择客户");
                } else if (orderLines.length() == 0) {
                    status.setText("请添加商品");
                } else {
                    try {
                        JSONObject order = new JSONObject();
                        order.put("cu_id", cuId);
                        // The spinner's current text is sent as pay_type, or "" when nothing is
                        // selected.
                        order.put("pay_type", pay.getSelectedItem() == null ? "" : pay.getSelectedItem().toString());
                        order.put("lines", orderLines);
                        status.setText("正在保存...");
                        // The order travels as one JSON string holding cu_id, pay_type and the
                        // lines array, each line carrying id, name, price and num.
                        mdoOrder.getOrderByCmd(handler, SAVE, order.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
