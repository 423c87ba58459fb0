/*
 * Sends a contact card to the server on a new background thread and returns the raw response
 * string through the caller's Handler, tagged with the caller's what code. The endpoint is built
 * from the URL and vcfapi local properties. The session fields sid, ssn and ccn come from the
 * "UserInfo" preferences that login writes. They are read when the thread runs, not when the
 * object is built.
 */
package com.pelsazo.zzb.kuaisuqiyong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.JsonHelper;
import com.pelsazo.zzb.vcard.CardData;

import java.net.URLEncoder;

public class doAddCust {

    private Context context=null;
    private SharedPreferences sp;

    /**
     * Static factory named after the class; it returns a new instance on every call, so no state
     * is shared between callers.
     */
    public synchronized static doAddCust doAddCust(Context context){
        return new doAddCust(context);
    }

    public doAddCust(Context context){
        this.context=context;
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * The synchronized keyword covers only starting the thread, so several calls still post at the
     * same time and their replies may arrive in any order.
     */
    synchronized public void doAdd(final Handler handler, final int what, final String type, final CardData cardData){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is bound to the caller's handler here, so the reply is delivered on
                // that handler's thread.
                Message msg = handler.obtainMessage();
                msg.what = what;

                String url = BaseUtils.getLocalProperty("URL",context)+BaseUtils.getLocalProperty("vcfapi",context);
                StringBuffer params = new StringBuffer();
                params.append("sid="+sp.getString("sid", ""));
                params.append("&ssn="+sp.getString("ssn", ""));
                params.append("&ccn="+sp.getString("ccn", ""));
                params.append("&cmd="+BaseUtils.getLocalProperty("vcfcmd",context));
                params.append("&type="+type);
                // The card is serialized to JSON and URL-encoded so that '&' or '=' inside it
                // cannot split the form parameters; the session values above are sent unencoded.
                params.append("&vcardinfo="+URLEncoder.encode(JsonHelper.convertObjToJson(cardData)));
                params.append("&datatype=newjson");

                String result = HttpUtil.httpPost(url, params.toString());
                Log.i("##debug", "result" + result);
                // Whatever HttpUtil.httpPost returns is passed on unparsed, and the receiver must
                // handle failures itself.
                msg.obj = result;
                msg.sendToTarget();
            }
        }).start();
    }

}
