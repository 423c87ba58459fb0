/*
 * Searches customers by keyword. cusSearch posts the saved session values and the key to the
 * "/inf2/cuseach.xt" address on a new thread, then sends the parsed result to the given handler.
 * parseResult flattens the names under cus.res and cti.res.same/like into one list of maps, each
 * with a single "name" key. It returns the server's err text when ok isn't 1, and the raw reply
 * when the reply isn't JSON.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil_SSX;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class doCusSearch {

    private SharedPreferences sp;
    private String url;

    public doCusSearch(Context context) {
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // The base URL is read once, here, so later changes to the "URL" property don't affect
        // this instance.
        url = BaseUtils.getLocalProperty("URL", context) + "/inf2/cuseach.xt";
    }
    /**
     * @param handler
     * @param key:关键字
     * */
    public void cusSearch(final Handler handler, String key) {
        // The key is appended as given. A session value that is missing becomes the text "null",
        // because the default is null.
        final String param = "sid=" + sp.getString("sid", null) + "&ssn=" + sp.getString("ssn", null) + "&ccn=" + sp.getString("ccn", null) + "&key=" + key;
        new Thread()
        {
            public void run()
            {
                try {
                    String result = doSearch(url, param);
                    // what stays 0, and obj may be a list or a String, so the receiver has to test
                    // its type. If the thread throws before this point, no message is sent.
                    Message msg = handler.obtainMessage();
                    msg.obj = parseResult(result);
                    msg.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /** 解析搜索结果，解析失败时返回原始结果 */
    public Object parseResult(String result) {
        // Starts as an empty list, so a reply with ok 1 and no hits returns an empty list.
        Object o = new ArrayList<HashMap<String, Object>>();
        try {
            JSONObject r = new JSONObject(result);
            int ok = r.getInt("ok");
            if (ok == 1) {
                JSONObject data = new JSONObject(r.getString("data"));

                // 客户结果
                JSONObject cus = new JSONObject(data.getString("cus"));
                if (cus.getInt("num") > 0) {
                    JSONObject res = new JSONObject(cus.getString("res"));
                    // Each res entry maps an id to a name, so {"12":"A"} adds {name: "A"}. The
                    // order follows names().
                    JSONArray cu_ids = res.names();
                    for (int i = 0; i < cu_ids.length(); i++) {
                        HashMap<String, Object> item = new HashMap<String, Object>();
                        item.put("name", res.getString(cu_ids.getString(i)));
                        ((ArrayList<HashMap<String, Object>>) o).add(item);
                    }
                }

                // 临时库
                JSONObject cti = new JSONObject(data.getString("cti"));
                if (cti.getInt("num") > 0) {
                    JSONObject res = new JSONObject(cti.getString("res"));

                    // 完全一致
                    try {
                        JSONObject same = new JSONObject(res.getString("same"));
                        JSONArray cu_ids = same.names();
                        for (int i = 0; i < cu_ids.length(); i++) {
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("name", same.getString(cu_ids.getString(i)));
                            ((ArrayList<HashMap<String, Object>>) o).add(item);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // 疑似
                    try {
                        JSONObject like = new JSONObject(res.getString("like"));
                        JSONArray cu_ids1 = like.names();
                        for (int i = 0; i < cu_ids1.length(); i++) {
                            HashMap<String, Object> item = new HashMap<String, Object>();
                            item.put("name", like.getString(cu_ids1.getString(i)));
                            ((ArrayList<HashMap<String, Object>>) o).add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            } else {
                // Any ok other than 1 returns the server's err text instead of a list.
                o = r.getString("err");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Also covers doSearch's network-error text: it isn't JSON, so it comes back unchanged
            // as the result.
            return result;
        }
        return o;
    }

    /**
     * Never throws. On failure it returns a fixed error message instead of the response.
     */
    public String doSearch(String url, String param) {
        String result;
        try {
            result = HttpUtil_SSX.httpPost(url, param);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();
        }
        return result;
    }

}
