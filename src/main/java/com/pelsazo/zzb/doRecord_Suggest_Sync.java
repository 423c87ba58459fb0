/*
 * Runs four sync steps against the server, each reporting to a caller's handler with the caller's
 * what. Steps 1 and 4 post the session values (sid, ssn, ccn) to the d.xt and u.xt sync URLs and
 * return the raw reply. Steps 2 and 3 share the buildcustomer folder on external storage: step 2
 * saves filemd + ".gz" there, and step 3 unpacks that same name, parses it as JSON and deletes
 * both files. Steps 1, 2 and 4 start their own threads, while step 3 runs on the caller's thread.
 */
package com.pelsazo.zzb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.GZIP;
import com.pelsazo.zzb.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class doRecord_Suggest_Sync {
    private SharedPreferences sp;
    private Context context;

    /**
     * Returns a new instance on every call; synchronized guards only this creation.
     */
    public static synchronized doRecord_Suggest_Sync doRecord_Suggest_Sync(Context context){
        return new doRecord_Suggest_Sync(context);
    }

    public doRecord_Suggest_Sync(Context context) {
        sp=context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        this.context=context;
    }

    // 1.发送 yd_d_tpl_data 同步请求，结果通过handler返回
    public void yd_d_tpl_data(final Handler handler, final int what, final String dtname, final int did) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/d.xt?sys=1";
                // Missing session values default to empty strings, and dtname is appended
                // unencoded.
                String str = "cmd=yd_d_tpl_data&dtname=" + dtname + "&did=" + did + "&sid="
                        + sp.getString("sid", "") + "&ssn="
                        + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "");
                Log.i("##debug",url);
                String result = HttpUtil.httpPost(url, str);
                Message m = handler.obtainMessage();
                // obj is the raw reply string, which the caller parses.
                m.obj = result;
                m.what = what;
                m.sendToTarget();
            }

        }).start();

    }

    // 2.下载同步文件
    public void downLoadfile(final Handler handler, final int what, final String filemd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file is named in the query string; it is saved under the same name so
                    // that doUncompress can find Path + filemd + ".gz".
                    String url = BaseUtils.getLocalProperty("URL", context) + "/system/mpinf_down.xt?"
                            + filemd + ".gz";
                    String Path = Environment.getExternalStorageDirectory() + File.separator
                            + "belnetia/yingdan/buildcustomer/";
                    File file = new File(Path);
                    // mkdirs also creates any missing parent folders.
                    if (!file.exists())
                        file.mkdirs();
                    boolean result = HttpUtil.sync_d_mp_file(url, Path + filemd + ".gz");

                    Message m = handler.obtainMessage();
                    // obj is a Boolean download result. An exception before this point sends no
                    // message at all.
                    m.obj = result;
                    m.what = what;
                    m.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 3.解压同步文件
    /**
     * handler：接收结果的handler
     * what：回调的what
     * filemd：远程主机保存的文件名
     * 将下载到本地的 gz 文件解压，读出为字符串，解析为jsonObject，封装到Message对象返回给handler，
     * 之后删除 gz 文件和解压出的文件
     * */
    public void doUncompress(final Handler handler, final int what, final String filemd) {
        // Must match the folder used by downLoadfile.
        String Path = Environment.getExternalStorageDirectory() + File.separator + "belnetia/yingdan/buildcustomer/";
        String p1 = Path + filemd + ".gz";
        String p2 = Path + filemd;
        // Obtained before the work starts, so a message is sent after both success and a caught
        // failure.
        Message m = handler.obtainMessage();
        m.what = what;

        try {
            // If unpacking reports false, nothing is read and obj stays null.
            if (GZIP.doUncompressFile(p1)) {
                BufferedReader br = new BufferedReader(new FileReader(p2));
                StringBuffer buffer = new StringBuffer();
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without line breaks, which the JSON parser doesn't need.
                    buffer.append(line.toString());
                }
                br.close();
                String str = buffer.toString();
                JSONObject newJson = new JSONObject(str.toString());
                // Both files are deleted only after a successful parse. On any failure they remain
                // and the message is sent with obj null.
                FileUtil.deleteFile(p1);
                FileUtil.deleteFile(p2);

                m.obj = newJson;
            }
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        m.sendToTarget();

    }

    // 4.批量上传同步数据
    /**
     * @param handler：接收结果的handler
     * @param what：回调的what
     * @param db_did:替换模板中的数据对应的id
     * @param tpl_id：模板id
     * @param dtname：表名
     * @param jsonStr：要上传的数据
     * */
    public void up(final Handler handler, final int what, final int db_did, final String tpl_id, final String dtname,
                   final String jsonStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = BaseUtils.getLocalProperty("URL", context) + "/inf/sync/u.xt?sys=1";
                // data carries the JSON text URL-encoded with the one-argument encode, which uses
                // the platform's default charset. did names the row that replaces the template's
                // data.
                String str = "cmd=yd_u_tpl_data&tpl_id=" + tpl_id + "&dtname=" + dtname + "&did=" + db_did
                        + "&sid=" + sp.getString("sid", "") + "&ssn="
                        + sp.getString("ssn", "") + "&ccn=" + sp.getString("ccn", "") + "&data="
                        + URLEncoder.encode(jsonStr);
                Log.i("##debug", url);
                // The raw reply goes back as obj with the caller's what.
                String result = HttpUtil.httpPost(url, str);
                Message m = handler.obtainMessage();
                m.obj = result;
                m.what = what;
                m.sendToTarget();
            }
        }).start();

    }

}
