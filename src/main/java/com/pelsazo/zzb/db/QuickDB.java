/*
 * Reads and writes quick notes in the quick_record table of the feature database. Notes typed on
 * the phone go through save(), which takes part and com from the caller. Server rows go through
 * updataByDid(), which takes the owner from the UserInfo preferences. Phone rows are addressed by
 * id and server rows by did together with com. Cursors returned here stay readable only until
 * close() shuts this object's connection.
 */
package com.pelsazo.zzb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.Quick;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Quick notes (速记, type 0): written on the phone (sync_status 0) or synced from the server's
 * quick_record rows (sync_status 2, keyed by did and com). Each instance holds its own
 * connection until close().
 */
public class QuickDB {
    /**
     * A helper of its own rather than FeatureDBHelper.get(), so close() here ends only this
     * object's connection.
     */
    private final FeatureDBHelper helper;
    private final Context context;

    public QuickDB(Context context) {
        this.context = context;
        helper = new FeatureDBHelper(context.getApplicationContext());
    }

    public void close() {
        helper.close();
    }

    /**
     * Returns an open cursor that the caller closes. The values are turned into text with "" +, so
     * a null part or com becomes the text null and never matches a stored SQL NULL.
     */
    public Cursor queryQuick_recordByType(int type, String part, String com) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT id, title, create_time, sync_status FROM quick_record"
                        + " WHERE type=? AND part=? AND com=? ORDER BY create_time DESC",
                new String[]{"" + type, "" + part, "" + com});
    }

    /**
     * Null when no row has this id. did, type, part, com, create_time and last_modify are not
     * copied into the Quick.
     */
    public Quick queryQuick_recordById(int id) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM quick_record WHERE id=?", new String[]{"" + id});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Quick q = new Quick();
            q.setId(c.getInt(c.getColumnIndex("id")));
            q.setTitle(c.getString(c.getColumnIndex("title")));
            q.setData(c.getString(c.getColumnIndex("data")));
            q.setCategory(c.getString(c.getColumnIndex("category")));
            q.setComName(c.getString(c.getColumnIndex("com_name")));
            q.setSync_status(c.getInt(c.getColumnIndex("sync_status")));
            q.setTabId(c.getInt(c.getColumnIndex("tab_id")));
            return q;
        } finally {
            c.close();
        }
    }

    /**
     * Removes every note with this exact title, phone or synced, across all users and companies.
     */
    public void deleteSuJi(String title) {
        helper.getWritableDatabase().delete("quick_record", "title=?", new String[]{title});
    }

    public void deleteSuJi(int id) {
        helper.getWritableDatabase().delete("quick_record", "id=?", new String[]{"" + id});
    }

    /**
     * Stores a synced row: updates the row with this did and com, or inserts it for the user who
     * is signed in.
     */
    public void updataByDid(String com, int did, long lastModify, String title, String data, String comName) {
        ContentValues v = new ContentValues();
        v.put("last_modify", lastModify);
        v.put("title", title);
        v.put("data", data);
        v.put("com_name", comName);
        v.put("sync_status", 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        // update returns the number of rows changed. 0 means no row has this did and com yet, so
        // the same values plus the keys are inserted as a new row.
        if (db.update("quick_record", v, "did=? AND com=?", new String[]{"" + did, com}) == 0) {
            v.put("did", did);
            v.put("com", com);
            v.put("type", 0);
            // The owner is whoever is signed in when the sync runs, because it is read from
            // preferences and not passed in.
            v.put("part", context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("part", ""));
            // create_time is the server's last change shown in local time. For example, lastModify
            // 1000 in a UTC zone gives 1970-01-01 00:00:01. This fixed-width format makes ORDER BY
            // create_time sort by time.
            v.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lastModify)));
            db.insert("quick_record", null, v);
        }
    }

    public void deleteByDid(int did, String com) {
        helper.getWritableDatabase().delete("quick_record", "did=? AND com=?", new String[]{"" + did, com});
    }

    /**
     * Saves a note written on the phone: a new one when quick's id is not above 0, else the note
     * with that id. Either way it counts as not synced. Its template (tabId) goes to tab_id, as
     * did is the server's note id.
     */
    public int save(Quick quick, String part, String com) {
        ContentValues v = new ContentValues();
        v.put("title", quick.getTitle());
        v.put("data", quick.getData());
        v.put("category", quick.getCategory());
        v.put("com_name", quick.getComName());
        v.put("tab_id", quick.getTabId());
        v.put("sync_status", 0);
        v.put("last_modify", System.currentTimeMillis());
        SQLiteDatabase db = helper.getWritableDatabase();
        // An edited note keeps its type, part, com and create_time. Only its content, template and
        // sync fields change, so a synced note turns unsynced again here.
        if (quick.getId() > 0) {
            db.update("quick_record", v, "id=?", new String[]{"" + quick.getId()});
            return quick.getId();
        }
        v.put("type", 0);
        v.put("part", part);
        v.put("com", com);
        v.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // id is INTEGER PRIMARY KEY, so the rowid that insert returns is the new id, or -1 when
        // the insert fails. The cast to int is lossless only while ids fit in an int.
        return (int) db.insert("quick_record", null, v);
    }
}
