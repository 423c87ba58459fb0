/*
 * Every request is built by open, which sets 15-second connect and read timeouts, and every reply
 * is read through readText. postForm is the single POST path, used by httpPost, post and
 * httpPostBase64; httpGet and the file download use GET. The String methods turn exceptions into
 * "" with a log line, while get and post throw to the caller.
 */
package com.pelsazo.zzb.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP calls to the CRM server. The String forms never throw: a failed call returns "",
 * which the callers' JSON parsing then rejects.
 */
public class HttpUtil {
    private static final int TIMEOUT = 15000;

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(TIMEOUT);
        c.setReadTimeout(TIMEOUT);
        return c;
    }

    static String readText(HttpURLConnection c) throws IOException {
        // A status of 400 or above reads the error stream, so a server error returns its body as
        // text instead of throwing. A reply with no body gives "".
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bo.write(buf, 0, n);
        }
        in.close();
        // Decoded as UTF-8, whatever charset the reply declares.
        return bo.toString("UTF-8");
    }

    /** POSTs body as application/x-www-form-urlencoded and returns the reply text. */
    static String postForm(String url, String body) throws IOException {
        HttpURLConnection c = open(url);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The body is fully written and closed before readText asks for the response code.
        OutputStream out = c.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        try {
            return readText(c);
        } finally {
            // Disconnect runs after reading, also when readText throws.
            c.disconnect();
        }
    }

    public static String httpPost(String url, String str) {
        try {
            return postForm(url, str);
        } catch (Exception e) {
            Log.i("##debug", "httpPost " + e);
            return "";
        }
    }

    public static String httpGet(String url) {
        try {
            HttpURLConnection c = open(url);
            try {
                return readText(c);
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            Log.i("##debug", "httpGet " + e);
            return "";
        }
    }

    public static String httpGet(String url, String params) {
        // params is appended after a '?' as it is, so it must already be URL-encoded.
        return httpGet(url + "?" + params);
    }

    /**
     * POSTs the form fields of str together with field "upfile", the Base64 text of the file at
     * filePath.
     */
    public static String httpPostBase64(String url, String filePath, String str) {
        try {
            File f = new File(filePath);
            // The whole file is read into memory. The loop repeats because one read may return
            // fewer bytes than asked.
            byte[] data = new byte[(int) f.length()];
            FileInputStream in = new FileInputStream(f);
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            in.close();
            // The Base64 text is URL-encoded because '+', '/' and '=' have meanings in form
            // bodies; str must already be encoded fields.
            return postForm(url, str + "&upfile=" + URLEncoder.encode(Base64.encode(data), "UTF-8"));
        } catch (Exception e) {
            Log.i("##debug", "httpPostBase64 " + e);
            return "";
        }
    }

    /** Opens a GET stream on url; the caller closes it. */
    public static InputStream get(String url) throws Exception {
        HttpURLConnection c = open(url);
        // Any status other than 200 throws. On success the connection stays open until the caller
        // closes the stream.
        if (c.getResponseCode() != 200) {
            throw new IOException("HTTP " + c.getResponseCode());
        }
        return c.getInputStream();
    }

    /** POSTs the map as form fields. */
    public static String post(String url, Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Keys and values are encoded as UTF-8, null values are sent as empty, and the fields
            // follow the map's iteration order.
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return postForm(url, sb.toString());
    }

    /** A sync call (d.xt / u.xt): POSTs str and returns the reply, "" on failure. */
    public static String sync_d_mp(String url, String str) {
        return httpPost(url, str);
    }

    /** Downloads url into savePath; true when the server answered 200 and the file was written. */
    public static boolean sync_d_mp_file(String url, String savePath) {
        try {
            InputStream in = get(url);
            File f = new File(savePath);
            // Parent folders are created first; a bare file name has no parent and skips this
            // step.
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            OutputStream out = new FileOutputStream(f);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (Exception e) {
            Log.i("##debug", "sync_d_mp_file " + e);
            return false;
        }
    }
}
