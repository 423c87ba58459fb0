/*
 * Fetches a page of feed records from the server on a background thread, stores them in a local
 * database and reports completion through a Handler. getDynamicUserData builds a signed GET
 * request from session values in the UserInfo preferences and writes the returned paging values
 * back into those preferences. It also saves the avatar image when one was requested, then passes
 * the parsed records to saveData. parseResult turns the Res.D array into DataBean objects with
 * millisecond timestamps and day labels, and queryData reads records back from the same database.
 */
package com.pelsazo.zzb.dynamicuser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.db.DynamicUserDB;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.MD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态用户客户跟踪处理类
 */
public class doDynamicUser {

    /**
     * Holds sid, ssn and ccn for each request, plus the grdata_st and grdata_lst values from the
     * last reply; grdata_lst is the start point when num is 1.
     */
    private SharedPreferences sp;
    private Context context;

    /***
     * 创建新的实例对象
     */
    synchronized public static doDynamicUser doDynamicUser(Context context) {
        return new doDynamicUser(context);
    }

    /***
     * 构造器
     */
    public doDynamicUser(Context context) {
        this.sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * 获得动态用户跟踪 的信息
     *
     * @param h       接收结果的Handler
     * @param num     0为全部重新获取，1为从上次位置继续获取
     * @param part  请求的part，同时用作头像文件名
     */
    public void getDynamicUserData(final Handler h, final int num,
                                   final String part) {
        new Thread(new Runnable() {

            public void run() {
                // what carries num back to the handler. The message is sent at the end whether or
                // not the request worked, and obj stays null unless bpic was read.
                Message msg = h.obtainMessage();
                msg.what = num;
                String result = "";
                String url = BaseUtils.getLocalProperty("URL", context)
                        + BaseUtils.getLocalProperty("zzbapi", context);
                String st = "";
                // num 0 asks from the start and num 1 resumes from the saved grdata_lst, or "0" if
                // none is saved; any other num sends an empty st.
                if (num == 0) {
                    st = "0";
                } else if (num == 1) {
                    st = sp.getString("grdata_lst", "0");
                }
                int usebpic = 0;
                //定义动态用户 的头像的存放路径
                FileUtil.createDir(DynamicUserActivity.iconPath+part);
                if (!FileUtil.isExistFile(
                        DynamicUserActivity.iconPath + part+".jpg")) {//不存在 向服务端要头像 并且下载到本地
                    // The avatar is requested only when no local copy exists, so it is fetched
                    // once per part.
                    usebpic = 1;
                }
                // cr is the MD5 of sid, ssn and ccn in query form; the same three values are also
                // sent unhashed.
                String cr = "sid=" + sp.getString("sid", "") + "&ssn="
                        + sp.getString("ssn", "") + "&ccn="
                        + sp.getString("ccn", "");

                String str = "cmd=grdata&part=" + part + "&st=" + st
                        + "&usebpic=" + usebpic + "&sid=" + sp.getString("sid", "")
                        + "&ssn=" + sp.getString("ssn", "") + "&ccn="
                        + sp.getString("ccn", "") + "&cr=" + MD.getMD5Str(cr);

                result = HttpUtil.httpGet(url + "?" + str);

                try {
                    // A reply that is not JSON throws here, which skips every store step below.
                    JSONObject result_json = new JSONObject(result);
                    if (result_json.getInt("ok") == 1) {
                        JSONObject res = result_json.getJSONObject("Res");
                        // Both paging values are saved before the records are parsed, so the next
                        // num 1 call resumes after this page.
                        sp.edit().putString("grdata_st", res.getString("st"))
                                .commit();
                        sp.edit().putString("grdata_lst", res.getString("lst"))
                                .commit();


                        try {
                            msg.obj = res.getString("bpic");
                            //保存图片到本地
                            if (usebpic == 1 && res.getString("bpic").length() > 0) {
                                try {
                                    BaseUtils.saveMyBitmap(
                                            DynamicUserActivity.iconPath, part + ".jpg",
                                            BaseUtils.convertStringToIcon(res
                                                    .getString("bpic")));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        saveData(parseResult(result_json), num);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * 处理返回信息
     */
    public List<DataBean> parseResult(JSONObject json) {

        List<DataBean> dataBeans = new ArrayList<>();
        try {
            // A JSONException in any record ends the loop, and the method returns only the records
            // parsed before it.
            JSONArray array = new JSONArray(new JSONObject(json.getString("Res")).getString("D"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject array_i = new JSONObject(array.getString(i));
                DataBean dataBean = new DataBean();
                dataBean.setBc(array_i.getInt("bc"));
                dataBean.setOwn(array_i.getString("own"));
                dataBean.setBt(array_i.getString("bt"));//标题
                dataBean.setNr(array_i.getString("nr"));//内容
                dataBean.setXm(array_i.getString("xm"));//姓名
                dataBean.setLx(array_i.getString("lx"));

                // optInt gives 0 for a missing cale, while the get calls throw on a missing key.
                dataBean.cale = array_i.optInt("cale");

                String tm = array_i.getString("tm");

                //tm为10位时为秒级，需变更位毫秒级
                if (tm.length() == 10) {
                    tm += "000";
                }

                // For example, a 10-digit seconds value gains three zeros and becomes a 13-digit
                // millisecond count. date feeds only the week label, which follows dd/MM and a
                // space in the day string that MyAdapter splits at the slash.
                Date date = new Date();

                date.setTime(Long.parseLong(tm));

                dataBean.setTm(tm);

                //设置日期格式
                dataBean.setDay(BaseUtils.getDate(Long.parseLong(tm), "dd/MM ") + BaseUtils.getWeek(date));

                dataBean.setBz(array_i.getString("bz"));

                dataBean.setJe(array_i.getString("je"));

                dataBean.setJc(array_i.getInt("jc"));

                dataBean.setTy(array_i.getInt("ty"));

                dataBean.setUrl(array_i.getString("url"));

                dataBeans.add(dataBean);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataBeans;
    }

    /**
     * 保存获取的信息
     */
    public void saveData(List<DataBean> lists, int num) {
        DynamicUserDB db = new DynamicUserDB(context);
        // num 0 replaces every stored row with this page; any other num appends, so continuation
        // calls add up.
        if (num == 0) {
            db.delAll();
        }
        db.add(lists);
    }

    /**
     * 查询信息
     */
    public ArrayList<DataBean> queryData(int num) {
        DynamicUserDB db = new DynamicUserDB(context);
        ArrayList<DataBean> list = db.query(num);
        return list;
    }

}
