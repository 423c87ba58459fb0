/*
 * Runs the start-up screen: it initializes push, asks for SMS, phone-state and storage permissions
 * one at a time, then the overlay permission, and finally calls initialize(). initialize() starts
 * the update check, an auto-login thread and a one-time menu setup. The Handler built in init()
 * then decides the route. Message 0 opens the main screen or the login screen, 1 offers an update,
 * 2 downloads it and 3 tracks the download until doWel.update() runs. The "UserInfo" preferences
 * (initMenudata, isnewlogin, ccn, part) are shared by these steps and choose the route and the
 * database name.
 */
package com.pelsazo.zzb;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.belnetia.base.contentprovider.BaseContentProvider;
import com.belnetia.teamin.model.TeaminHttp;
import com.pelsazo.zzb.firstpage.ZZBActivity;
import com.pelsazo.zzb.firstpage.doZZB;
import com.pelsazo.zzb.login.LoginActivity;
import com.pelsazo.zzb.login.doLogin;
import com.pelsazo.zzb.service.MainService;
import com.pelsazo.zzb.util.BaseUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * 欢迎界面，检查升级后跳转到主界面或登录界面
 */


public class WelComeActivity extends AppCompatActivity {
    /**
     * Created in init() before the version check is posted, and used again by messages 2 and 3 for
     * the download and the install.
     */
    private doWelcome doWel;

    //声明一个handler对象
    private Handler handler;
    // 系统版本升级安装时 等待提示框
    private ProgressDialog pBar;

    /**
     * Request codes for the permission chain. onRequestPermissionsResult switches on them; they
     * are separate from the activity-result codes 0 (login) and 1 (overlay).
     */
    private final static int READ_SMS=1;
    private final static int READ_PHONE_STATE=2;
    private final static int REQUEST_EXTERNAL_STORAGE=3;


    /**
     * Only WRITE_EXTERNAL_STORAGE is checked in requestPermission, but READ is asked in the same
     * request, placed before it.
     */
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static String[] PERMISSIONS_READ_SMS = { Manifest.permission.READ_SMS };
    private static String[] PERMISSIONS_READ_PHONE_STATE = { Manifest.permission.READ_PHONE_STATE };

    /**
     * Must be set before requestPermission(), because the chain can reach initialize() at once,
     * and initialize() and the handler read it.
     */
    private SharedPreferences sp;

    @Override
    protected void attachBaseContext(Context newBase) {
        //进行对字体库的初始化
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wel_come);

