package com.pelsazo.zzb.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.GZIP;
import com.pelsazo.zzb.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends order sync requests and downloads the files they point to. Session values come from the
 * "UserInfo" preferences.
 */
public class doOrder {
    private Context context;
    private SharedPreferences sp;
    /**
     * This static factory returns a new instance on every call. Nothing is cached or shared
     * between calls.
     */
    public static synchronized doOrder doOrder(Context context){
        return new doOrder(context);
    }

    /**
     * This is the folder that holds downloaded sync files. It is computed once, when the class
     * loads.
     */
    public static String SDpath = Environment.getExternalStorageDirectory() + File.separator + "belnetia/zzb/sync/";

    public doOrder(Context context){
        sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        this.context = context;
    }

    /**
     * Runs command code `what` (10 to 17) on a new thread and posts one message with the same
     * `what` to `handler`. `s` is the command's argument. Other codes send no message. The lock
     * covers only starting the thread, so requests can overlap.
     */
    public synchronized void  getOrderByCmd(final Handler handler, final int what, final String s){

        new Thread(new Runnable() {
            @Override
            public void run() {

                Message msg = handler.obtainMessage();
                msg.what = what;

                String url_d = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/d.xt?sys=1";
                String url_u = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/u.xt?sys=1";
                // These are the session fields shared by every command. The command name and its
                // argument are appended after "cmd=". For example, code 14 with s "7" ends in
                // "&cmd=sync_d_ord_data&id=7".
                String str = "sid=" + sp.getString("sid", "") +
                        "&ssn=" + sp.getString("ssn", "") +
                        "&ccn=" + sp.getString("ccn", "") +
                        "&cmd=";

                String cmd = "";
                String result = "";
                String json ="";
                String parm = "";
                switch (what){
                    case OrderActivity.BASE: //获取基础数据
                        cmd = "sync_d_ord_base";
                        parm = "";
                        str = str + cmd + parm;
                        result = HttpUtil.sync_d_mp(url_d, str);
                        Log.i("##debug", "sync_d_ord_base: " + result);
                        json = downAndParseFile(context, result, SDpath);
                        // When the download or parse fails, msg.obj stays null but the message is
                        // still sent. Handlers must accept a null obj.
                        if(json != null) {
                            msg.obj = json;
                        }
                        msg.sendToTarget();
                        break;

                    case OrderActivity.CUINFO: //获取订单客户档案
                        cmd = "sync_d_ord_cuinfo";
                        parm = "&cu_id=" + s;
                        str = str + cmd + parm;
                        result = HttpUtil.sync_d_mp(url_d, str);
                        json = downAndParseFile(context, result, SDpath);
                        if(json != null) {
                            msg.obj = json;
                        }
                        msg.sendToTarget();
                        break;

                    case OrderActivity.SEARCHPROD: //搜索商品
                        cmd = "sync_d_ord_searchprod";
                        parm = "&key=" + URLEncoder.encode(s);
                        str = str + cmd + parm;
                        result = HttpUtil.sync_d_mp(url_d, str);
                        json = downAndParseFile(context, result, SDpath);
                        if(json != null) {
                            msg.obj = json;
                        }
                        msg.sendToTarget();
                        break;

                    case OrderActivity.PIC: //获取商品图片
                        cmd = "sync_d_ord_pic";
                        parm = "&id=" + s;
                        str = str + cmd + parm;
                        result = HttpUtil.sync_d_mp(url_d, str);
                        json = downAndParseFile(context, result, SDpath);
                        if(json != null) {
                            msg.obj = json;
                        }
                        msg.sendToTarget();
                        break;

                    case OrderActivity.DATA: //获取一个商品的数据
                        cmd = "sync_d_ord_data";
                        parm = "&id=" + s;
                        str = str + cmd + parm;
                        result = HttpUtil.sync_d_mp(url_d, str);
                        json = downAndParseFile(context, result, SDpath);
                        if(json != null) {
                            msg.obj = json;
                        }
                        msg.sendToTarget();
                        break;

                    case OrderActivity.SAVE: //上传订单
                        cmd = "sync_u_ord_save";
                        // The order data is URL-encoded so that any & or = inside it cannot split
                        // the form body.
                        parm = "&data=" + URLEncoder.encode(s);
                        str = str + cmd + parm;
                        // The upload goes to the u endpoint, and its raw reply is passed back
                        // without any file download.
                        result = HttpUtil.sync_d_mp(url_u, str);
                        msg.obj = result;
                        msg.sendToTarget();
                        break;

                    case OrderActivity.PROD: //获取所有商品信息
                        cmd = "sync_d_ord_prod";
                        parm = "";
                        str = str + cmd + parm;
                        result = HttpUtil.sync_d_mp(url_d, str);
                        json = downAndParseFile(context, result, SDpath);
                        if(json != null) {
                            msg.obj = json;
                        }
                        msg.sendToTarget();
                        break;

                    case OrderActivity.SEARCHCUST: //搜索商户
                        cmd = "sync_d_ord_searchcust";
                        parm = "&key=" + URLEncoder.encode(s);
                        str = str + cmd + parm;
                        result = HttpUtil.sync_d_mp(url_d, str);
                        json = downAndParseFile(context, result, SDpath);
                        if(json != null) {
                            msg.obj = json;
                        }
                        msg.sendToTarget();
                        break;


                }


            }

        }).start();
    }
    /**
     * `result` must be JSON with a "filemd" name. The method fetches SDpath+filemd+".gz", unpacks
     * it to SDpath+filemd, returns that file's text and deletes both files. It returns null on bad
     * JSON, a missing "filemd", no storage, or a failed download or unpack.
     */
    public static String downAndParseFile(Context context, String result, String SDpath){
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String filemd = jsonObject.getString("filemd");

            if (FileUtil.isSD()) {
                //本地文件储存路径
                File file1 = new File(SDpath);
                if (!file1.exists()) {
                    file1.mkdirs();
                }

                String savepath = SDpath + filemd + ".gz";
                String url = BaseUtils.getLocalProperty("URL", context) + "/system/mpinf_down.xt?" + filemd + ".gz";
                // "filemd" comes from the server, so both target paths must resolve inside SDpath
                // before anything is written. A name like "../x" is refused.
                if (isInsideDir(SDpath, filemd) && isInsideDir(SDpath, filemd + ".gz")
                        && HttpUtil.sync_d_mp_file(url, savepath)) {
                    if (GZIP.doUncompressFile(savepath)) {
                        String unpackedPath = SDpath + filemd;
                        try {
                            json = getFileData(unpackedPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Both temporary files are removed even when reading the unpacked file
                        // failed.
                        FileUtil.deleteFile(savepath);
                        FileUtil.deleteFile(unpackedPath);
                    }
                }

            } else {
                // Toast 只能在主线程显示
                final Context c = context;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(c, "请检查SD卡", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns true only when dir+name, after canonicalizing, lies under dir. `dir` must end with a
     * separator, because the name is joined by plain concatenation.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            // The trailing separator stops "/x/sync" from matching a sibling such as "/x/sync2".
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(dir + name).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // Any path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    @NonNull
    public static String getFileData(String path) throws IOException {
        BufferedReader br = new BufferedReader(new FileReader(path));
        String line = "";
        StringBuffer sb = new StringBuffer();

        while ((line = br.readLine()) != null) {
            sb.append(line.toString());
        }
        br.close();
        return  sb.toString();
    }

}
