/*
 * Fetches one day's data from the server on a background thread and hands the parsed records to a
 * Handler. getInfoData builds a signed GET query from the session values stored in the UserInfo
 * preferences, sends it, and puts the outcome into a Message. parseResult turns the D array inside
 * the reply's Res value into DataBean objects. The Context given at construction supplies both the
 * preferences and the URL properties.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.MD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class doInfo {
    private SharedPreferences sp;
    private Context context;

    /**
     * Returns a new instance on every call. The synchronized modifier guards only this
     * construction, not the requests made through the instance later.
     */
    public static synchronized doInfo doInfo(Context context) {
        return new doInfo(context);
    }

    public doInfo(Context context) {
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * 获得每日数据，解析后通过handler发送
     */
    public void getInfoData(final Handler handler, final int what, final String dt) {
        // The request runs on a new thread, so the network call never blocks the caller. The
        // Handler delivers the message on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                // what is copied into the message so the receiver can tell this reply apart from
                // its other messages.
                msg.what = what;
                String url = BaseUtils.getLocalProperty("URL", context) + BaseUtils.getLocalProperty("zzbapi", context);
                // Missing session values become empty strings. cr comes from MD.getMD5Str applied
                // to the sid, ssn and ccn pairs, in the same order they appear in the query. dt is
                // appended without encoding.
                String param = "cmd=daydata&dt=" + dt + "&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "") + "&cr=" + MD.getMD5Str("sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", ""));
                String result = HttpUtil.httpGet(url + "?" + param);
                Log.i("##debug", result);
                try {
                    JSONObject result_json = new JSONObject(result);
                    // obj ends up holding one of three things: the parsed list when ok is 1, null
                    // when ok has any other value, or the raw reply text when the reply or its ok
                    // field cannot be read as JSON. The receiver must check obj's type before
                    // using it.
                    if (result_json.getInt("ok") == 1) {
                        msg.obj = parseResult(result_json);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg.obj = result;
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 解析拜访内容
     */
    public ArrayList<DataBean> parseResult(JSONObject json) {
        ArrayList<DataBean> dataBeans = new ArrayList<>();
        try {
            // Res and D are each read with getString and parsed again. Each must therefore be
            // either JSON text inside a string or a nested JSON value.
            JSONObject jsonObject = new JSONObject(json.getString("Res"));
            JSONArray array = new JSONArray(jsonObject.getString("D"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject array_i = new JSONObject(array.getString(i));
                DataBean dataBean = new DataBean();
                dataBean.setBc(array_i.getInt("bc"));
                dataBean.setOwn(array_i.getString("own"));
                dataBean.setBt(array_i.getString("bt"));
                dataBean.setNr(array_i.getString("nr"));
                dataBean.setXm(array_i.getString("xm"));
                dataBean.setLx(array_i.getString("lx"));
                // cale is read with optInt, so a missing value becomes 0 instead of ending the
                // parse the way the other fields would.
                dataBean.cale = array_i.optInt("cale");
                //判断是不是10位。10位后面加三个零。
                if (array_i.getString("tm").length() == 10) {
                    dataBean.setTm(array_i.getString("tm") + "000");
                } else {
                    dataBean.setTm(array_i.getString("tm"));
                }
                dataBean.setBz(array_i.getString("bz"));
                dataBean.setJe(array_i.getString("je"));
                dataBean.setJc(array_i.getInt("jc"));
                dataBean.setTy(array_i.getInt("ty"));
                dataBean.setUrl(array_i.getString("url"));
                //添加拜访内容
                dataBeans.add(dataBean);
            }
        } catch (JSONException e) {
            // A missing or mistyped field in any record stops the loop, and the returned list
            // holds only the records before it. A bad Res or D value yields an empty list.
            e.printStackTrace();
        }
        return dataBeans;
    }

}
