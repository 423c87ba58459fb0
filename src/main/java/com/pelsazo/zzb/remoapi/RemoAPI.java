package com.pelsazo.zzb.remoapi;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelsazo.zzb.util.FileUtil;
import com.pelsazo.zzb.util.HttpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Builds form bodies for the CRM server and posts them. Most methods return the reply text, or a
 * fixed error message when an exception occurs.
 */
public class RemoAPI {

    public RemoAPI() {
    }

    /**
     * 返回服务器响应，异常时返回提示信息
     */
    public String buildCustomer_sync_d_rs1(String url, String cmd, String sid, String ssn, String ccn, String ls_stamp) {
        String result = "";
        try {
            // cmd, sid, ssn and ccn are URL-encoded here, while ls_stamp is sent as given.
            String str = "cmd=" + URLEncoder.encode(cmd)
                    + "&sid=" + URLEncoder.encode(sid) + "&ssn=" + URLEncoder.encode(ssn)
                    + "&ccn=" + URLEncoder.encode(ccn) + "&ls_stamp=" + ls_stamp;
            result = HttpUtil.httpPost(url, str);
        } catch (Exception e) {
            // On any exception this fixed text replaces the server reply, so callers detect
            // failure by comparing against it.
            result = "网络异常,请重试";
            e.printStackTrace();

        }
        return result;
    }

    /**
     * 返回服务器响应，异常时返回提示信息
     */
    public String buildCustomer_sync_d_cu_type(String url, String cmd, String sid, String ssn, String ccn, String ls_stamp) {
        String result = "";
        try {
            String str = "cmd=" + URLEncoder.encode(cmd)
                    + "&sid=" + URLEncoder.encode(sid) + "&ssn=" + URLEncoder.encode(ssn)
                    + "&ccn=" + URLEncoder.encode(ccn) + "&ls_stamp=" + ls_stamp;
            result = HttpUtil.httpPost(url, str);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();

        }
        return result;
    }

    /**
     * 返回服务器响应，异常时返回提示信息
     */
    public String buildCustomer_sync_u_qcu(String url, String cmd, String sid, String ssn, String ccn, String cui_info) {
        Log.i("##debug", cmd+"  "+url);
        String result = "";
        try {
            // cui_info is appended after "&" as is, so it must already be a form-encoded key=value
            // string.
            String str = "cmd=" + cmd
                    + "&sid=" + sid + "&ssn=" + ssn
                    + "&ccn=" + ccn + "&" + cui_info;

            Log.i("##debug", "cmd=" + cmd + "&" + cui_info);
            result = HttpUtil.httpPost(url, str);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();

        }
        return result;
    }

    //上传数据及图片
    public String buildCustomer_sync_u_qcu(String url, String cmd, String sid, String ssn, String ccn, String cui_info, String picPath) {
        String result = "";
        try {
            // These form fields match the text-only overload. The picture path is handed
            // separately to httpPostBase64.
            String str = "cmd=" + cmd
                    + "&sid=" + URLEncoder.encode(sid) + "&ssn=" + URLEncoder.encode(ssn)
                    + "&ccn=" + URLEncoder.encode(ccn) + "&" + cui_info;

            result = HttpUtil.httpPostBase64(url, picPath, str);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();

        }
        return result;
    }

    /**
     * 获取文件,返回布尔值
     */
    public boolean getFile(String url, String FileName) {
        // Returns true only when the whole stream was read and flushed without an exception. After
        // a failure, a partial file can remain at FileName.
        InputStream r = null;
        BufferedOutputStream bos = null;

        boolean result = false;
        try {
            FileOutputStream fos = new FileOutputStream(FileName);
            bos = new BufferedOutputStream(fos);
            r = HttpUtil.get(url);
            int b;
            while ((b = r.read()) != -1) {
                bos.write(b);
            }
            bos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
                if (r != null) r.close();
            } catch (Exception e) {
            }
        }

