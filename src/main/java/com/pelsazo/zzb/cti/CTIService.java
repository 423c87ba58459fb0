/*
 * Keeps the per-company CTI tables (cti, customer, contact) and the call log in step with the
 * server. downAndUp first uploads the call records not yet sent, then posts the sync action and
 * leaves the reply in the ClientContext. parseAndDown then reads that reply, downloads the data
 * file it names and replaces the company's rows in one transaction. The lookup methods read single
 * rows by key, always limited to the company stored under "com" in UserInfo, and return null when
 * nothing matches.
 */
package com.pelsazo.zzb.cti;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Customer;
import com.pelsazo.zzb.db.FeatureDBHelper;
import com.pelsazo.zzb.order.doOrder;
import com.pelsazo.zzb.remoapi.RemoAPI;
import com.pelsazo.zzb.util.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The CTI data on the phone: which customer and contact a phone number belongs to. downAndUp
 * sends the calls logged since the last sync and asks for the data; parseAndDown fetches its file
 * and stores it for the incoming-call lookup.
 */
public class CTIService {
    /** parseAndDown's messages: the data is stored (obj = how many numbers), or it failed. */
    public static final int STORED = 20;
    public static final int FAILED = 21;

    public static void downAndUp(ClientContext clientContext, String url, String body) {
        Context context = clientContext.getContext();
        SharedPreferences sp = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // An upload that gets no ok reply leaves its rows pending, and the sync request below is
        // sent either way.
        upCallRecords(context, sp, url);
        Map<String, String> form = new HashMap<String, String>();
        form.put("action", body);
        String reply = null;
        try {
            // Any exception is printed and the reply stays null, so setDown clears the stored JSON
            // and getDownJson returns null for every key.
            reply = HttpUtil.post(url, form);
        } catch (Exception e) {
            e.printStackTrace();
        }
        clientContext.setDown(reply);
    }

