/*
 * Fetches the home-page record list from the server on a background thread and stores it locally.
 * The request is signed with session values from the "UserInfo" preferences, parsed into DataBean
 * objects and saved through DataBeanDB, and the outcome is posted as a Message to the caller's
 * Handler. The what argument also picks the mode: 0 asks from "0" and clears the table first,
 * while 1 resumes from the saved "deskdata_lst" marker and appends. The drawer menu lives as JSON
 * under "menu_customer_data" in the default preferences; initMenudata writes it, and
 * getMenuParent, getMenuChild and getItem read it back.
 */
package com.pelsazo.zzb.firstpage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelsazo.zzb.DrawerMenuAdapterData;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.bean.DataBean;
import com.pelsazo.zzb.db.DataBeanDB;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.JsonHelper;
import com.pelsazo.zzb.util.MD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取服务端首页数据
 */
public class doZZB {
    /**
     * Used for preferences, string resources, local properties and the database helper.
     */
    private Context context;

    /**
     * Returns a new instance on every call; nothing is cached between calls.
     */
    public static synchronized doZZB doZZB(Context context) {
        return new doZZB(context);
    }

    /**
     * The "UserInfo" preferences, which hold the sid, ssn and ccn session values and the
     * deskdata_* markers written by getFirstPageData.
     */
    private SharedPreferences sp;