        sp=getSharedPreferences("UserInfo",MODE_PRIVATE);
        //初始化个推
        PushManager.getInstance().initialize(this.getApplicationContext());
        // asks what is missing first; the chain ends in initialize()
        requestPermission();

    }

    //针对6.0及以上版本，需要进行运行时权限的获取，所以先进行判断
    private void requestPermission(){
        // Asks only for the first missing permission. Each granted result calls this method again,
        // so the three are asked one after another in this order before the overlay step.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,PERMISSIONS_READ_SMS,READ_SMS);
        }else if (ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,PERMISSIONS_READ_PHONE_STATE,READ_PHONE_STATE);
        }else if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
        }else{
            //悬浮窗显示 权限请求
            if(Build.VERSION.SDK_INT>=23){
                // If the overlay settings screen opens, initialize() is reached through
                // onActivityResult with request code 1. If it can't be started, the catch goes on
                // without it.
                if (!Settings.canDrawOverlays(this)) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + this.getPackageName()));
                        // Code 1 is matched in onActivityResult; code 0 is kept for the login
                        // screen.
                        startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        initialize();
                    }
                }else{
                    initialize();
                }
            }else{
                initialize();
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted permission re-runs the chain for the next one. A refused one (or a cancelled request)
        // is not asked again, since the chain would ask it at once again: the start goes on without it.
        // The last result is WRITE_EXTERNAL_STORAGE's, the one the chain checks for storage.
        boolean granted = grantResults.length > 0 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode){
            case READ_SMS:
                if (granted) requestPermission(); else initialize();
                break;
            case READ_PHONE_STATE:
                if (granted) requestPermission(); else initialize();
                break;
            case REQUEST_EXTERNAL_STORAGE:
                if (granted) requestPermission(); else initialize();
                break;
            default:
                break;
        }
    }

    /**
     * Calls init() first, so the handler and doWel exist before anything can send to them. The
     * login thread then runs at the same time as the 500 ms delayed version check.
     */
    private void initialize() {
        //调用方法，进行 检查升级 和 初始化
        init();

        // 自动登陆 线程操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                doLogin doL=doLogin.doLogin(getApplicationContext());
                doL.AutoLogin();
            }
        }).start(); // 自动登陆 线程操作
        //获取 首次登陆标记，使用其进行初始话一些不变的信息。包括菜单什么的。
        if(sp.getBoolean("initMenudata", true)==true){
            doZZB.doZZB(getApplicationContext()).initMenudata();
            // 修改标记 值为false
            sp.edit().putBoolean("initMenudata", false).commit();
        }


    }

    /**
     * The no-argument Handler binds to the looper of the thread that calls init(), which is the UI
     * thread here. So messages that doWel sends from other threads are handled where dialogs and
     * activities can be touched.
     */
    private void init() {
        //实例化handler对象，实现handleMessage方法，使其在网络数据返回到其他地方时 使用
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Reached when no update is needed or when the user declines one. A saved
                    // login picks the database named by ccn plus part, for example "A01" + "2"
                    // gives "A012", starts the service and opens the main screen. Otherwise the
                    // login screen opens.
                    case 0:
                        Log.i("##debug", msg.what + "不需要升级");
                        if(sp.getBoolean("isnewlogin", false)){
                            //使用存储在sp里的用户名和帐套号设置数据库名字
                            BaseContentProvider.switchDatabase(getApplicationContext(),sp.getString("ccn", "")+sp.getString("part", ""));
                            //启动服务
                            MainService.serStart(getApplicationContext());

                            Intent intent = new Intent(WelComeActivity.this, ZZBActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 启动新的activity，清除原有activity
                            //获取其他地方传递过来的 “imgurl” 对应数据，若有，则填入、没有则填入“”
                            try {
                                Intent i1 = getIntent();
                                // With no extras, getExtras() returns null, so the call throws and
                                // the catch passes an empty imgurl instead.
                                intent.putExtra("imgurl", i1.getExtras().getString("imgurl", ""));
                            }catch (Exception e){
                                intent.putExtra("imgurl", "");
                                e.printStackTrace();
                            }

                            startActivity(intent);
                            // Closes this screen so Back doesn't return to it.
                            finish();
                        }else{
                            //如果没有记住用户名，则跳转至登录界面进行处理
                            Intent intent = new Intent(WelComeActivity.this, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 启动新的activity，清除原有activity
                            // This screen stays open under the login screen; its return is handled
                            // in onActivityResult under code 0.
                            startActivityForResult(intent, 0);
                        }
                        break;

                    case 1: // 有新版本是否升级提示
                        // msg.obj carries the new version's name, which the dialog shows.
                        ShowUpDialog(msg.obj.toString());
                        break;

                    case 2: // 下载新版本
                        // The dialog can't be cancelled; only a message 3 with stat "end" closes
                        // it.
                        pBar = new ProgressDialog(WelComeActivity.this);
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        pBar.setCancelable(false);
                        pBar.show();

                        String url=TeaminHttp.getDownloadNewVersion();
                        // The package is saved in the "belnetia" folder on external storage under
                        // the local "apkname" property. Its progress comes back to this handler as
                        // what 3.
                        String savePath= Environment.getExternalStorageDirectory()+ File.separator +"belnetia/";
                        String apkName="";
                        apkName=BaseUtils.getLocalProperty("apkname",getApplicationContext());
                        doWel.downFile(url, savePath, apkName, handler,3);
                        break;
                    case 3: // 下载进度监听
                        try {
                            // Expects JSON such as {"type":"df","jd":"40","stat":""}, which shows
                            // "下载进度   40%". When stat is "end", the dialog is closed and the
                            // update starts; other types are ignored.
                            JSONObject j = (JSONObject) msg.obj;
                            if (j.getString("type").equals("df")) {
                                // 下载
                                final String stat = j.getString("stat");
                                pBar.setMessage("下载进度   " + j.getString("jd") + "%");
                                if (stat.length() > 0) {
                                    if (stat.equals("end")) {
                                        // Posting runs the cancel and the update after the current
                                        // message has finished.
                                        handler.post(new Runnable() {
                                            public void run() {
                                                pBar.cancel();
                                                doWel.update();
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };

        doWel  = doWelcome.doWelcome(getApplicationContext());
        // The check starts 500 ms later and reports through the handler set up above: 0 when no
        // update is needed, 1 with the new version name.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 检查更新
                doWel.checkVersion(handler);
            }
        }, 500);



    }

    /**
     * Shows "当前版本:X,  发现新版本:Y, 是否更新?" in a dialog that can't be dismissed. "更新" sends message 2
     * (download) and "暂不更新" sends 0, the same route as when no update is needed.
     */
    protected void ShowUpDialog(String newVerName) {
        String verName = getString(R.string.versionName);
        StringBuffer sb = new StringBuffer();
        sb.append("当前版本:");
        sb.append(verName);
        sb.append(",  发现新版本:");
        sb.append(newVerName);
        sb.append(", 是否更新?");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("软件更新").setCancelable(false).setMessage(sb.toString())
                // 设置内容
                .setPositiveButton("更新",// 设置确定按钮
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.sendEmptyMessage(2);
                            }
                        }).setNegativeButton("暂不更新",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // 不更新，继续进入程序
                        handler.sendEmptyMessage(0);
                    }
                });
        // 显示对话框
        dialog.show();
    }

    /**
     * 读取 登录界面返回，其返回码为0，1s后跳入主界面；返回码为1时为悬浮窗权限返回，进行初始化
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked (a login returns 0 too): a return from login opens the main screen
        // after 1 s once the login is saved; without one (the login screen closed) the app ends here.
        switch (requestCode) {
            case 0: // 程序登陆业务处理
                if (!sp.getBoolean("isnewlogin", false)) {
                    finish();
                    break;
                }
                // the provider opens the signed-in user's database, as a saved login does (message 0)
                BaseContentProvider.switchDatabase(getApplicationContext(),sp.getString("ccn", "")+sp.getString("part", ""));
                // Unlike message 0, this route doesn't start MainService, set
                // FLAG_ACTIVITY_CLEAR_TOP or pass imgurl, and it waits 1000 ms first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 跳转到主页面
                        Intent intent = new Intent(WelComeActivity.this, ZZBActivity.class);
                        startActivity(intent);
                        finish();

                    }
                }, 1000);

                break;
            //悬浮窗权限返回
            case 1:
                // The overlay result doesn't change what follows: every branch goes on to
                // initialize().
                if(Build.VERSION.SDK_INT>=23){
                    if (!Settings.canDrawOverlays(this)) {
                        initialize();
                    }else{
                        initialize();
                    }
                }else{
                    initialize();
                }
        }
    }





}
