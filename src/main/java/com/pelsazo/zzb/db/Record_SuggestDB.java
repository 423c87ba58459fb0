/*
 * Reads and writes note templates in the record_suggest table of the feature database, each found
 * by the server's did together with the company com. save always inserts and updateByDid only
 * changes existing rows. Saving the same did twice therefore leaves two rows, and both come back
 * from selectByDid. Both writes fill the same columns through values(). Cursors returned here must
 * be read before close() ends this object's connection.
 */
package com.pelsazo.zzb.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelsazo.zzb.bean.Record_Suggest;

/**
 * The note templates (record_suggest) synced from the server, keyed by did and com. Each instance
 * holds its own connection until close().
 */
public class Record_SuggestDB {
    private final FeatureDBHelper helper;

    public Record_SuggestDB(Context context) {
        helper = new FeatureDBHelper(context.getApplicationContext());
    }

    public void close() {
        helper.close();
    }

    /**
     * The caller closes the returned cursor. Matching by com as well keeps templates with the same
     * did in different companies apart.
     */
    public Cursor selectByDid(String com, int did) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM record_suggest WHERE com=? AND did=?", new String[]{com, "" + did});
    }

    /**
     * The templates of a company, by category.
     */
    public Cursor selectByCom(String com) {
        return helper.getReadableDatabase().rawQuery(
                "SELECT * FROM record_suggest WHERE com=? ORDER BY category", new String[]{com});
    }

    public void updateByDid(Record_Suggest r, int did, String com) {
        helper.getWritableDatabase().update("record_suggest", values(r), "did=? AND com=?",
                new String[]{"" + did, com});
    }

    public void save(Record_Suggest r) {
        ContentValues v = values(r);
        // did is written only on insert. updateByDid matches on it and never changes it.
        v.put("did", r.getDid());
        helper.getWritableDatabase().insert("record_suggest", null, v);
    }

    public void deleteByDid(int did, String com) {
        helper.getWritableDatabase().delete("record_suggest", "did=? AND com=?", new String[]{"" + did, com});
    }

    /**
     * com comes from the template itself, so an update matched by one com can store another if
     * r.getCom() differs.
     */
    private ContentValues values(Record_Suggest r) {
        ContentValues v = new ContentValues();
        v.put("category", r.getCategory());
        v.put("data", r.getData());
        v.put("create_date", r.getCreate_date());
        v.put("last_modify", r.getLast_modify());
        v.put("owner", r.getOwner());
        v.put("com", r.getCom());
        v.put("dtname", r.getDtname());
        return v;
    }
}
