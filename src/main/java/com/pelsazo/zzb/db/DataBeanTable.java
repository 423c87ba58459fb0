/*
 * Stores DataBean lists in one SQLite table through the shared FeatureDBHelper and reads them back
 * in pages. The subclass picks the table. add appends a batch, delAll empties the table, and query
 * returns the page that starts at a row offset, ordered by _id.
 */
package com.pelsazo.zzb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of DataBean rows kept in arrival order and read back 20 at a time.
 */
public class DataBeanTable {
    /**
     * The page size, used as the LIMIT of every query.
     */
    private static final int PAGE = 20;
    private final FeatureDBHelper helper;
    private final String table;

    protected DataBeanTable(Context context, String table) {
        this.helper = FeatureDBHelper.get(context);
        this.table = table;
    }

    public void delAll() {
        // A null where clause deletes every row of the table.
        helper.getWritableDatabase().delete(table, null, null);
    }

    public void add(List<DataBean> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The batch is written in one transaction. If anything throws, endTransaction runs without
        // setTransactionSuccessful and none of the batch is kept.
        db.beginTransaction();
        try {
            for (DataBean d : list) {
                ContentValues v = new ContentValues();
                v.put("bc", d.getBc());
                v.put("own", d.getOwn());
                v.put("bt", d.getBt());
                v.put("nr", d.getNr());
                v.put("xm", d.getXm());
                v.put("lx", d.getLx());
                v.put("cale", d.cale);
                v.put("tm", d.getTm());
                v.put("day", d.getDay());
                v.put("bz", d.getBz());
                v.put("je", d.getJe());
                v.put("jc", d.getJc());
                v.put("ty", d.getTy());
                v.put("url", d.getUrl());
                db.insert(table, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The page of 20 rows that starts at offset.
     */
    public ArrayList<DataBean> query(int offset) {
        ArrayList<DataBean> list = new ArrayList<DataBean>();
        // The limit clause offset,20 skips offset rows and returns at most 20. An offset of 40
        // gives the 41st to 60th rows by _id, and an offset past the end gives an empty list.
        Cursor c = helper.getReadableDatabase().query(table, null, null, null, null, null, "_id",
                offset + "," + PAGE);
        try {
            while (c.moveToNext()) {
                DataBean d = new DataBean();
                // Columns are looked up by name on every row. bc, cale, jc and ty are read as ints
                // and the rest as strings.
                d.setBc(c.getInt(c.getColumnIndex("bc")));
                d.setOwn(c.getString(c.getColumnIndex("own")));
                d.setBt(c.getString(c.getColumnIndex("bt")));
                d.setNr(c.getString(c.getColumnIndex("nr")));
                d.setXm(c.getString(c.getColumnIndex("xm")));
                d.setLx(c.getString(c.getColumnIndex("lx")));
                d.cale = c.getInt(c.getColumnIndex("cale"));
                d.setTm(c.getString(c.getColumnIndex("tm")));
                d.setDay(c.getString(c.getColumnIndex("day")));
                d.setBz(c.getString(c.getColumnIndex("bz")));
                d.setJe(c.getString(c.getColumnIndex("je")));
                d.setJc(c.getInt(c.getColumnIndex("jc")));
                d.setTy(c.getInt(c.getColumnIndex("ty")));
                d.setUrl(c.getString(c.getColumnIndex("url")));
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
