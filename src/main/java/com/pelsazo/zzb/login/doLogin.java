/*
 * Sends login requests to the server's /inf2/api.xt endpoint as cmd=DSFLOGIN form data, using the
 * base address from the local URL property. login and wxLogin post on a new thread and return the
 * parsed JSON reply to the caller's Handler as one Message carrying the caller's what code.
 * AutoLogin instead builds its request from the com, part and key saved in the UserInfo
 * preferences and, when ok is 1, writes the returned session fields back there. A later AutoLogin
 * therefore reuses the key stored by the previous one. upClientID is a blocking GET that runs on
 * the caller's thread.
 */
package com.pelsazo.zzb.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belnetia.teamin.model.LoginInit;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.PhoneInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class doLogin {

    private SharedPreferences sp;
    private Context context;

    /**
     * Returns a new instance on every call, so no object is shared between callers.
     */
    public static synchronized doLogin  doLogin(Context context) {
        return new doLogin(context);
    }

    public doLogin(Context context){

        // All methods read and write the private UserInfo preferences file; the notification code
        // reads sid, ssn and ccn from the same file.
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        this.context = context;
    }

    /**
     *
     * 用户使用账号登录
     */
    public void  login(final  Handler handler , final int what ,
                       final String user , final  String cominput, final String pass,
                       final String phoneInfo) {

        // The request runs off the calling thread, and the result reaches the caller only through
        // handler, so handler must belong to the thread that should receive it.
        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = handler.obtainMessage();
                msg.what = what;
                String loginstr = "";

                String urlstr = BaseUtils.getLocalProperty("URL", context) + "/inf2/api.xt";
                // user and cominput are URL-encoded with the platform default charset, while pass
                // and phoneInfo are appended as given. The caller must pass them already encoded,
                // and phoneInfo must begin with its own & separator or it runs into the pass
                // value.
                loginstr = "cmd=DSFLOGIN&logintype=0&user=" + URLEncoder.encode(user) + "&cominput=" + URLEncoder.encode(cominput) + "&pass=" + pass + phoneInfo + "&pt=1";

                // the request carries the password, so only the address is logged
                Log.i("##debug", "loginstr: " + urlstr);
                try {
                    JSONObject  jo;
                    jo = new JSONObject(HttpUtil.httpPost(urlstr, loginstr));
                    // the reply carries the session and the login key, so only its ok is logged
                    Log.i("##debug","loginresult ok: " + jo.optString("ok"));
                    // If parsing fails, obj stays null, so the handler must treat a null obj as a
                    // failed login.
                    msg.obj = jo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sent whether or not parsing succeeded, so each call yields one message with the
                // caller's what code.
                msg.sendToTarget();
            }
        }).start();

    }

    public void  wxLogin(final  Handler handler , final int what, final String params) {

        new Thread(new Runnable() {

            @Override
            public void run() {

                Message msg = handler.obtainMessage();
                msg.what = what;
                String loginstr = "";

                String urlstr = BaseUtils.getLocalProperty("URL", context) + "/inf2/api.xt";
                // params is appended unchanged after cmd=DSFLOGIN&, so it must already be a
                // form-encoded list of fields.
                loginstr = "cmd=DSFLOGIN&" + params;

                try {
                    JSONObject  jo;
                    String re = HttpUtil.httpPost(urlstr, loginstr);
                    jo = new JSONObject(re);
                    // As in login, obj stays null when the reply is not valid JSON.
                    msg.obj = jo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                msg.sendToTarget();
            }
        }).start();
    }

    public void AutoLogin(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urlstr = BaseUtils.getLocalProperty("URL", context) + "/inf2/api.xt";
                String loginstr = null;
                try {
                    // logintype=3 logs in with the saved com, part and key, each UTF-8 encoded; a
                    // value that was never saved is sent as an empty field.
                    loginstr = "cmd=DSFLOGIN&logintype=3&com=" + java.net.URLEncoder.encode(sp.getString("com", ""),"UTF-8") + "&part=" + java.net.URLEncoder.encode(sp.getString("part", ""),"UTF-8") + "&key=" + java.net.URLEncoder.encode(sp.getString("key", ""),"UTF-8") + PhoneInfo.getPhoneInfo(context);
                    // the request carries the login key, so only the address is logged
                    Log.i("##debug", "AutoLoginstr: " + urlstr);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                JSONObject Loginresult = null;
                try {
                    Loginresult = new JSONObject(HttpUtil.httpPost(urlstr, loginstr));
                    Log.i("##debug","AutoLoginresult ok: " + Loginresult.optString("ok"));


                    // Only a reply whose ok is "1" is stored; any other reply leaves the saved
                    // fields untouched.
                    if (Loginresult.getString("ok").equals("1")) {
                        LoginInit.init(Loginresult, context);
                        // Each field is committed on its own, so a field missing from the reply
                        // makes getString throw at that point: the fields before it stay saved and
                        // the ones after it keep their old values.
                        sp.edit().putBoolean("isnewlogin", true).commit();
                        sp.edit().putString("sid",Loginresult.getString("sid")).commit();
                        sp.edit().putString("ssn",Loginresult.getString("ssn")).commit();
                        sp.edit().putString("ccn",Loginresult.getString("ccn")).commit();
                        sp.edit().putString("com",Loginresult.getString("com")).commit();
                        sp.edit().putString("comname",Loginresult.getString("comname")).commit();
                        sp.edit().putString("part",Loginresult.getString("part")).commit();
                        sp.edit().putString("username",Loginresult.getString("username")).commit();
                        sp.edit().putInt("type",Loginresult.getInt("type")).commit();
                        sp.edit().putString("key",Loginresult.getString("key")).commit();
                        sp.edit().putString("accountexpires",Loginresult.getString("accountexpires")).commit();
                        // cti_caiji and cti_luyin have their own try, so if they are absent the
                        // error is caught here and never reaches the outer catch.
                        try {
                            sp.edit().putInt("cti_caiji",Loginresult.getInt("cti_caiji")).commit();
                            sp.edit().putInt("cti_luyin",Loginresult.getInt("cti_luyin")).commit();
                        }catch (Exception e){
                            e.printStackTrace();

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }).start();
    }

    /**
     * Runs the GET on the caller's thread and returns the raw response body, or an empty string if
     * building the query or the request throws. comuser, part and clientid are URL-encoded; cmd
     * and md are sent as given.
     */
    public String upClientID(String ApiUrl,String cmd, String comuser, String part, String clientid, String md){

        String result = "";

        try{
            String st= "cmd=" + cmd + "&comuser=" + URLEncoder.encode(comuser) + "&part=" + URLEncoder.encode(part) + "&clientid=" + URLEncoder.encode(clientid) + "&md=" + md;
            result = HttpUtil.httpGet(ApiUrl,st);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
}
