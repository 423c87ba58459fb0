/*
 * Runs a login-and-sync request against the server named in local properties and reports progress
 * to a caller's Handler through numbered messages. actionRun first runs WifiUtil.HttpTest on the
 * calling thread; only the result "ok" starts a worker thread, and anything else sends message 12.
 * The worker builds a form-encoded query from the "UserInfo" preferences plus PhoneInfo data,
 * sends it with CTIService.downAndUp into the shared ClientContext, then reads the "ok" field back
 * from that same ClientContext. Depending on that code it sends a message and, on success, calls
 * CTIService.parseAndDown with the saved stamp.
 */
package com.pelsazo.zzb.cti;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.PhoneInfo;
import com.pelsazo.zzb.util.WifiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class doDownAndUp {
	private int retryCount = 1;
    private SharedPreferences sp;
    private Context context;
    private ClientContext clientContext;

    public doDownAndUp(Context context) {
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        this.context = context;
        clientContext = new ClientContext(context);
    }

    /**
     * Each call builds a new instance, so nothing is shared between callers except the preferences
     * file.
     */
    public static synchronized doDownAndUp doDownAndUp(Context context) {
        return new doDownAndUp(context);
    }

    // 联动
    public void actionRun(final Handler handler) {
        String weakResult = WifiUtil.HttpTest(context);
        if (weakResult.equals("ok")) {
            // 如果网络状况良好，则启动线程，调用请求客户端
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 检查是不是第一次进来
                	String ls_stamp=sp.getString("lsstamp", "0");
                	boolean isCti2=sp.getBoolean("iscti2", false);
                	// On the first run the "iscti2" flag is still false, so the stamp is forced to
                	// "0" and any old "lsstamp" is removed. For example, a stored stamp "1234"
                	// with no flag still passes "0" to parseAndDown, and later runs keep the
                	// stored value.
                	if(isCti2==false){//说明是第一次进来
                		ls_stamp="0";
                		sp.edit().putBoolean("iscti2", true).apply();
                		sp.edit().remove("lsstamp").apply();
                	}
                    Log.d("debug", "====stamp : " + ls_stamp);
                    // 上传的字符串
                    String str = null;
                    try {
                        // Each preference value is URL-encoded; PhoneInfo output is appended as
                        // is, so it must already start with "&". UTF-8 is always supported, so the
                        // catch is not reached in practice.
                        str = "dkey=cti2&cmd=DSFLOGIN&logintype=3&com="
                                + URLEncoder.encode(sp.getString("com", ""),
                                "UTF-8")
                                + "&part="
                                + URLEncoder.encode(sp.getString("part", ""),
                                "UTF-8")
                                + "&key="
                                + URLEncoder.encode(sp.getString("key", ""),
                                "UTF-8")
                                + PhoneInfo.getPhoneInfo(context);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // 客户端请求

                    //服务器地址
					String service_domain=BaseUtils.getLocalProperty("URL", context)+"/inf2/d.xt";
                    // downAndUp must finish before getDownJson, because the reply is read from the
                    // ClientContext it fills.
                    CTIService.downAndUp(clientContext,service_domain, str);

                    // ok = "1"为获取成功，解析json内容
                    String ok = clientContext.getDownJson("ok");

                    // Codes: "1" sends 19 and then syncs; "0" sends 3; "2" sends 16, waits 20 s
                    // and sends 17; "3" waits 20 s and sends 17; "4" sends 18. A null or any other
                    // code sends nothing.
                    if (ok != null  && ok.equals("1")) {
                        handler.sendEmptyMessage(19);
                        CTIService.parseAndDown(clientContext, sp, handler, context,ls_stamp);
                    } else if (ok != null && ok.equals("0")) {
                        handler.sendEmptyMessage(3);
                    } else if (ok != null && ok.equals("2")) {
                        handler.sendEmptyMessage(16);
                        retryCount++;
                        try {
                            // The 20 s wait runs on the worker thread, so the UI thread does not
                            // block.
                            Thread.sleep(1000*20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(17);

                    } else if (ok != null && ok.equals("3")) {
                        try {
                            retryCount++;
                            Thread.sleep(1000*20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    	handler.sendEmptyMessage(17);
                    }else if (ok != null && ok.equals("4")) {
                        handler.sendEmptyMessage(18);
                    }
                }
            }).start();
        }
        else
        {
            handler.sendEmptyMessage(12);
        }

    }
}
