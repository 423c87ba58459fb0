/*
 * Shows a message overlay window built from a JSON object whose keys are the indexes "0", "1" and
 * so on, with the newest message at the highest index. show() centres the window using a screen
 * size stored in preferences. init() closes any earlier window, inflates the layout and fills it:
 * the newest message goes in the main areas and up to four earlier ones in a history list. Taps on
 * the message areas, the logo or the arrow call goLook(), which reads the newest message from the
 * "message" preference, not from the object passed to show(), and opens either a collect-detail
 * screen or a web page.
 */
package com.pelsazo.zzb.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsazo.zzb.R;
import com.pelsazo.zzb.WebViewActivity;
import com.pelsazo.zzb.cti.FloatView;
import com.pelsazo.zzb.jike.JiKe_CollectDetailActivity;
import com.pelsazo.zzb.view.Area12;
import com.pelsazo.zzb.view.Area3;
import com.pelsazo.zzb.view.Area4;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFloatUtil implements View.OnClickListener {
    private View notificationView;
    private Context context;
    private Button floatCloseBtn;
    /**
     * Static, so the window manager fetched by the last show() in any instance is the one all
     * instances see.
     */
    public static WindowManager wm;
    LinearLayout contentLayout = null;
    LinearLayout historyLayout = null;
    private SharedPreferences prefs;

    public NotificationFloatUtil(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(
                "UserInfo", Context.MODE_PRIVATE);
    }

    public void show(JSONObject mj) {
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Shares the FloatView.params object with FloatUtil, so both overlays overwrite the same
        // type, flags, size and position.
        WindowManager.LayoutParams params = FloatView.params;
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 不能抢占聚焦点
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT; // 悬浮窗的宽度
        params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 悬浮窗的高度
        params.alpha = 25; // 悬浮窗的透明度

        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Screen size comes from the x and y preferences, defaulting to 480 by 800. With the
        // defaults, x = (480-450)/2 = 15 and y = (800-260)/2 = 270.
        int w = prefs.getInt("x", 480);
        int h = prefs.getInt("y", 800);
        // 按 450x260 的窗口大小居中
        params.x = (w - 450) / 2;
        params.y = (h - 260) / 2;
        // init() runs before addView because it closes the previous view and builds the one added
        // here.
        init(mj);
        wm.addView(notificationView, params);
    }

    public void init(JSONObject mj) {
        // Closes the view from the previous call before notificationView is replaced.
        closeShow();
        notificationView = new FloatView(context);
        notificationView = LayoutInflater.from(context).inflate(R.layout.notification_bg, null);

        LinearLayout three = (LinearLayout) notificationView.findViewById(R.id.three);
        three.setOnClickListener(this);
        LinearLayout four = (LinearLayout) notificationView.findViewById(R.id.four);
        four.setOnClickListener(this);
        ImageView imglogo = (ImageView) notificationView.findViewById(R.id.nlogo);
        imglogo.setOnClickListener(this);
        ImageView img = (ImageView) notificationView.findViewById(R.id.njt);
        img.setOnClickListener(this);
        floatCloseBtn = (Button) notificationView.findViewById(R.id.floatCloseIB);
        contentLayout = (LinearLayout) notificationView.findViewById(R.id.n_linearlayout);
        historyLayout = (LinearLayout) notificationView.findViewById(R.id.n_linearlayout1);
        try {
            // Keys must run from "0" to length-1, so keys "0" to "5" make "5" the newest. A
            // missing key throws JSONException, which the catch below only logs, leaving the
            // window partly filled.
            int length = mj.length();

            if (length > 0) {
                JSONObject j = new JSONObject(mj.getString(length - 1 + ""));
                // Only messages with ver v1 and type 1 are drawn; others leave the areas empty.
                // The main area gets mode 0 and history rows get mode 1.
                if (j.getString("ver").equals("v1"))// 版本判断
                {
                    if (j.getString("type").equals("1"))
                    {
                        JSONObject alert = new JSONObject(j.getString("alert"));// 消息体
                        View v12 = new Area12(context, 0, alert);
                        contentLayout.addView(v12);
                        View v3 = new Area3(context, 0, alert);
                        three.addView(v3);
                        View v4 = new Area4(context, 0, alert);
                        four.addView(v4);
                    }
                }
                // Walks back from the second newest message. With length 8, i = 6, 5, 4 and 3 are
                // shown (gaps 1 to 4). At i = 2 the gap is 5, so n_d becomes an ellipsis and the
                // loop stops.
                for (int i = length - 2; i >= 0; i--) {
                    if (length - 1 - i > 4) {
                        TextView text = ((TextView) notificationView.findViewById(R.id.n_d));
                        text.setText("......");
                        break;
                    }
                    // A message that is not v1 type 1 still uses up one of the four history
                    // places, because the limit counts indexes.
                    JSONObject j1 = new JSONObject(mj.getString(i + ""));
                    if (j1.getString("ver").equals("v1"))// 版本判断
                    {
                        if (j1.getString("type").equals("1"))
                        {
                            JSONObject alert = new JSONObject(j1.getString("alert"));// 消息体
                            View v12 = new Area12(context, 1, alert);
                            historyLayout.addView(v12);
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        // The close listener is set after the try, so closing still works when parsing failed.
        floatCloseBtn.setOnClickListener(this);
        notificationView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                FloatView.onTouchEvent(event, notificationView);
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.three:
                goLook();
                break;
            case R.id.four:
                goLook();
                break;
            case R.id.floatCloseIB:
                closeShow();
                // Empties the stored messages, so goLook() finds nothing to open afterwards.
                prefs.edit().putString("message", "{}").commit();
                break;
            case R.id.nlogo:
                goLook();
                break;
            case R.id.njt:
                goLook();
                break;
            default:
                break;
        }
    }

    /**
     * contentLayout is dropped here, but notificationView keeps pointing at the closed view until
     * the next init().
     */
    public void closeShow() {
        FloatView.close(context, notificationView);
        contentLayout = null;
    }

    public void goLook() {
        JSONObject data;
        try {
            // Reads the newest stored message, at key length-1, which must have a url field. An
            // empty store opens nothing.
            data = new JSONObject(prefs.getString("message", "{}"));
            int l = data.length();
            if (data.length() > 0) {
                JSONObject j = new JSONObject(data.getString(l - 1 + ""));
                String url = j.getString("url");
                // A url containing dtname=jk_collect goes to the collect-detail screen, with the
                // id made by removing the prefix text: dtname=jk_collect&id=42 gives "42".
                if (url.indexOf("dtname=jk_collect") != -1) {
                    Intent intent = new Intent(
                            context,
                            JiKe_CollectDetailActivity.class);
                    intent.putExtra("id", url.replace("dtname=jk_collect&id=", ""));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    // Any other url is appended after imei, com, part and key. The whole string is
                    // passed through MD.decode with a fixed key and mode, stripped of newlines,
                    // URL-encoded and appended to the URL and mx properties.
                    String S = "imei=" + URLEncoder.encode(PhoneInfo.getIMEI(context))
                            + "&com="
                            + URLEncoder.encode(prefs.getString("com", ""))
                            + "&part="
                            + URLEncoder.encode(prefs.getString("part", ""))
                            + "&key="
                            + URLEncoder.encode(prefs.getString("key", ""))
                            + "&" + url;
                    String imgurl = BaseUtils.getLocalProperty("URL", context) +
                            BaseUtils.getLocalProperty("mx", context) + URLEncoder.encode(MD.decode(S, "YOUR_ENCODE_KEY", "ENCODE").replace("\n", ""));
                    Intent intent = new Intent();
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("imgurl", imgurl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            }
        } catch (JSONException e) {
            // A malformed store, or a newest message without url, is only logged and opens
            // nothing.
            e.printStackTrace();
        }
    }

}