        return result;
    }

    //检查电话号码
    public String CTI_CHECKTEL(String url, String cmd, String sid, String ssn, String ccn, String phonenumber) {
        Log.i("##debug##", url + "#" + cmd + "#" + phonenumber);
        String result = "";
        try {
            String str = "cmd=" + cmd + "&sid=" + sid
                    + "&ssn=" + ssn + "&ccn=" + ccn + "&tel=" + URLEncoder.encode(phonenumber);
            result = HttpUtil.httpPost(url, str);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();
        }
        return result;
    }

    //上传电话信息到服务器
    public String CTI_MESSAGE_phone(String url, String cmd, String sid, String ssn, String ccn, String data) {
        String result = "";
        try {
            // kind tells the server what is uploaded: 1 here and in CTI_MESSAGE_IsCallRecord, 2 in
            // CTI_MESSAGE_sms. data is appended as given.
            String str = "cmd=" + cmd + "&kind=1" + "&sid=" + URLEncoder.encode(sid)
                    + "&ssn=" + URLEncoder.encode(ssn) + "&ccn=" + URLEncoder.encode(ccn)
                    + "&data=" + data;
            Log.i("##debug", data);
            Log.i("#######re", cmd);
            result = HttpUtil.httpPost(url, str);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();
        }
        return result;
    }

    //上传sms信息到服务器
    public String CTI_MESSAGE_sms(String url, String cmd, String sid, String ssn, String ccn, String data) {
        String result = "";
        try {
            String str = "cmd=" + cmd + "&kind=2" + "&sid=" + URLEncoder.encode(sid)
                    + "&ssn=" + URLEncoder.encode(ssn) + "&ccn=" + URLEncoder.encode(ccn)
                    + "&data=" + data;

            Log.i("#######re", cmd);
            result = HttpUtil.httpPost(url, str);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();
        }
        return result;
    }

    //上传通话记录信息到服务器
    public String CTI_MESSAGE_IsCallRecord(String url, String cmd, String sid, String ssn, String ccn, String data) {
        String result = "";
        try {
            String str = "cmd=" + cmd + "&kind=1" + "&sid=" + URLEncoder.encode(sid)
                    + "&ssn=" + URLEncoder.encode(ssn) + "&ccn=" + URLEncoder.encode(ccn)
                    + "&data=" + data;
            Log.i("##debug", data);
            Log.i("#######re", cmd);
            result = HttpUtil.httpPost(url, str);
        } catch (Exception e) {
            result = "网络异常,请重试";
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 下载文件
     *
     * @param url      下载地址
     * @param savepath 本地储存路径
     * @param filename 本地文件名
     * @param handler  正常状态下返回下载进度，异常状态下返回异常信息
     */
    public void downFile(String url, String savepath, String filename, Handler handler) throws Exception {

        // This one message carries either the connection error or the storage error. Only one of
        // those branches can run.
        Message err = handler.obtainMessage();

        if (FileUtil.isSD()) {

            URL httpurl = new URL(url);
            URLConnection conn = httpurl.openConnection();
            if (conn.getReadTimeout() != 5) {
                //本地文件储存路径
                File file1 = new File(savepath);
                if (!file1.exists()) {
                    boolean mkdir = file1.mkdirs();
                    if (!mkdir) {
                        Message star = handler.obtainMessage();

                        JSONObject jsonObject = new JSONObject("{\"type\":\"df\",\"err\":\"创建下载目录失败，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
                        star.obj = jsonObject;
                        star.sendToTarget();
                    }
                }
                //创建或获取文件
                File file = new File(savepath + filename);
                // createNewFile returns false when the file already exists. The stream below then
                // overwrites it from the start.
                file.createNewFile();
                //开始通知，并传回开始下载状态
                Message star = handler.obtainMessage();
                // Every status message is a JSONObject with type "df". err is non-empty on
                // failure, stat is begin, downloading or end, and jd is the percentage.
                JSONObject jsonObject = new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"begin\",\"jd\":\"\"}");
                star.obj = jsonObject;
                star.sendToTarget();

                //获取文件读取流
                InputStream inputStream = conn.getInputStream();
                //获取文件输出流
                OutputStream outputStream = new FileOutputStream(file);
                //创建字节流缓存，每次从buf的0位置存储1024个字节到outputStream
                byte[] buf = new byte[1024];
                int len = 0;
                //获取文件长度
                int FileLength = conn.getContentLength();
                int DownedFileLength = 0;
                //从输入流读出的字节数
                while ((len = inputStream.read(buf)) != -1) {
                    DownedFileLength += len;
                    outputStream.write(buf, 0, len);
                    //返回下载进度百分比
                    Message m = handler.obtainMessage();
                    // jd is the integer percentage so far. For example, 512 of 2048 bytes gives
                    // 25.
                    JSONObject down = new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"downloading\",\"jd\":\"" + ((int) ((double) DownedFileLength / (double) FileLength * 100)) + "\"}");
                    m.obj = down;
                    m.sendToTarget();
                }
            } else {
                //返回连接错误信息
                JSONObject jsonObject = new JSONObject("{\"type\":\"df\",\"err\":\"远端连接有误，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
                err.obj = jsonObject;
                err.sendToTarget();
            }
            //结束通知，并传回下载结束状态
            Message f = handler.obtainMessage();
            JSONObject jsonObject2 = new JSONObject("{\"type\":\"df\",\"err\":\"\",\"stat\":\"end\",\"jd\":\"\"}");
            f.obj = jsonObject2;
            f.sendToTarget();

        } else {
            //返回SD卡错误信息
            JSONObject jsonObject = new JSONObject("{\"type\":\"df\",\"err\":\"SD卡有误，请检查重试。\",\"stat\":\"\",\"jd\":\"\"}");
            err.obj = jsonObject;
            err.sendToTarget();
        }


    }

    /**
     * 分享名片信息到服务器
     */
    public String post2crm(String url, String sid, String ssn, String ccn, String cmd, String type, String vcf, String fild, String pic) {
        String result = "";
        StringBuffer str = new StringBuffer();

        str.append("sid=" + sid);
        str.append("&ssn=" + ssn);
        str.append("&ccn=" + ccn);
        str.append("&cmd=" + cmd);
        str.append("&type=" + type);
        str.append("&vcardinfo=" + URLEncoder.encode(vcf));
        str.append("&datatype=" + pic);
        try {
            // Exceptions are swallowed here, so an empty string means the post failed. Unlike the
            // other methods, no error text is returned.
            result = HttpUtil.httpPost(url, str.toString());
        } catch (Exception e) {
        }
        return result;
    }
}
