/*
 * Creates the SQLite file behind the feature tables in one onCreate pass: three tables with the
 * shared DataBean columns, then quick notes and their templates, the CTI lookup tables and the
 * call log. get() keeps one helper per application context and replaces it when a different
 * application context asks. QuickDB and Record_SuggestDB build their own helpers through the
 * package constructor instead, so several connections to the same file can be open at once, each
 * closed only by its owner.
 */
package com.pelsazo.zzb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database of the feature screens: notices, a colleague's feed, quick notes and their
 * templates, the CTI lookup data and the incoming-call log. One instance serves the whole app.
 */
public class FeatureDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "zzb_features.db";
    private static final int DB_VERSION = 1;
    /**
     * The helper handed out by get(), reassigned whenever the caller's application context differs
     * from the stored one.
     */
    private static FeatureDBHelper instance;

    /** Columns of a DataBean row, shared by the home list, notice and feed tables. */
    static final String DATABEAN_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, bc INTEGER, own TEXT,"
            + " bt TEXT, nr TEXT, xm TEXT, lx TEXT, cale INTEGER, tm TEXT, day TEXT, bz TEXT,"
            + " je TEXT, jc INTEGER, ty INTEGER, url TEXT)";

    public static synchronized FeatureDBHelper get(Context context) {
        // a new application (as under a test host) gets its own database
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new FeatureDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Kept only so get() can tell which application this helper was built for.
     */
    private final Context context;

    /**
     * Package-private so QuickDB and Record_SuggestDB can hold a helper of their own, separate
     * from the one get() returns.
     */
    FeatureDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // DATABEAN_COLUMNS carries its own parentheses, so only the table name goes in front of
        // it.
        db.execSQL("CREATE TABLE databean " + DATABEAN_COLUMNS);
        db.execSQL("CREATE TABLE notification " + DATABEAN_COLUMNS);
        db.execSQL("CREATE TABLE dynamicuser " + DATABEAN_COLUMNS);
        db.execSQL("CREATE TABLE quick_record (id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER,"
                + " type INTEGER, title TEXT, data TEXT, category TEXT, com_name TEXT, com TEXT,"
                + " part TEXT, create_time TEXT, last_modify INTEGER, sync_status INTEGER, tab_id INTEGER)");
        db.execSQL("CREATE TABLE record_suggest (id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER,"
                + " category TEXT, data TEXT, create_date TEXT, last_modify TEXT, owner TEXT,"
                + " com TEXT, dtname TEXT)");
        // The CTI tables have no key, so inserting the same tel or id twice keeps both rows.
        db.execSQL("CREATE TABLE cti (tel TEXT, cu_id TEXT, con_id TEXT, com TEXT)");
        db.execSQL("CREATE TABLE customer (cu_id TEXT, cu_name TEXT, type TEXT, com TEXT)");
        db.execSQL("CREATE TABLE contact (con_id TEXT, name TEXT, department TEXT, headship TEXT,"
                + " appellation TEXT, com TEXT)");
        db.execSQL("CREATE TABLE callrecord (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
                + " time TEXT, count TEXT, uploaded INTEGER, com TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
