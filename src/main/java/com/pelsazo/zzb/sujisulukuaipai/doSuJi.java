/*
 * Lists quick-note records from QuickDB for the saved user and applies server changes to QuickDB
 * and Record_SuggestDB. sync_d_mp runs on a worker thread: it sends the stored stamp, and when the
 * reply names a new package it downloads and unzips it under the sync folder, hands it to
 * jsonFile, saves the new stamp and deletes both files, then messages the caller's handler.
 * jsonFile walks the numbered entries and replaces or deletes rows by did, scoped by the "com"
 * preference. Every method reads the static preferences, so a doSuJi must be constructed before
 * jsonFile is called directly.
 */
package com.pelsazo.zzb.sujisulukuaipai;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelsazo.zzb.bean.Record_Suggest;
import com.pelsazo.zzb.db.QuickDB;
import com.pelsazo.zzb.db.Record_SuggestDB;
import com.pelsazo.zzb.util.BaseUtils;
import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.GZIP;
import com.pelsazo.zzb.util.HttpUtil;
import com.pelsazo.zzb.util.HttpUtil_SSX;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 速记数据的读取与同步
 */
public class doSuJi {

    /**
     * Static but reassigned by every constructor call; the static jsonFile depends on it having
     * been set.
     */
    private static SharedPreferences sp;// 账号保存
    private Context context;

    /**
     * Downloaded packages and their unpacked files are placed in this folder, and isInsideDir
     * checks the derived paths against it.
     */
    private String SDpath = Environment.getExternalStorageDirectory()+ File.separator + "belnetia/zzb/sync/";;
    /**
     * Static scratch fields, overwritten for each entry that jsonFile processes; jsonFile is
     * synchronized, so two syncs at once do not write each other's values.
     */
    private static long last_modify;
    private static String title;
    private static String data;
    private static int did;
    private static String com_name;


    public doSuJi(Context context) {
        this.sp = context.getSharedPreferences("UserInfo", context.MODE_PRIVATE);
        this.context = context;

    }