    /**
     * Sends the logged calls not sent before; they count as sent once the server answers ok 1.
     */
    private static void upCallRecords(Context context, SharedPreferences sp, String url) {
        SQLiteDatabase db = FeatureDBHelper.get(context).getWritableDatabase();
        String com = sp.getString("com", "");
        JSONArray calls = new JSONArray();
        // Only rows of the current company with uploaded=0 are gathered. Each row becomes an
        // object with number, time and count as strings; a number called 3 times, for example,
        // carries "count":"3".
        Cursor c = db.rawQuery("SELECT number, time, count FROM callrecord WHERE uploaded=0 AND com=?",
                new String[]{com});
        try {
            while (c.moveToNext()) {
                JSONObject j = new JSONObject();
                j.put("number", c.getString(0));
                j.put("time", c.getString(1));
                j.put("count", c.getString(2));
                calls.put(j);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            c.close();
        }
        // With nothing pending, no request is made at all.
        if (calls.length() == 0) {
            return;
        }
        // The whole array is URL-encoded and sent as one form value, together with sid, ssn and
        // ccn from UserInfo.
        String result = new RemoAPI().CTI_MESSAGE_IsCallRecord(url, "cti_callrecord",
                sp.getString("sid", ""), sp.getString("ssn", ""), sp.getString("ccn", ""),
                URLEncoder.encode(calls.toString()));
        try {
            // Only an ok of exactly 1 marks rows as sent. Any other value, or a reply that does
            // not parse, leaves them at uploaded=0 so the next sync sends them again.
            if (new JSONObject(result).getInt("ok") == 1) {
                ContentValues v = new ContentValues();
                v.put("uploaded", 1);
                db.update("callrecord", v, "uploaded=0 AND com=?", new String[]{com});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the data file the last reply names, unless its stamp equals lsStamp, and replaces
     * the stored numbers, customers and contacts of the company with it.
     */
    public static void parseAndDown(ClientContext clientContext, SharedPreferences sp, Handler handler,
                                    Context context, String lsStamp) {
        String newStamp = clientContext.getDownJson("new_stamp");
        String com = sp.getString("com", "");
        SQLiteDatabase db = FeatureDBHelper.get(context).getWritableDatabase();
        // A null stamp never matches, so a reply without new_stamp always leads to a download.
        // When the stamps match, the stored data is kept and STORED reports how many numbers it
        // already holds.
        if (newStamp != null && newStamp.equals(lsStamp)) {
            handler.sendMessage(handler.obtainMessage(STORED, count(db, com)));
            return;
        }
        String file = doOrder.downAndParseFile(context, clientContext.getDown(), doOrder.SDpath);
        // A null file means the download or its parsing failed; the stored rows and lsstamp are
        // left as they were.
        if (file == null) {
            handler.sendEmptyMessage(FAILED);
            return;
        }
        try {
            JSONObject data = new JSONObject(file);
            // The deletes and inserts share one transaction. If an array is missing, getJSONArray
            // throws before setTransactionSuccessful, endTransaction rolls everything back, the
            // old rows stay and FAILED is sent.
            db.beginTransaction();
            try {
                db.delete("cti", "com=?", new String[]{com});
                db.delete("customer", "com=?", new String[]{com});
                db.delete("contact", "com=?", new String[]{com});
                insertAll(db, "cti", data.getJSONArray("cti"), com, "tel", "cu_id", "con_id");
                // numbers under 11 digits are kept left-padded with zeros, as PhoneBootReceiver looks them up
                db.execSQL("UPDATE cti SET tel=substr('00000000000'||tel, -11) WHERE length(tel)<11 AND com=?", new Object[]{com});
                insertAll(db, "customer", data.getJSONArray("customer"), com, "cu_id", "cu_name", "type");
                insertAll(db, "contact", data.getJSONArray("contact"), com,
                        "con_id", "name", "department", "headship", "appellation");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The stamp is saved only after the commit, so lsstamp never names data that failed to
            // store.
            sp.edit().putString("lsstamp", newStamp).apply();
            handler.sendMessage(handler.obtainMessage(STORED, count(db, com)));
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(FAILED);
        }
    }

    /**
     * Copies the named columns of each object as text and adds com to every row. optString turns a
     * missing key into an empty string and a number into its text.
     */
    private static void insertAll(SQLiteDatabase db, String table, JSONArray rows, String com,
                                  String... columns) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues v = new ContentValues();
            for (String col : columns) {
                v.put(col, row.optString(col));
            }
            v.put("com", com);
            db.insert(table, null, v);
        }
    }

    private static int count(SQLiteDatabase db, String com) {
        // Counts the company's cti rows, which is the figure STORED carries; the result is 0 when
        // the cursor has no row.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM cti WHERE com=?", new String[]{com});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The stored entry of this number, or null when the number is unknown.
     */
    public static CTI getCtiInfoByTel(String tel, SharedPreferences sp, Context context) {
        // The tel must match exactly, so the caller must pass it in the form parseAndDown stores,
        // padded to 11 digits when shorter. If the number is stored more than once, the first row
        // returned is used.
        Cursor c = query(context, "SELECT tel, cu_id, con_id FROM cti WHERE tel=? AND com=?", tel, sp);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            CTI cti = new CTI();
            cti.tel = c.getString(0);
            cti.cu_id = c.getString(1);
            cti.con_id = c.getString(2);
            return cti;
        } finally {
            c.close();
        }
    }

    public static Customer getCustomerInfoBycuID(Context context, SharedPreferences sp, String cu_id) {
        Cursor c = query(context, "SELECT cu_id, cu_name, type FROM customer WHERE cu_id=? AND com=?", cu_id, sp);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Customer customer = new Customer();
            customer.cu_id = c.getString(0);
            customer.cu_name = c.getString(1);
            customer.type = c.getString(2);
            return customer;
        } finally {
            c.close();
        }
    }

    public static Contact getContactInfoByconID(Context context, SharedPreferences sp, String con_id) {
        Cursor c = query(context, "SELECT con_id, name, department, headship, appellation FROM contact"
                + " WHERE con_id=? AND com=?", con_id, sp);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Contact contact = new Contact();
            contact.con_id = c.getString(0);
            contact.name = c.getString(1);
            contact.department = c.getString(2);
            contact.headship = c.getString(3);
            contact.appellation = c.getString(4);
            return contact;
        } finally {
            c.close();
        }
    }

    private static Cursor query(Context context, String sql, String arg, SharedPreferences sp) {
        // Binds arg and then the current company to the two placeholders, so every SQL passed in
        // must have exactly those two, in that order. ""+arg turns a null arg into the text null
        // rather than passing null.
        return FeatureDBHelper.get(context).getReadableDatabase().rawQuery(sql,
                new String[]{"" + arg, sp.getString("com", "")});
    }
}
