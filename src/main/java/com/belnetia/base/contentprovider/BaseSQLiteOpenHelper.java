/*
 * Keeps one process-wide helper and replaces it whenever a different database name is requested.
 * Repeated calls with the same name reuse the open helper. clear closes the current helper and
 * empties the static slot. onCreate lays down the whole schema when a database file is first
 * created.
 */
package com.belnetia.base.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * The provider's database, one file per signed-in user (ccn + part + ".db"). Without a user the
 * name is blank and the database is kept in memory only.
 */
public class BaseSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate for files that
	 * already exist, so any schema change must also be written there.
	 */
	private static final int VERSION = 1;
	private static BaseSQLiteOpenHelper mInstance;
	private final String mName;

	private BaseSQLiteOpenHelper(Context context, String name) {
		super(context, name, null, VERSION);
		mName = name;
	}

	/**
	 * The helper of the named database; the current one is kept while the name stays the same.
	 */
	public static synchronized BaseSQLiteOpenHelper getInstence(Context context, String dbName) {
		// Blank names become null, so "" and "  " both map to the in-memory database. Because
		// TextUtils.equals(null, null) is true, that one helper keeps being reused.
		String name = TextUtils.isEmpty(dbName) || dbName.trim().length() == 0 ? null : dbName;
		if (mInstance == null || !TextUtils.equals(mInstance.mName, name)) {
			// The application context is stored, so the static helper does not keep the caller's
			// activity alive.
			mInstance = new BaseSQLiteOpenHelper(context.getApplicationContext(), name);
		}
		return mInstance;
	}

	/**
	 * Closes the database; the next getInstence opens a new helper.
	 */
	public synchronized void clear() {
		close();
		// Takes the class lock that guards mInstance in getInstence. The slot is emptied only if
		// it still holds this helper, so clearing an older helper never drops a newer one.
		synchronized (BaseSQLiteOpenHelper.class) {
			if (mInstance == this) {
				mInstance = null;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE shakedata (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, localctime INTEGER)");
		db.execSQL("CREATE TABLE smsqueue (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, localctime INTEGER)");
		db.execSQL("CREATE TABLE taskdata (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, localctime INTEGER)");
		db.execSQL("CREATE TABLE scheduledata (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, localctime INTEGER)");
		db.execSQL("CREATE VIEW shake_view AS SELECT _id AS shake_view, content, localctime FROM shakedata");
		// carduuid is UNIQUE, so a plain insert of an existing uuid fails. The columns reuse the
		// RpSync.Card field names, plus cuid and localctime.
		db.execSQL("CREATE TABLE businesscard (_id INTEGER PRIMARY KEY AUTOINCREMENT, carduuid TEXT UNIQUE,"
				+ " cname TEXT, cuid TEXT, fields TEXT, name TEXT, status INTEGER DEFAULT 0, duty TEXT,"
				+ " mobile1 TEXT, mobile2 TEXT, email TEXT, tel1 TEXT, tel2 TEXT, fax TEXT, address TEXT,"
				+ " website TEXT, logo TEXT, localctime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only schema so far: there is nothing older to convert
	}
}
