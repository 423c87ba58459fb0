package com.pelsazo.zzb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsazo.zzb.bean.DataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The home activity list kept on the device, read back a page of 20 at a time in saved order.
 */
public class DataBeanDB extends SQLiteOpenHelper {
    public static final int PAGE = 20;

    public DataBeanDB(Context context) {
        super(context, "databean.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE databean (id INTEGER PRIMARY KEY AUTOINCREMENT, bc INTEGER, own TEXT, bt TEXT,"
                + " nr TEXT, xm TEXT, lx TEXT, cale INTEGER, tm TEXT, bz TEXT, je TEXT, jc INTEGER, ty INTEGER, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS databean");
        onCreate(db);
    }

    public void delAll() {
        getWritableDatabase().delete("databean", null, null);
    }

    public void add(List<DataBean> list) {
        SQLiteDatabase db = getWritableDatabase();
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
                v.put("bz", d.getBz());
                v.put("je", d.getJe());
                v.put("jc", d.getJc());
                v.put("ty", d.getTy());
                v.put("url", d.getUrl());
                db.insert("databean", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The page of PAGE rows starting at row offset. */
    public ArrayList<DataBean> query(int offset) {
        ArrayList<DataBean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM databean ORDER BY id LIMIT ? OFFSET ?",
                new String[]{String.valueOf(PAGE), String.valueOf(offset)});
        try {
            while (c.moveToNext()) {
                DataBean d = new DataBean();
                d.setBc(c.getInt(c.getColumnIndex("bc")));
                d.setOwn(c.getString(c.getColumnIndex("own")));
                d.setBt(c.getString(c.getColumnIndex("bt")));
                d.setNr(c.getString(c.getColumnIndex("nr")));
                d.setXm(c.getString(c.getColumnIndex("xm")));
                d.setLx(c.getString(c.getColumnIndex("lx")));
                d.cale = c.getInt(c.getColumnIndex("cale"));
                d.setTm(c.getString(c.getColumnIndex("tm")));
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
