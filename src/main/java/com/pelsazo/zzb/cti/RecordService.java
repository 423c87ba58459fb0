/*
 * Stores and reads the call log in the callrecord table, one row for each number and company. A
 * new number is logged with create and a repeat call with update; both set uploaded to 0 so
 * CTIService's next upload sends the row. select joins each row to the CTI, customer and contact
 * tables through CTIService's lookups.
 */
package com.pelsazo.zzb.cti;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pelsazo.zzb.bean.CTI;
import com.pelsazo.zzb.bean.Contact;
import com.pelsazo.zzb.bean.Record;
import com.pelsazo.zzb.db.FeatureDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The log of incoming calls from known numbers: one row a number, with the last time it called
 * and how many times.
 */
public class RecordService {

    /**
     * Every logged number, the latest call first, with its CTI entry, customer and contact (an
     * empty contact when the number is no longer in the CTI data).
     */
    public static ArrayList<HashMap<String, Object>> select(Context context, SharedPreferences sp) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Rows are ordered by the time text. Times written by update use yyyy-MM-dd HH:mm:ss,
        // whose text order is also time order.
        Cursor c = FeatureDBHelper.get(context).getReadableDatabase().rawQuery(
                "SELECT number, time, count FROM callrecord WHERE com=? ORDER BY time DESC",
                new String[]{sp.getString("com", "")});
        try {
            while (c.moveToNext()) {
                Record record = new Record();
                record.number = c.getString(0);
                record.time = c.getString(1);
                record.count = c.getString(2);
                HashMap<String, Object> row = new HashMap<String, Object>();
                row.put("record", record);
                // Each logged number costs up to three more queries, one for each lookup.
                CTI cti = CTIService.getCtiInfoByTel(record.number, sp, context);
                Contact contact = null;
                if (cti != null) {
                    row.put("cti", cti);
                    // The customer lookup can return null, so the customer key may hold null even
                    // when a CTI entry exists.
                    row.put("customer", CTIService.getCustomerInfoBycuID(context, sp, cti.cu_id));
                    contact = CTIService.getContactInfoByconID(context, sp, cti.con_id);
                }
                row.put("contact", contact != null ? contact : new Contact());
                list.add(row);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static Record selectRecrod(Context context, SharedPreferences sp, String number) {
        // The number must match exactly, and null is returned when this company has not logged it.
        // ""+number turns a null number into the text null.
        Cursor c = FeatureDBHelper.get(context).getReadableDatabase().rawQuery(
                "SELECT number, time, count FROM callrecord WHERE number=? AND com=?",
                new String[]{"" + number, sp.getString("com", "")});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Record record = new Record();
            record.number = c.getString(0);
            record.time = c.getString(1);
            record.count = c.getString(2);
            return record;
        } finally {
            c.close();
        }
    }

    public static void create(Context context, Record record, SharedPreferences sp) {
        // Inserts the record as given; it does not look for an existing row with the same number.
        ContentValues v = new ContentValues();
        v.put("number", record.number);
        v.put("time", record.time);
        v.put("count", record.count);
        v.put("uploaded", 0);
        v.put("com", sp.getString("com", ""));
        FeatureDBHelper.get(context).getWritableDatabase().insert("callrecord", null, v);
    }

    /**
     * Logs one more call of a logged number: now is its latest call and its count goes up by one.
     */
    public static void update(Context context, Record record, SharedPreferences sp) {
        // The passed record is changed in place, so the caller sees the new time and count.
        record.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // count is kept as text, so "2" becomes "3". A count that is not a whole number throws
        // NumberFormatException here, before anything is written.
        record.count = "" + (Integer.parseInt(record.count) + 1);
        ContentValues v = new ContentValues();
        v.put("time", record.time);
        v.put("count", record.count);
        v.put("uploaded", 0);
        FeatureDBHelper.get(context).getWritableDatabase().update("callrecord", v,
                "number=? AND com=?", new String[]{record.number, sp.getString("com", "")});
    }
}
