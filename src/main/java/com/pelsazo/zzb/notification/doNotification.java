/*
 * Fetches notification data from the server, stores it in NotificationDB and reads it back for the
 * list screen. getNotificationData sends the tzdata request on a new thread, using the sid, ssn
 * and ccn saved in UserInfo plus an MD5 check value built from them. The what code picks the start
 * marker: 0 sends st=0, and 1 sends the lst marker saved by the last successful reply. A reply
 * with ok 1 updates the saved markers, is parsed by parseResult into DataBean objects and goes to
 * saveData, which first clears the table when what is 0. Only after that is the Handler message
 * sent, so the receiver reads a database that already holds the new rows.
 */
package com.pelsazo.zzb.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.db.NotificationDB;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.MD;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class doNotification {

    private SharedPreferences sp;
    private Context context;

    public static synchronized doNotification  doNotification(Context context) {
        return new doNotification(context);
    }

    public doNotification(Context context){

        this.sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        this.context = context;
    }

    public void  getNotificationData( final  Handler handler, final int what){
        new Thread(new Runnable() {
            @Override
            public void run() {

                Message msg = handler.obtainMessage();
                msg.what = what;
                String urlstr = BaseUtils.getLocalProperty("URL", context) + BaseUtils.getLocalProperty("zzbapi", context);
                StringBuffer st = new StringBuffer();
                String cmd;

                if (what == 0){
                    st.append("0");
                }else if (what == 1){
                    // A load-more resumes from the tzdata_lst marker saved by the previous
                    // successful reply, or from 0 if none was saved.
                    st.append(sp.getString("tzdata_lst","0"));
                }

                // cr is MD.getMD5Str over exactly the sid=…&ssn=…&ccn=… text sent before it, so
                // the two parts must be built from the same values.
                cmd = "cmd=tzdata&st="+ st +"&sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "")
                            + "&cr=" + MD.getMD5Str("sid=" + sp.getString("sid", "") + "&ssn=" + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", ""));

                String result = HttpUtil.httpGet(urlstr + "?" + cmd);
                Log.i("##debug", result);

                JSONObject result_json;
                try {
                    result_json = new JSONObject(result);
                    // A reply whose ok is not 1 still sends the message, with obj null, and leaves
                    // the database untouched.
                    if (result_json.getInt("ok") == 1) {
                        JSONObject res = result_json.getJSONObject("Res");
                        sp.edit().putString("tzdata_st",res.getString("st")).commit();
                        sp.edit().putString("tzdata_lst",res.getString("lst")).commit();

                        saveData(parseResult(result_json),what);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Only a parse failure puts the raw response in obj; on success obj is never
                    // set.
                    msg.obj = result;
                }

                // Sent after saveData returns, so the handler's queryData sees the new rows.
                msg.sendToTarget();

            }
        }).start();
    }

    public List<DataBean> parseResult(JSONObject json){

        ArrayList<DataBean> dataBeans = new ArrayList<DataBean>();

        try {
            // Res and its D member are read as strings and parsed again, so D must be a JSON
            // array. A required field missing from any item throws and ends the loop, and the
            // items parsed before it are returned.
            JSONArray array = new JSONArray(new JSONObject(json.getString("Res")).getString("D"));

            for (int i = 0; i < array.length(); i++) {

                JSONObject array_i = new JSONObject(array.getString(i));
                DataBean dataBean = new DataBean();
                //bc显示bc
                dataBean.setBc(array_i.getInt("bc"));
                // 针对谁看
                dataBean.setOwn(array_i.getString("own"));
                dataBean.setBt(array_i.getString("bt"));
                //内容
                dataBean.setNr(array_i.getString("nr"));
                dataBean.setXm(array_i.getString("xm"));
                // 是否在日历中出现
                dataBean.cale = array_i.optInt("cale");
                // 所属类型
                dataBean.setLx(array_i.getString("lx"));
                //时间戳
                String tm =  array_i.getString("tm");

                // A 10-digit value is taken as seconds and gains three zeros to become
                // milliseconds; values of any other length are used as given.
                if (tm.length() == 10) {
                    tm = tm + "000";
                }

                Date date = new Date();
                date.setTime(Long.parseLong(tm));

                dataBean.setTm(tm);
                // day is the dd/MM text, a space, and the output of BaseUtils.getWeek; MyAdapter
                // splits it at the first slash.
                dataBean.setDay(BaseUtils.getDate(Long.parseLong(tm),"dd/MM ") + BaseUtils.getWeek(date));
                //备注
                dataBean.setBz(array_i.getString("bz"));
                //金额
                dataBean.setJe(array_i.getString("je"));
                // 是否重要
                dataBean.setJc(array_i.getInt("jc"));
                //信息类型
                dataBean.setTy(array_i.getInt("ty"));
                //网页URL 地址, 如果此项不空, 则需要使用WebView显示网页URL
                dataBean.setUrl(array_i.getString("url"));

                dataBeans.add(dataBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBeans;
    }

    public void saveData(List<DataBean> list,int what){

        NotificationDB notificationDB = new NotificationDB(context);

        //如果是下拉刷新的话 删掉重新自插入数据
        if (what == 0){
            // A refresh replaces every stored notification; a load-more (what 1) only adds to
            // them.
            notificationDB.delAll();
        }

        notificationDB.add(list);

    }

    public  ArrayList<DataBean> queryData(int limit){

        NotificationDB notificationDB = new NotificationDB(context);

        ArrayList<DataBean> list = notificationDB.query(limit);

        return list;
    }

    public ArrayList<DataBean> queryRWData(int limit){
        NotificationDB notificationDB = new NotificationDB(context);

        // Runs the same NotificationDB query as queryData, with the same limit.
        ArrayList<DataBean> list = notificationDB.query(limit);

        return list;
    }

    /**
     * Collects the non-empty day strings in list order and keeps duplicates.
     */
    public List<String> getDate(ArrayList<DataBean> list){

        List<String> day = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++){
            if(list.get(i).getDay().length() > 0){
                day.add(list.get(i).getDay());
            }
        }
        return day;
    }

}