    /**
     * Returns a new instance on each call, not a shared one; synchronized only serializes these
     * constructions.
     */
    public synchronized static doSuJi doSuJi(Context context) {
        return new doSuJi(context);
    }
    /**
     * 获取速记本地list
     *
     * @return
     */
    public ArrayList<HashMap<String, Object>> getSuJi() {


        // Returned empty, not null, when there are no rows or the query throws.
        ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();

        QuickDB quickDB = new QuickDB(context);

        try {


            // Rows are filtered by the "part" and "com" values saved in preferences.
            Cursor cursor = quickDB.queryQuick_recordByType(0, sp.getString("part",null),sp.getString("com",""));
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("title", cursor.getString(cursor.getColumnIndex("title")));

                    map.put("create_time", cursor.getString(cursor.getColumnIndex("create_time")));
                    map.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                    // 同步状态：0 未同步，2 已同步
                    if (cursor.getInt(cursor.getColumnIndex("sync_status")) == 0) {
                        map.put("sync_status", "未同步");
                    }
                    else if (cursor.getInt(cursor.getColumnIndex("sync_status")) == 2) {
                        map.put("sync_status", "已同步");
                    }
                    // A status other than 0 or 2 adds no "sync_status" key to the map.
                    listitems.add(map);
                }
            }
            cursor.close();
            quickDB.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return listitems;
    }


    /**
     * 下载速记
     * @param handler
     * @param what
     */
    public void sync_d_mp(final Handler handler, final int what) {
        // Network and file work run off the main thread. The handler gets its message on every
        // path, the one-key early return below included.
        Thread th = new Thread() {
            public void run() {
                // The message carries only what, with no data or outcome, so the receiver cannot
                // tell a sync that changed rows from one that did not.
                Message msg = handler.obtainMessage();
                msg.what = what;
                // 同步
                String ls_stamp = sp.getString("suji_SyncStamp", "0");
                // A missing stamp defaults to "0"; sid, ssn and ccn also come from preferences,
                // and a missing one is sent as the text "null".
                String st = "cmd=sync_d_mp" + "&sid="+ sp.getString("sid", null)+ "&ssn="+ sp.getString("ssn", null)+ "&ccn="+ sp.getString("ccn", null)+ "&ls_stamp="+ ls_stamp;
                String url = BaseUtils.getLocalProperty("URL", context);
                String result = HttpUtil_SSX.sync_d_mp(url, st);
                Log.i("##debug",st+"###"+result);
                // 如果没有新的数据包 不进行替换操作
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                    // A one-key reply (e.g. {"err":"没有新数据"}) ends the thread after sending the message.
                    if (json.length() == 1) { msg.sendToTarget(); return; }

                    String filename = json
                            .getString("filemd");// filemd
                    String lastSyncStamp = json
                            .getString("new_stamp");// new_stamp

                    if (json.length() == 1) json.getString("err");// err

                    // Any difference counts, not only a newer stamp: with ls_stamp "0" and
                    // new_stamp "12" the difference is 12, greater than 0, so the package is
                    // fetched; equal stamps skip it.
                    if (Math.abs(Double.parseDouble(lastSyncStamp)
                            - Double.parseDouble(ls_stamp)) > 0) { // 有新的数据包成交
                        if (FileUtil.isSD()) {
                            File file = new File(SDpath);
                            // Creates the sync folder and any missing parents before the download
                            // writes into it.
                            if (!file.exists()) file.mkdirs();

                            //将下载的文件压缩包放入本地SD/belnetia/zzb/sync文件夹中
                            String savepath = SDpath + filename + ".gz";

                            // The filename from the reply is joined into these paths, so the
                            // condition below first requires both the archive and the unpacked
                            // path to resolve inside the sync folder; && stops at the first false,
                            // so nothing is downloaded or unpacked when a check fails.
                            String u = BaseUtils.getLocalProperty("URL", context) + "/system/mpinf_down.xt?" + filename + ".gz";
                            // 下载并解压GZ文件
                            if (isInsideDir(file, new File(savepath))
                                    && isInsideDir(file, new File(SDpath + filename))
                                    && HttpUtil.sync_d_mp_file(u, savepath) && GZIP.doUncompressFile(savepath)) {

                                // jsonFile
                                String pathDir = SDpath + filename;
                                jsonFile(pathDir, context, sp.getString("part", null));
                                // The new stamp is stored only once its file is fetched and read, so
                                // a failed download or a missing SD card asks for the package again.
                                sp.edit().putString("suji_SyncStamp", lastSyncStamp + "").commit();
                                // 删除压缩文件和解压后的文件
                                FileUtil.deleteFile(savepath);
                                FileUtil.deleteFile(pathDir);

                            }
                        } else {
                            // Toast 只能在主线程显示
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "请检查SD卡", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                msg.sendToTarget();
            }
        };
        th.start();
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links, so a filename such as "../x" is
     * rejected. The trailing separator keeps a sibling like ".../sync2" from matching ".../sync",
     * and the folder itself also fails. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(base);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /**
     * json解析
     * **/
    public synchronized static void jsonFile(String path, Context context, String owner) {
        try {
            BufferedReader br = new BufferedReader(new FileReader(path));
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine drops line breaks, so the lines are joined with nothing between them; the
            // JSON still parses the same.
            while ((line = br.readLine()) != null) {
                sb.append(line.toString());
            }
            br.close();

            String str = sb.toString();


            JSONObject json = new JSONObject(str.toString());
            // Entries sit under the keys "0", "1" and so on, and the loop reads count minus 3 of
            // them, so a count of 5 processes "0" and "1". Any exception ends the loop and skips
            // the remaining entries. An unknown dtname, or "request_power", changes nothing.
            for (int i = 0; i < json.getInt("count") - 3; i++) {
                JSONObject json2 = new JSONObject(json.getString(i + ""));
                String dtname = json2.getString("dtname");
                int dflag = json2.getInt("dflag");//0 1

                //存入db

                if (dtname.equals("quick_record")) {
                    // A new QuickDB for each entry, closed once that entry is applied.
                    QuickDB quickDB = new QuickDB(context);
                    if (dflag == 0) {// 替换操作
                        did = json2.getInt("did");
                        JSONObject json3 = new JSONObject(json2.getString("row"));
                        last_modify = json3.getLong("last_modify");
                        title = json3.getString("title");
                        data = json3.getString("data");
                        com_name = json3.getString("com_name");
                        // Rows are matched by did within the saved "com" value; the parsed row
                        // supplies the new fields.
                        quickDB.updataByDid(sp.getString("com", ""), did, last_modify, title, data, com_name);

                    } else if (dflag == 1) {// 删除操作
                        did = json2.getInt("did");
                        quickDB.deleteByDid(did, sp.getString("com", ""));

                    }
                    quickDB.close();
                } else if (dtname.equals("record_suggest")) {

                    JSONObject json3 = new JSONObject(json2.getString("row"));
                    Record_SuggestDB record_SuggestDB = new Record_SuggestDB(context);

                    int status = json3.getInt("status");
                    // 替换操作

                    if (status == 1) {

                        Record_Suggest record_Suggest = new Record_Suggest();
                        Cursor cur = null;
                        int count = 0;

                        try {
                            // count stays 0 if the lookup throws, which sends the entry down the
                            // insert branch.
                            cur = record_SuggestDB.selectByDid(sp.getString("com", ""), json2.getInt("did"));

                            count = cur.getCount();
                            cur.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (count != 0) {
                            // Upsert by did: an existing row for this did and com is updated,
                            // otherwise a new row is saved with its did set so later entries can
                            // find it.
                            record_Suggest.setCategory(json3.getString("category"));
                            record_Suggest.setData(json3.getString("data"));
                            record_Suggest.setCreate_date(json3.getString("create_date"));
                            record_Suggest.setLast_modify(json3.getString("last_modify"));
                            record_Suggest.setOwner(json3.getString("owner"));
                            record_Suggest.setCom(sp.getString("com", ""));
                            record_Suggest.setDtname(json2.getString("dtname"));
                            record_SuggestDB.updateByDid(record_Suggest, json2.getInt("did"), sp.getString("com", ""));

                        } else {

                            record_Suggest.setCategory(json3.getString("category"));
                            record_Suggest.setData(json3.getString("data"));
                            record_Suggest.setCreate_date(json3.getString("create_date"));
                            record_Suggest.setLast_modify(json3.getString("last_modify"));
                            record_Suggest.setOwner(json3.getString("owner"));
                            record_Suggest.setCom(sp.getString("com", ""));
                            record_Suggest.setDtname(json2.getString("dtname"));
                            record_Suggest.setDid(json2.getInt("did"));
                            record_SuggestDB.save(record_Suggest);
                        }

                    } else if (status == 0) {// 删除操作
                        // Status 0 and 2 both delete the row by did; any other status changes
                        // nothing.
                        did = json2.getInt("did");
                        record_SuggestDB.deleteByDid(did, sp.getString("com", ""));
                    } else if (status == 2) {// 删除操作
                        did = json2.getInt("did");
                        record_SuggestDB.deleteByDid(did, sp.getString("com", ""));
                    }
                    record_SuggestDB.close();

                } else if (dtname.equals("request_power")) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