    public doZZB(Context context) {
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Runs on a new thread and reports back only through the Handler; the message's what equals
     * the what argument.
     */
    public void getFirstPageData(final Handler handler, final int what) {

        new Thread(new Runnable() {
            public void run() {
                // The message is obtained up front so that every outcome below, success, server
                // error or unparsable reply, sends this same message.
                Message msg = handler.obtainMessage();
                msg.what = what;
                String URL = BaseUtils.getLocalProperty("URL", context) +
                        BaseUtils.getLocalProperty("zzbapi", context);

                String st = "";
                // what 0 asks for everything with st "0", what 1 resumes from the last saved "lst"
                // marker, and any other value sends an empty st.
                if (what == 0) {
                    st = "0";
                } else if (what == 1) {
                    st = sp.getString("deskdata_lst", "0");
                }

                // The cr field is the MD5 of "sid=..&ssn=..&ccn=.." only, without cmd or st, so
                // the signature does not change between modes.
                String str = "cmd=deskdata" + "&st=" + st + "&sid="
                        + sp.getString("sid", "") + "&ssn="
                        + sp.getString("ssn", "") + "&ccn="
                        + sp.getString("ccn", "") + "&cr="
                        + MD.getMD5Str("sid=" + sp.getString("sid", "") + "&ssn="
                        + sp.getString("ssn", "") + "&ccn="
                        + sp.getString("ccn", "") + "");
                String result = HttpUtil.httpGet(URL + "?" + str);

                try {
                    JSONObject result_json = new JSONObject(result);
                    // Only ok == 1 counts as success; then Res supplies the st and lst markers and
                    // the info text, and info becomes msg.obj.
                    if (result_json.getInt("ok") == 1) {
                        JSONObject res = result_json.getJSONObject("Res");
                        // Each value is committed in its own synchronous write, so the lst marker
                        // is already stored when a later what == 1 call reads it.
                        sp.edit().putString("deskdata_st", res.getString("st")).commit();
                        sp.edit().putString("deskdata_lst", res.getString("lst")).commit();
                        msg.obj = res.getString("info");
                        sp.edit().putString("deskdata_info", res.getString("info")).commit();

                        // parseResult re-reads Res and its D array from the full reply, and
                        // saveData clears or appends depending on what.
                        List<DataBean> orderlist = parseResult(result_json);
                        saveData(orderlist, what);

                    } else {
                        // On failure msg.obj stays null; an errmsg of "false" or the loginerr
                        // string triggers an automatic login, and the message is still sent
                        // afterwards.
                        String errmsg = result_json.getString("errmsg");
                        if (errmsg.equals("false") || errmsg.equals(context.getString(R.string.loginerr))) {
                            doLogin doL = doLogin.doLogin(context);
                            doL.AutoLogin();
                        }
                    }
                } catch (JSONException e) {
                    // If the reply is not JSON or lacks a key, the raw reply text replaces
                    // msg.obj, even if info had already been set.
                    e.printStackTrace();
                    msg.obj = result;
                }

                msg.sendToTarget();
            }
        }).start();
    }

    /**
     * Each level, Res, D and every element, is read as a string and parsed again. A missing key in
     * any element throws and ends the loop, so the list holds only the elements before it; an
     * absent Res or D gives an empty list.
     */
    public List<DataBean> parseResult(JSONObject json) {
        ArrayList<DataBean> dataBeans = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(new JSONObject(json.getString("Res")).getString("D"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject array_i = new JSONObject(array.getString(i));

                DataBean dataBean = new DataBean();
                dataBean.setBc(array_i.getInt("bc"));
                dataBean.setOwn(array_i.getString("own"));
                dataBean.setBt(array_i.getString("bt"));
                dataBean.setNr(array_i.getString("nr"));
                dataBean.setXm(array_i.getString("xm"));
                dataBean.setLx(array_i.getString("lx"));
                // optInt lets cale be missing and default to 0, while every other field is
                // required.
                dataBean.cale = array_i.optInt("cale");
                // A 10-character time is treated as seconds and padded to milliseconds, for
                // example "1234567890" becomes "1234567890000"; other lengths are stored as they
                // are.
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
                dataBeans.add(dataBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dataBeans;
    }

    public void saveData(List<DataBean> list, int what) {
        DataBeanDB dataBeanDB = new DataBeanDB(context);
        // Mode 0 is a full refresh that empties the table before adding; any other mode appends to
        // what is stored.
        if (what == 0) {
            dataBeanDB.delAll();
        }
        dataBeanDB.add(list);
    }

    /**
     * Reads straight from the local database without any network call.
     */
    public ArrayList<DataBean> queryData(int limit) {
        DataBeanDB dataBeanDB = new DataBeanDB(context);
        return dataBeanDB.query(limit);
    }

    /*
     * 初始化客户菜单栏
     */
    public void initMenudata() {
        // This local sp uses the default preferences, not the "UserInfo" file held by the field of
        // the same name.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // The result of getCustomerMenuData is not used here; the menu that gets stored is the
        // default list from the next line, serialized to JSON.
        BaseUtils.getCustomerMenuData(context);
        ArrayList<DrawerMenuAdapterData> customer = BaseUtils.getDefaultMenuData(context);

        SharedPreferences.Editor editor = sp.edit();
        editor.putString("menu_customer_data", JsonHelper.convertObjToJson(customer));
        editor.commit();
    }

    /**
     * Collects the titles of type 0 entries in array order; if nothing is stored, parsing ""
     * throws, the exception is caught, and the list comes back empty.
     */
    public List<String> getMenuParent() {
        List<String> parent = new ArrayList<String>();
        String slide_menu = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("menu_customer_data", "");
        try {
            JSONArray menu_array = new JSONArray(slide_menu);
            for (int i = 0; i < menu_array.length(); i++) {
                JSONObject json_i = menu_array.getJSONObject(i);
                if (json_i.getInt("type") == 0) {
                    parent.add(json_i.getString("title"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return parent;
    }

    public Map<String, List<String>> getMenuChild() {
        Map<String, List<String>> child = new HashMap<String, List<String>>();
        String slide_menu = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("menu_customer_data", "");
        try {
            JSONArray menu_array = new JSONArray(slide_menu);
            // Walks the flat array, where a type 0 entry opens a group and type 1 entries join the
            // open one. For example [P1(0), a(1), b(1), P2(0), c(1)] yields {P1:[a,b], P2:[c]}.
            // Entries before the first parent go under a null key, and a repeated parent title
            // keeps only its last group.
            String parent = null;
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < menu_array.length(); i++) {
                JSONObject json_i = menu_array.getJSONObject(i);
                if (json_i.getInt("type") == 0) {
                    if (parent != null) {
                        child.put(parent, list);
                        list = new ArrayList<String>();
                    }
                    parent = json_i.getString("title");
                } else if (json_i.getInt("type") == 1) {
                    list.add(json_i.getString("title"));
                }
            }
            // Stores the last open group; an empty array still puts a null key with an empty list.
            child.put(parent, list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return child;
    }

    public String getItem(String title) {
        String content = "";
        String slide_menu = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("menu_customer_data", "[]");
        try {
            JSONArray menu_array = new JSONArray(slide_menu);
            for (int i = 0; i < menu_array.length(); i++) {
                JSONObject json_i = menu_array.getJSONObject(i);
                if (json_i.getString("title").equals(title)) {
                    content = json_i.getString("content");
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }

    public void upUserPic(final String path, final Handler handler, final int what) {
        // A null path returns at once, and then no message is sent to the handler.
        if (path == null) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                String URL = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/u.xt?sys=1";

                String str = "cmd=sync_u_userpic" + "&sid=" + sp.getString("sid", "")
                        + "&ssn=" + sp.getString("ssn", "") + "&ccn="
                        + sp.getString("ccn", "");
                // The file at path is sent Base64-encoded with the session query string; the reply
                // is only logged.
                String result = HttpUtil.httpPostBase64(URL, path, str);
                Log.i("##debug", "upUserPic " + result);

                // The message goes out as soon as the post returns and carries no obj, so the
                // handler learns that the upload finished but not whether it worked.
                Message msg = handler.obtainMessage();
                msg.what = what;
                msg.sendToTarget();

                try {
                    JSONObject json = new JSONObject(result);
                    Log.i("##debug", "upUserPic " + json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
