/*
 * Keeps the colleagues of the signed-in company in a SQLite file of their own, one row per part.
 * replaceAll swaps the whole list inside one transaction, and query reads a single person. Both
 * close the helper when they finish, so every call reopens the file. curserToPeople turns a row
 * back into a PeopleInfo and is public static, so other code holding a cursor over this table can
 * reuse it.
 */
package com.pelsazo.zzb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsazo.zzb.bean.PeopleInfo;

import java.util.List;

/**
 * The colleagues of the signed-in company (table peopleInfo).
 */
public class PeopleInfoDB extends SQLiteOpenHelper {

    public PeopleInfoDB(Context context) {
        super(context, "peopleInfo.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // part is the primary key, so when a list holds the same part twice the second insert
        // fails. insert() reports that by returning -1 rather than throwing, and the first row
        // stays.
        db.execSQL("CREATE TABLE peopleInfo (part TEXT PRIMARY KEY, name TEXT, spic TEXT, type INTEGER, dep TEXT, status INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored colleague. The table stays empty until the next
        // replaceAll.
        db.execSQL("DROP TABLE IF EXISTS peopleInfo");
        onCreate(db);
    }

    /**
     * Unlike replaceAll and query, this leaves the connection open for the caller to close.
     */
    public SQLiteDatabase getDB() {
        return getWritableDatabase();
    }

    /** Replaces the whole table with list. */
    public void replaceAll(List<PeopleInfo> list) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction. A failure before
        // setTransactionSuccessful rolls everything back and keeps the old rows, and readers never
        // see a half-written list.
        db.beginTransaction();
        try {
            db.delete("peopleInfo", null, null);
            for (PeopleInfo p : list) {
                ContentValues v = new ContentValues();
                v.put("part", p.getPart());
                v.put("name", p.getName());
                v.put("spic", p.getSpic());
                v.put("type", p.getType());
                v.put("dep", p.getDep());
                v.put("status", p.getStatus());
                db.insert("peopleInfo", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            // Closing after each call means the next method opens the file again.
            close();
        }
    }

    /** The person with this part, null when unknown. */
    public PeopleInfo query(String part) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM peopleInfo WHERE part = ?", new String[]{part});
        try {
            return c.moveToFirst() ? curserToPeople(c) : null;
        } finally {
            c.close();
            close();
        }
    }

    /**
     * Reads columns by name, so the cursor needs all six peopleInfo columns, as SELECT * gives, in
     * any order.
     */
    public static PeopleInfo curserToPeople(Cursor c) {
        PeopleInfo p = new PeopleInfo();
        p.setPart(c.getString(c.getColumnIndex("part")));
        p.setName(c.getString(c.getColumnIndex("name")));
        p.setSpic(c.getString(c.getColumnIndex("spic")));
        p.setType(c.getInt(c.getColumnIndex("type")));
        p.setDep(c.getString(c.getColumnIndex("dep")));
        p.setStatus(c.getInt(c.getColumnIndex("status")));
        return p;
    }
}
