/*
 * Requests the WeChat invite key for InviteActivity with a GET on a background thread and hands
 * the raw response to the caller's Handler. The query string carries the session fields sid, ssn
 * and ccn from the "UserInfo" preferences, plus an MD5 digest of those same fields.
 */
package com.pelsazo.zzb.kuaisuqiyong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.MD;

public class doKSQY {
    private Context context=null;
    private SharedPreferences sp;

    /**
     * Static factory that builds a new instance on each call.
     */
    public synchronized static doKSQY doKSQY(Context context){
        return new doKSQY(context);
    }

    public doKSQY(Context context){
        this.context=context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * Only InviteActivity.GETWX_KEY triggers a request; any other what value starts a thread that
     * sends nothing, and the handler never hears back.
     */
    synchronized public void getGETWX_KEY(final Handler handler, final int what){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what=what;
                // The API path is fixed and appended to the URL local property.
                String url=BaseUtils.getLocalProperty("URL",context)+"/inf2/zzbapi.xt";
                String params="";
                switch (what) {
                    case InviteActivity.GETWX_KEY:
                        //params:cmd=getwx_key, cr is the md5 of the session parameters
                        params="cmd=getwx_key&sid="+sp.getString("sid","")+"&ssn="+sp.getString("ssn","")+"&ccn="+sp.getString("ccn","")+"&cr="+ MD.getMD5Str("sid="+sp.getString("sid","")+"&ssn="+sp.getString("ssn","")+"&ccn="+sp.getString("ccn",""));
                        Log.i("##debug", url);
                        // Parameters go in the query string without URL-encoding, so a session
                        // value that contains '&' would split the query.
                        String result = HttpUtil.httpGet(url+"?"+params);
                        Log.i("##debug", "result" + result);
                        msg.obj=result;
                        msg.sendToTarget();
                        break;
                }
            }
        }).start();
    }

}
