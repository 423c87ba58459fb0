/*
 * Logs the user in by one of three routes: username, company and password; WeChat OAuth through
 * Umeng; or credentials parsed from an incoming SMS. Every route calls doLogin, which posts a
 * JSONObject to the shared handler. When ok is "1", the handler stores the session fields in the
 * "UserInfo" preferences, sets result 0 and finishes. The other what codes only close the progress
 * dialog and show a message. The login button is enabled only while all three fields are
 * non-empty. On entry, a session left over from a previous login is wiped before any new login.
 */
package com.pelsazo.zzb.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belnetia.teamin.model.LoginInit;
import com.belnetia.teamin.model.cfg;
import com.pelsazo.zzb.R;
import com.pelsazo.zzb.broadcast.SmsLoginReceiver;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.MD;
import com.pelsazo.zzb.util.PhoneInfo;
import com.pelsazo.zzb.util.WifiUtil;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

import rxaa.df.df;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Broadcast action for incoming SMS, used for the receiver's intent filter.
     */
    private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";

    private Button login;
    private EditText username;
    private EditText cominput;
    private EditText pass;
    private LinearLayout register;
    /**
     * Built from the application context, so it does not hold a reference to this activity.
     */
    private doLogin doL;
    private SharedPreferences sp;

    /**
     * A new dialog is created for each login attempt, and closepBar cancels only the most recent
     * one.
     */
    ProgressDialog pBar;
    private LinearLayout login_wx,login_qq;

    /**
     * Used for WeChat OAuth; onActivityResult must forward results to it for the OAuth callbacks
     * to fire.
     */
    private UMShareAPI mShareAPI = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_plus);
        mShareAPI = UMShareAPI.get(this);

        doL=doLogin.doLogin(getApplicationContext());

        sp = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        username = (EditText) findViewById(R.id.username);
        cominput = (EditText) findViewById(R.id.company);
        pass = (EditText) findViewById(R.id.password);

        // what codes: 0 is the password login result, 6 is the WeChat login result, 4 means the
        // connectivity test failed, 5 means a field was empty, and 1 closes and finishes.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        closepBar();
                        try {
                            // If msg.obj is not a JSONObject, the cast fails and the outer catch
                            // toasts msg.obj.toString(); if obj is null, that toast throws in turn
                            // and is only logged.
                            JSONObject loginresult=(JSONObject)msg.obj;
                            // ok is compared as a string; "0" shows the server's errmsg, and any
                            // other value besides "1" only leaves the dialog closed.
                            if(loginresult.getString("ok").equals("0")){
                                Toast.makeText(LoginActivity.this, loginresult.getString("errmsg"), Toast.LENGTH_LONG).show();
                            }
                            else if(loginresult.getString("ok").equals("1")){
                                // LoginInit.init runs before the preferences are written.
                                LoginInit.init(loginresult, LoginActivity.this);
                                sp.edit().putBoolean("isnewlogin", true).commit();
                                // Each key is committed on its own; a missing key throws midway,
                                // leaving the earlier keys written and the activity still open.
                                sp.edit().putString("sid",loginresult.getString("sid")).commit();
                                sp.edit().putString("ssn",loginresult.getString("ssn")).commit();
                                sp.edit().putString("ccn",loginresult.getString("ccn")).commit();
                                sp.edit().putString("part",loginresult.getString("part")).commit();
                                sp.edit().putString("com",loginresult.getString("com")).commit();
                                sp.edit().putString("username",loginresult.getString("username")).commit();
                                sp.edit().putString("comname",loginresult.getString("comname")).commit();
                                sp.edit().putInt("type",loginresult.getInt("type")).commit();
                                sp.edit().putString("accountexpires",loginresult.getString("accountexpires")).commit();
                                sp.edit().putString("key",loginresult.getString("key")).commit();
                                // The two cti flags are optional: if either is missing the error
                                // is only logged and login still completes.
                                try {
                                    sp.edit().putInt("cti_caiji",loginresult.getInt("cti_caiji")).commit();
                                    sp.edit().putInt("cti_luyin",loginresult.getInt("cti_luyin")).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Returns result code 0 with the launching intent before closing.
                                setResult(0, getIntent());
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        closepBar();
                        finish();
                        break;
                    case 4:
                        closepBar();
                        Toast.makeText(LoginActivity.this, "网络不可用，请检查重试", Toast.LENGTH_SHORT).show();
                        break;
                    case 5:
                        closepBar();
                        Toast.makeText(LoginActivity.this, "请完整填写用户名、公司名、密码", Toast.LENGTH_SHORT).show();
                        break;
                    case 6:
                        closepBar();
                        // Same handling as case 0, applied to the WeChat login response; changes
                        // to one branch must be copied to the other.
                        try {
                            JSONObject loginresult=(JSONObject)msg.obj;
                            if(loginresult.getString("ok").equals("0")){
                                Toast.makeText(LoginActivity.this, loginresult.getString("errmsg"), Toast.LENGTH_LONG).show();
                            }
                            else if(loginresult.getString("ok").equals("1")){
                                LoginInit.init(loginresult, LoginActivity.this);
                                sp.edit().putBoolean("isnewlogin", true).commit();
                                sp.edit().putString("sid",loginresult.getString("sid")).commit();
                                sp.edit().putString("ssn",loginresult.getString("ssn")).commit();
                                sp.edit().putString("ccn",loginresult.getString("ccn")).commit();
                                sp.edit().putString("part",loginresult.getString("part")).commit();
                                sp.edit().putString("com",loginresult.getString("com")).commit();
                                sp.edit().putString("username",loginresult.getString("username")).commit();
                                sp.edit().putString("comname",loginresult.getString("comname")).commit();
                                sp.edit().putInt("type",loginresult.getInt("type")).commit();
                                sp.edit().putString("accountexpires",loginresult.getString("accountexpires")).commit();
                                sp.edit().putString("key",loginresult.getString("key")).commit();
                                try {
                                    sp.edit().putInt("cti_caiji",loginresult.getInt("cti_caiji")).commit();
                                    sp.edit().putInt("cti_luyin",loginresult.getInt("cti_luyin")).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setResult(0, getIntent());
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        break;
                }
            }
        };

        login = (Button) findViewById(R.id.login);
        // Disabled at start; the text watchers below call auth() after every edit to turn it on.
        login.setEnabled(false);
        login.setOnClickListener(this);

        register = (LinearLayout) findViewById(R.id.register);
        register.setOnClickListener(this);

        login_wx =(LinearLayout)findViewById(R.id.login_wx);
        login_wx.setOnClickListener(this);


        pass.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks all three fields after every change to this field.
                auth();
            }
        });

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                auth();
            }
        });

        cominput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                auth();
            }
        });

        IntentFilter intentFilter = new IntentFilter(ACTION);
        // Highest priority, so this receiver gets the SMS broadcast before lower-priority
        // receivers.
        intentFilter.setPriority(Integer.MAX_VALUE);
        registerReceiver(smsLoginReceiver, intentFilter);
        // Setting the fields fires the text watchers, and the login then starts at once with the
        // parsed values.
        smsLoginReceiver.setOnReceivedMessageListener(new SmsLoginReceiver.MessageListener() {
            @Override
            public void onReceived(String user, String company, String pwd) {
                username.setText(user);
                cominput.setText(company);
                pass.setText(pwd);
                goLogin(username.getText().toString(),cominput.getText().toString() , pass.getText().toString());
            }
        });

        // a previous session is cleared, only the guide flags survive
        if(sp.getBoolean("islogin", false)){
            // Each flag defaults to true when absent, and is read before clear() wipes it.
            boolean isfirstcome=sp.getBoolean("isfirstcome", true);
            boolean guide_notification=sp.getBoolean("guide_notification", true);
            boolean guide_tx=sp.getBoolean("guide_tx", true);

            // Removes sid, ssn, ccn and every other stored key, so nothing from the old session
            // survives into the next request.
            sp.edit().clear().commit();

            sp.edit().putBoolean("isfirstcome", isfirstcome).commit();
            sp.edit().putBoolean("guide_notification", guide_notification).commit();
            sp.edit().putBoolean("guide_tx", guide_tx).commit();
        }


    }

    private Handler handler;

    /**
     * Shared entry point for the button and the SMS path: it saves the password, tests
     * connectivity, validates the fields, then starts doLogin with what 0.
     */
    private void goLogin(String username ,String cominput,String pass ) {

        // The password goes into cfg before connectivity or field checks, so it is saved even when
        // no request is sent.
        cfg.getUserDat().setPsw(pass);
        cfg.saveUser();

        // Any result other than "ok" from the connectivity test ends the attempt with what 4.
        if (WifiUtil.HttpTest(getApplicationContext()).equals("ok")) {
            // Checks the untrimmed lengths, so a field holding only spaces passes here yet is sent
            // as empty after trim() below.
            if (auth(username,cominput,pass)){
                createpBar();

                Display display = getWindowManager().getDefaultDisplay();
                // Screen width and height are appended as x and y. The call below trims and
                // lowercases the user and company, and lowercases the password before hashing, so
                // "Pass1" and "pass1" give the same digest.
                String moreinf=PhoneInfo.getPhoneInfo(LoginActivity.this)+"&x="+display.getWidth()+"&y="+display.getHeight();

                // password is sent as md5(appkey + md5(lowercased password))
                doL.login(handler, 0,
                        username.trim().toLowerCase(),
                        cominput.trim().toLowerCase(),
                        MD.getMD5Str(BaseUtils.getLocalProperty("appkey",getApplicationContext())+MD.getMD5Str(pass.toLowerCase() )),
                        moreinf);
            }else{
                // Goes through the handler so the empty-field toast is shown on the UI thread like
                // every other outcome.
                handler.sendEmptyMessage(5);
            }


        } else {
            handler.sendEmptyMessage(4);
        }
    }


    /**
     * Reads the three views directly and enables the button only when all are non-empty; spaces
     * count as content.
     */
    public void auth(){
        if(username.getText().toString().length()>0&&cominput.getText().toString().length()>0&&pass.getText().toString().length()>0) {
            login.setEnabled(true);
        }
        else{
            login.setEnabled(false);
        }
    }


    /**
     * Returns true only if all three strings have length greater than zero; no trimming is done.
     */
    public boolean auth(String  username, String cominput,String pass){
        boolean isok=false;
        if(username.length()>0&&cominput.length()>0&&pass.length()>0) {
            isok=true;
        }
        return isok;
    }


    /**
     * Each call builds a new dialog and replaces the earlier reference.
     */
    public void createpBar(){
        pBar = new ProgressDialog(this);
        pBar.setTitle("登录");
        pBar.setMessage("正在登录，请稍候...");
        pBar.show();
    }
    public void closepBar(){
        // The null check lets this run before any dialog was ever created.
        if (pBar != null) {
            pBar.cancel();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fills only empty fields, from the "user" and "com" preference keys, so text the user
        // typed is kept when the activity returns to the foreground.
        if(username.getText().toString().length()==0){
            username.setText(sp.getString("user", ""));
        }
        if(cominput.getText().toString().length()==0){
            cominput.setText(sp.getString("com", ""));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                goLogin(username.getText().toString(),cominput.getText().toString(), pass.getText().toString());
                break;
            case R.id.register:
                // Registration opens in the external browser.
                Uri uri = Uri.parse("http://www.vendor-home.example/webkit/free.html");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;
            case R.id.login_wx:
                on_weixin();
                break;
        }
    }

    private void on_weixin(){
        // Every callback below calls cfg.loadStop, so the indicator started here is stopped
        // whatever the OAuth outcome.
        cfg.loadStart();
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                cfg.loadStop();
                createpBar();
                try {
                    String more=PhoneInfo.getPhoneInfo(getApplicationContext());
                    // A missing unionid, openid or access_token makes map.get return null; the
                    // toString() call then throws, and the catch closes the dialog and shows a
                    // failure message.
                    String urls="logintype=1&uid="+ URLEncoder.encode(map.get("unionid").toString(),"UTF-8")+"&lid="+ URLEncoder.encode(map.get("openid").toString(),"UTF-8")+"&token="+URLEncoder.encode(map.get("access_token").toString(),"UTF-8")+more+"&pt=1";
                    // Uses what 6, so the response takes the WeChat branch of the handler.
                    doL.wxLogin(handler,6,urls);
                } catch (Exception e) {
                    e.printStackTrace();
                    closepBar();
                    df.msg("登录失败");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                cfg.loadStop();
                df.msg("登录失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                cfg.loadStop();
            }
        });
    }

    private void on_qq(){
        mShareAPI.doOauthVerify(this, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs this forwarding to finish the OAuth flow and call the listener.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing, so the screen cannot be
        // backed out of.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(smsLoginReceiver);
    }

    /**
     * A field initializer, so the receiver already exists when onCreate registers it and sets its
     * listener.
     */
    SmsLoginReceiver smsLoginReceiver = new SmsLoginReceiver();

}
