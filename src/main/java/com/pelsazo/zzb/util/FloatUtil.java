/*
 * Shows an overlay window on top of other apps with caller details for an incoming call, filled
 * either with fixed sample data or with a real contact. show() sets up a shared layout-params
 * object and calls init(). init() inflates the layout, fills it from the Contact and Customer,
 * logs the call through RecordService and, when a connectivity check returns "ok", starts a
 * background thread that posts to a summary endpoint. That thread stores only three result strings
 * in fields and signals handler, which writes them into the views. The static fields isfloat,
 * isYanshi and lastContact are shared by all instances, so a close in one instance decides whether
 * the next show() in any instance adds a window.
 */
package com.pelsazo.zzb.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.cti.FloatView;
import com.pelsazo.zzb.cti.RecordService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatUtil implements View.OnClickListener {
    private static final String action = "ENCODE";
    private static final String key = "YOUR_KEY";
    private Context context;
    private View floatView;
    private Button floatCloseBtn;
    private Button floatBtn;
    private NotificationManager notificationM;
    private TextView compassTV; // 公司
    private TextView customerTV; // 客户
    private TextView perponTV; // 联系人
    private TextView positionTV; // 职位
    private TextView contractTV; // 合约
    private TextView recordTV; // 历史记录
    private TextView gnTV; // 回款及状态提示
    private TextView recordInfoTV; // 历史记录
    private TextView chenweiTV;
    private TextView contractInfoTV;
    private TextView gnInfoTV;
    private CTI cti;
    /**
     * Written by the network thread in init() just before it sends message 0, then read by handler
     * when it handles that message.
     */
    private String contract_sum = "";
    private String gn_sum = "";
    private String last_touch = "";
    private SharedPreferences sharePrefs;
    /**
     * Set true each time show() adds a non-demo window; it is public and static so other code can
     * read it.
     */
    public static boolean isfloat = false;
    /**
     * Contact of the last non-demo window added. show() compares names against it, and the close
     * button clears it, so a new window needs either a different name or a close first.
     */
    private static Contact lastContact = null;
    /**
     * Decides whether init() logs the call through RecordService. It is static, so the
     * two-argument constructor changes it for every instance, not just this one.
     */
    public static boolean floatRecord = true;
    /**
     * True while a demo window is up; show() sets it and closeShow() clears it.
     */
    public static boolean isYanshi = false;
    private WindowManager windowManager;

    public FloatUtil(Context context) {
        this.context = context;
        sharePrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

    }

    /**
     * Like the one-argument constructor, but it also overwrites the static floatRecord flag for
     * all instances.
     */
    public FloatUtil(Context context, boolean FloatShowRecord) {
        this.floatRecord = FloatShowRecord;
        this.context = context;
        sharePrefs = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

    }

    /**
     * When demo is true, show() adds a sample window, and only while isYanshi is false. Otherwise it
     * adds a window when no contact has been shown yet, or when contact's name differs from the
     * last one. The same name again adds nothing, so repeated calls don't stack windows.
     */
    public void show(String incomingNumber, final boolean demo, CTI cti, final Contact contact,
            final Customer customer) {
        this.cti = cti;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // FloatView.params is one shared object, so every field set here also changes what
        // NotificationFloatUtil and any other user of it sees.
        WindowManager.LayoutParams params = FloatView.params;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
        // Not focusable and not touch-modal: key input stays with the app underneath, and touches
        // outside the window pass through to it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 25;

        params.gravity = Gravity.LEFT | Gravity.TOP;
        if (demo) {
            // Demo mode casts the context to Activity to read the screen size, so demo callers
            // must pass an Activity. On a 480x800 screen, x = (480-230)/2-50 = 75 and y =
            // (800-230)/2 = 285.
            Display currentDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();// 为获取屏幕宽、高
            int dHeight = currentDisplay.getHeight();
            int dWidth = currentDisplay.getWidth();
            System.out.println(dHeight + "   " + dWidth);
            params.x = (dWidth - 230) / 2 - 50;
            params.y = (dHeight - 230) / 2;
            System.out.println((dWidth - 230) / 2 + "    dddffd");
        } else {
            // Real calls always open at a fixed offset of 100, 50 from the top-left corner.
            params.x = 100;
            params.y = 50;
        }
        if (demo) {
            // isYanshi blocks a second demo window until closeShow() clears it.
            if (!isYanshi) {
                init(demo, incomingNumber, cti, contact, customer);
                windowManager.addView(floatView, params);
                isYanshi = true;
            }
        } else {
            if (lastContact == null) {
                init(demo, incomingNumber, cti, contact, customer);
                windowManager.addView(floatView, params);
                isfloat = true;
                lastContact = contact;
            } else {
                // A contact with the same name as the last one adds nothing. The contact must be
                // non-null once lastContact is set, because its name is read here.
                if (!lastContact.name.equals(contact.name)) {
                    init(demo, incomingNumber, cti, contact, customer);
                    windowManager.addView(floatView, params);
                    isfloat = true;
                    lastContact = contact;
                }
            }
        }

    }

    /**
     * Rebinds every view field to a newly inflated layout. Both handler and onClick then work on
     * whatever views the latest init() bound.
     */
    public void init(boolean demo, final String number, final CTI cti, Contact c, Customer cu) {
        floatView = new FloatView(context);

        // Inflated with no parent, because in show() the window manager, not a view group, becomes
        // its parent.
        floatView = LayoutInflater.from(context).inflate(R.layout.float_layout, null);
        floatCloseBtn = (Button) floatView.findViewById(R.id.floatCloseIB);
        floatBtn = (Button) floatView.findViewById(R.id.floatBtn);

        compassTV = (TextView) floatView.findViewById(R.id.floatCompassTV);
        customerTV = (TextView) floatView.findViewById(R.id.floatCustomerTV);
        perponTV = (TextView) floatView.findViewById(R.id.floatPerponTV);
        positionTV = (TextView) floatView.findViewById(R.id.floatPositionTV);
        contractTV = (TextView) floatView.findViewById(R.id.floatContractTV);
        recordTV = (TextView) floatView.findViewById(R.id.floatRecordTV);
        gnTV = (TextView) floatView.findViewById(R.id.floatGnTV);
        recordInfoTV = (TextView) floatView.findViewById(R.id.floatRecordInfoTV);
        chenweiTV = (TextView) floatView.findViewById(R.id.floatChenweiTV);
        contractInfoTV = (TextView) floatView.findViewById(R.id.floatContractInfoTV);
        gnInfoTV = (TextView) floatView.findViewById(R.id.floatGnInfoTV);

        // Contact and customer text is filled first; in demo mode the block below overwrites it
        // with fixed sample text.
        if (c != null) {
            // Department and headship are joined with no separator.
            positionTV.setText(c.department + c.headship);
            perponTV.setText(c.name);
            chenweiTV.setText(c.appellation);
        }
        if (cu != null) {
            compassTV.setText(cu.cu_name);
            customerTV.setText(cu.type);
        }
        if (demo) {
            // 演示数据
            compassTV.setText("示例科技公司");
            customerTV.setText("潜在客户");
            perponTV.setText("王芳");
            chenweiTV.setText("小姐");
            positionTV.setText("采购部采购经理");
            contractTV.setText("合约：");
            contractInfoTV.setText("￥12,350.00");
            gnTV.setText("回款：");
            gnInfoTV.setText("￥10,350.00");
            recordTV.setText("历史：");
            recordInfoTV.setText("来电咨询是否可以上门培训.2012-07-28");
            // The detail button is disabled for the sample, so the customer-view link in onClick
            // cannot be opened from demo data.
            floatBtn.setEnabled(false);
        } else {

            // Call log: a number seen for the first time gets a new record with the current time
            // and a count of "1". For a number already known, its existing record is passed to
            // RecordService.update.
            if (floatRecord) {
                // 保存日志
                com.pelsazo.zzb.bean.Record model = new com.pelsazo.zzb.bean.Record();
                model.number = number;
                com.pelsazo.zzb.bean.Record resultR = RecordService.selectRecrod(context,
                        sharePrefs, number);
                if (resultR == null) {
                    Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String str = formatter.format(curDate);
                    model.time = str;
                    model.count = "1";
                    RecordService.create(context, model, sharePrefs);
                }
                else {
                    RecordService.update(context, resultR, sharePrefs);
                }
            }
            // Only an exact "ok" from WifiUtil.HttpTest starts the fetch; any other result just
            // shows a hint in gnTV.
            if (!WifiUtil.HttpTest(context).equals("ok")) {
                gnTV.setText("如果您手机使用wifi或者联通3G网络，客户来电时您会获得更多信息！");
            }
            else {
                gnTV.setText("正在获取信息，请稍等...");
                // The request runs off the calling thread, and its results reach the views only
                // through handler messages 0, 1 or 2.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        String dataString = null;
                        try {
                            // The com, part and key preferences are URL-encoded as UTF-8. The
                            // number and the CTI customer and contact ids are appended as they
                            // are, and PhoneInfo's text follows pt=1.
                            dataString = "dkey=cust_summ&telno=" + number + "&cmd=DSFLOGIN&logintype=3&com="
                                    + URLEncoder.encode(sharePrefs.getString("com", ""), "UTF-8") + "&part="
                                    + URLEncoder.encode(sharePrefs.getString("part", ""), "UTF-8") + "&key="
                                    + URLEncoder.encode(sharePrefs.getString("key", ""), "UTF-8") + "&cu_id="
                                    + cti.cu_id + "&con_id=" +
                                    cti.con_id + "&pt=1" + PhoneInfo.getPhoneInfo(context);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                        String apiUrl = BaseUtils.getLocalProperty("URL", context) + "/inf2/d.xt";
                        Map<String, String> dataMap = new HashMap<String, String>();
                        // The whole query string travels as a single form field named action.
                        dataMap.put("action", dataString);
                        try {
                            String ResStr = HttpUtil.post(apiUrl, dataMap);
                            System.out.println(ResStr);
                            JSONObject datajson = new JSONObject(ResStr);
                            System.out.println(datajson.getInt("ok"));
                            // The reply must have ok == 1 and a core_data field holding JSON as a
                            // string, with contract_sum, gn_sum and last_touch. Any missing key
                            // throws JSONException and ends in message 2.
                            if (datajson.getInt("ok") == 1) {
                                System.out.println(datajson.getString("new_stamp"));
                                JSONObject core_data = new JSONObject(datajson.getString("core_data"));
                                contract_sum = core_data.getString("contract_sum");
                                gn_sum = core_data.getString("gn_sum");
                                last_touch = core_data.getString("last_touch");
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } catch (RuntimeException e) {
                            System.out.println("IIIIIII");
                            handler.sendEmptyMessage(2);
                        } catch (JSONException e) {
                            System.out.println("IIISSSSIIII");
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(2);
                            System.out.println("IIIII222II");
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
        // Listeners are attached in every mode. The touch listener returns false, so the view's
        // own touch handling still runs after FloatView.onTouchEvent has moved the window.
        floatBtn.setOnClickListener(this);
        floatCloseBtn.setOnClickListener(this);
        floatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FloatView.onTouchEvent(event, floatView);
                return false;
            }
        });
    }

    /**
     * Handles messages on the looper it was created with (the no-argument Handler takes the
     * current thread's). Message 0 fills the contract, payment and history rows from the fields; 1
     * reports a parse failure and 2 a network failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    contractTV.setText("合约：");
                    recordTV.setText("历史：");
                    gnTV.setText("回款：");
                    contractInfoTV.setText(contract_sum);
                    gnInfoTV.setText(gn_sum);
                    recordInfoTV.setText(last_touch);
                    break;
                case 1:
                    gnTV.setText("解析数据失败");
                    break;
                case 2:
                    gnTV.setText("您手机的网络信号不太好，很遗憾无法为您展示更多信息。");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears only the demo flag. lastContact is cleared by the close button, so closing through
     * this method alone keeps the same-name check in show() active.
     */
    public void closeShow() {
        isYanshi = false;
        FloatView.close(context, floatView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.floatCloseIB:
                // Clearing lastContact before closing lets the next call from the same contact
                // open a window again.
                lastContact = null;
                closeShow();
                break;
            case R.id.floatBtn:
                // Opens the customer page for cti.cu_id from the last show().
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context, which has no task of its own.
                String url = BaseUtils.getLocalProperty("URL", context) + "/mx/run/#!/c=view&a=customer&id="
                        + cti.cu_id;
                Intent intent = new Intent(
                        context,
                        WebViewActivity.class);
                intent.putExtra("imgurl", url);
                intent.putExtra("title", "客户视图");
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext()
                        .startActivity(intent);
                break;
            default:
                break;
        }
    }
}
