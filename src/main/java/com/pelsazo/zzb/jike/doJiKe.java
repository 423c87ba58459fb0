/*
 * Runs JiKe sync commands and turns each reply into a JSON string for the calling screen.
 * getJiKeByCmd starts a new thread per call and builds a form string from the sid, ssn and ccn
 * kept in the UserInfo preferences, plus a command chosen by the what code. It hands that string,
 * with the d.xt address under the configured URL, to HttpUtil.sync_d_mp. The reply names a gzip
 * file, which downAndParseFile downloads into SDpath, unpacks, reads into one string and deletes.
 * That string, or null on failure, goes back as msg.obj of a message with the same what code on
 * the caller's handler.
 */
package com.pelsazo.zzb.jike;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.pelsazo.zzb.Application;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.GZIP;
import com.pelsazo.zzb.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class doJiKe {
    /**
     * Ends with a separator, so file names are appended directly; e.g. filemd abc gives
     * .../sync/abc.gz.
     */
    static public  String SDpath = Environment.getExternalStorageDirectory()+File.separator+"belnetia/zzb/sync/" ;
    private SharedPreferences sp;
    private Context context;

    /**
     * Returns a new instance on every call; nothing is cached.
     */
    public static synchronized doJiKe doJiKe (Context context) {
        return new doJiKe(context);
    }

    public doJiKe(Context context) {
        // Kept for the URL property lookup and for a cast to Activity in downAndParseFile, so
        // callers must pass an Activity.
        this.context = context;
        sp=context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }
    /**
     * synchronized covers only starting the thread; the requests themselves may run at the same
     * time, and each one posts its own message.
     */
    public synchronized void getJiKeByCmd(final Handler handler, final int what,final String value) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result=null;
                Message msg =handler.obtainMessage() ;
                msg.what =what;
                String URL_D = BaseUtils.getLocalProperty("URL",context)+"/inf/sync/d.xt?sys=1";
                String URL_U = BaseUtils.getLocalProperty("URL",context)+"/inf/sync/u.xt?sys=1";
                // Missing preference values become empty strings; the trailing cmd= is completed
                // by each case.
                String pamater_d="sid="+sp.getString("sid", "")+"&ssn="+sp.getString("ssn", "")+"&ccn="+sp.getString("ccn", "")+"&cmd=" ;
                String data=null;
                String cmd=null;
                // A what code with no case below sends no message at all.
                switch (what) {
                    // Cases 25 and sync_d_jk_act append value right after the command, so the
                    // caller must supply any leading &. The page and id cases add &page= or &id=
                    // themselves, and sync_d_jk_tongji ignores value.
                    case 25:
                        cmd="sync_d_jk_fenxiang";
                        pamater_d+=cmd+value;
                        result= HttpUtil.sync_d_mp(URL_D,pamater_d);
                        data=downAndParseFile(context,result,SDpath);
                        // msg.obj stays null when nothing could be read, and the message is still
                        // sent; the list screens react to that by stopping their spinners.
                        if(data!=null){
                            msg.obj =data;
                        }
                        msg.sendToTarget();
                        break;
                    case JiKeActivity.sync_d_jk_tongji:
                        cmd="sync_d_jk_tongji";
                        pamater_d+=cmd;
                        result= HttpUtil.sync_d_mp(URL_D,pamater_d);
                        data=downAndParseFile(context,result,SDpath);
                        if(data!=null){
                            msg.obj =data;
                        }
                        msg.sendToTarget();
                        break;
                    case JiKe_Collect_SharelActivity.sync_d_jk_sharel:
                        cmd="sync_d_jk_sharel";
                        pamater_d+=cmd+"&page="+value;
                        result= HttpUtil.sync_d_mp(URL_D,pamater_d);
                        data=downAndParseFile(context,result,SDpath);
                        if(data!=null){
                            msg.obj =data;
                        }
                        msg.sendToTarget();
                        break;
                    case JiKe_collect_Stutas0ctivity.sync_d_jk_collectl:
                        cmd="sync_d_jk_collectl";
                        pamater_d+=cmd+"&page="+value;
                        result= HttpUtil.sync_d_mp(URL_D,pamater_d);
                        data=downAndParseFile(context,result,SDpath);
                        if(data!=null){
                            msg.obj =data;
                        }
                        msg.sendToTarget();
                        break;
                    case JiKe_CollectDetailActivity.sync_d_jk_collectd:
                        cmd="sync_d_jk_collectd";
                        pamater_d+=cmd+"&id="+value;
                        result= HttpUtil.sync_d_mp(URL_D,pamater_d);
                        data=downAndParseFile(context,result,SDpath);
                        if(data!=null){
                            msg.obj =data;
                        }
                        msg.sendToTarget();
                        break;
                    case JiKe_CollectDetailActivity.sync_d_jk_act:
                        cmd="sync_d_jk_act";
                        pamater_d+=cmd+value;
                        result= HttpUtil.sync_d_mp(URL_D,pamater_d);
                        data=downAndParseFile(context,result,SDpath);
                        if(data!=null){
                            msg.obj =data;
                        }
                        msg.sendToTarget();
                        break;

                }

            }
        }).start();
    }
    public static String downAndParseFile(Context context,String result,String SDpath){

        String data=null;
        try {
            // The reply must be JSON with a filemd field; otherwise the JSONException is caught
            // and null is returned.
            JSONObject map=new JSONObject(result);
            String filemd=map.getString("filemd");
            // Refuses a filemd whose plain or .gz path resolves outside SDpath, e.g. one starting
            // with ../.
            if(!isInsideFolder(SDpath, SDpath+filemd) || !isInsideFolder(SDpath, SDpath+filemd+".gz")){
                return data;
            }
            if(FileUtil.isSD()){
                File path=new File(SDpath);
                if(!path.exists())
                    path.mkdirs();
                String saveFile=SDpath+filemd+".gz";
                String URL2 = BaseUtils.getLocalProperty("URL",context)+"/system/mpinf_down.xt?"+filemd+".gz";
                // Throws ClassCastException, which is not caught here, if context is not an
                // Activity.
                Application.verifyStoragePermissions((Activity)context);//动态获取写入SD卡权限
                // Data is set only when the download, the unpacking and the read all succeed; any
                // failure returns null.
                if(HttpUtil.sync_d_mp_file(URL2, saveFile)){

                    //解压文件
                    if(GZIP.doUncompressFile(saveFile)){
                        String saveFile2=SDpath+filemd;
                        try {
                            data= getFileData(saveFile2);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Both the archive and the unpacked file are removed after the read, even
                        // when reading failed.
                        FileUtil.deleteFile(saveFile);
                        FileUtil.deleteFile(saveFile2);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Compares canonical paths, so .. and symbolic links are resolved first. A separator is added
     * to the base so that a sibling such as sync2 does not count as inside sync. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String file) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(file).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @NonNull
    public static String getFileData(String saveFile2) throws IOException {
        String data;
        BufferedReader br = new BufferedReader(new FileReader(saveFile2));
        String ll="";
        StringBuffer sb= new StringBuffer();
        while ((ll=br.readLine())!=null){
            sb.append(ll.toString());
        }
        br.close();
        data=sb.toString();
        return data;
    }


}
