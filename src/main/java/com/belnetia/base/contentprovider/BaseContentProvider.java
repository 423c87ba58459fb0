/*
 * Maps content URIs under one authority onto tables of a SQLite database reached through
 * BaseSQLiteOpenHelper. A static UriMatcher turns each URI into a code, and each data method
 * switches on that code to pick a table; for single-row URIs it also adds an "_id=" condition
 * built from the last path segment. After a write that changes rows, observers of the URI are
 * notified. The helper sits in a static field that onCreate sets from shared preferences and that
 * switchDatabase can later replace, so every call uses whichever database was opened last. URIs
 * the matcher does not know make the data methods return null or 0 instead of throwing.
 */
package com.belnetia.base.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class BaseContentProvider  extends ContentProvider{

	
	private static final boolean DEBUG = false;
	private static final String TAG = "BaseContentProvider";
	
	public static final String mAuthority = "com.pelsazo.zzbplus.provider.SHAKE";
	private static final String VND_ANDROID_DIR_ZZB = "vnd.android-dir/zzb";
	private static final String VND_ANDROID_ZZB = "vnd.android/zzb";
	/**
	 * Starting from NO_MATCH means any URI not registered below falls to the default branch of
	 * every switch.
	 */
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * This is static so that switchDatabase can swap it for all provider calls without needing a
	 * provider instance.
	 */
	private static BaseSQLiteOpenHelper mOpenHelper;
	/**
	 * The codes come in pairs: an even code means the whole table and the next odd code means one
	 * row of it.
	 */
	private static final int SHAKE_DATA_ALL = 0;
	private static final int SHAKE_DATA_ALL_ID = 1; 
	private static final int SMS_QUEUE_ALL = 2;
	private static final int SMS_QUEUE_ALL_ID = 3;
	private static final int SHAKE_DATA_TASK_ALL = 4;
	private static final int SHAKE_DATA_TASK_ID = 5;
	private static final int SHAKE_DATA_SCHEDULE_ALL = 6;
	private static final int SHAKE_DATA_SCHEDULE_ID = 7;
	private static final int SHAKE_DATA_VIEW_ALL = 8;
	private static final int SHAKE_DATA_VIEW_ID = 9;
	private static final int BUSINESS_CARD_ALL = 10;
	private static final int BUSINESS_CARD_ID = 11;
	static{
		// "#" matches only a numeric segment, so the id later appended to "_id=" always consists
		// of digits.
		mUriMatcher.addURI(mAuthority, "shakedata", SHAKE_DATA_ALL);
		mUriMatcher.addURI(mAuthority, "shakedata/#", SHAKE_DATA_ALL_ID);
		mUriMatcher.addURI(mAuthority, "smsqueue", SMS_QUEUE_ALL);
		mUriMatcher.addURI(mAuthority, "smsqueue/#", SMS_QUEUE_ALL_ID);
		mUriMatcher.addURI(mAuthority, "shaketask", SHAKE_DATA_TASK_ALL);
		mUriMatcher.addURI(mAuthority, "shaketask/#", SHAKE_DATA_TASK_ID);
		mUriMatcher.addURI(mAuthority, "shakeschedule", SHAKE_DATA_SCHEDULE_ALL);
		mUriMatcher.addURI(mAuthority, "shakeschedule/#", SHAKE_DATA_SCHEDULE_ID);
		mUriMatcher.addURI(mAuthority, "shakeview", SHAKE_DATA_VIEW_ALL);
		mUriMatcher.addURI(mAuthority, "shakeview/#", SHAKE_DATA_VIEW_ID);
		mUriMatcher.addURI(mAuthority, "businesscard", BUSINESS_CARD_ALL);
		mUriMatcher.addURI(mAuthority, "businesscard/#", BUSINESS_CARD_ID);
	}
	/**
	 * These URIs use the same authority and paths that are registered above, so appending "/5" to
	 * SHAKE_DATA_URI matches SHAKE_DATA_ALL_ID.
	 */
	public static final Uri SHAKE_DATA_URI = Uri.parse("content://" + mAuthority +"/shakedata");
	public static final Uri SMS_QUEUE_URI = Uri.parse("content://" + mAuthority + "/smsqueue");
	public static final Uri SHAKE_DATA_TASK = Uri.parse("content://" + mAuthority +"/shaketask");
	public static final Uri SHAKE_DATA_SCHEDULE = Uri.parse("content://" + mAuthority +"/shakeschedule");
	public static final Uri SHAKE_DATA_VIEW = Uri.parse("content://" + mAuthority +"/shakeview");
	public static final Uri BUSINESSCARD_URI = Uri.parse("content://" + mAuthority + "/businesscard");
	/**
	 * 删除一行或多行
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tablename = null;
		String where = null;
		int dRows = 0;
		// The shakeview codes have no case here, so a delete on the view falls to the default
		// branch and returns 0.
		switch (mUriMatcher.match(uri)) {
		case SHAKE_DATA_ALL:
			tablename = "shakedata";
			break;
		case SHAKE_DATA_ALL_ID:
			tablename = "shakedata";
			where = "_id=" + uri.getLastPathSegment();
			break;
		case SMS_QUEUE_ALL:
			tablename = "smsqueue";
			break;
		case SMS_QUEUE_ALL_ID:
			tablename = "smsqueue";
			where = "_id=" + uri.getLastPathSegment();
			break;
		case SHAKE_DATA_TASK_ALL:
			tablename = "taskdata";
			break;
		case SHAKE_DATA_TASK_ID:
			tablename = "taskdata";
			where = "_id=" + uri.getLastPathSegment();
			break;
		case SHAKE_DATA_SCHEDULE_ALL:
			tablename = "scheduledata";
			break;
		case SHAKE_DATA_SCHEDULE_ID:
			tablename = "scheduledata";
			where = "_id=" + uri.getLastPathSegment();
			break;
		case BUSINESS_CARD_ALL:
			tablename = "businesscard";
			break;
		case BUSINESS_CARD_ID:
			tablename = "businesscard";
			where = "_id=" + uri.getLastPathSegment();
			break;
		default:
			return dRows;
		}
		where = concatSelections(selection, where);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		dRows = db.delete(tablename, where, selectionArgs);
		// Observers are notified only when at least one row was actually removed.
		if (dRows > 0) {
			notifyChange(uri);
		}
		return dRows;

	}

	@Override
	public String getType(Uri uri) {
		String mime = null;
		switch (mUriMatcher.match(uri)) {
		case SHAKE_DATA_ALL:
		case SMS_QUEUE_ALL:
		case SHAKE_DATA_TASK_ALL:
		case SHAKE_DATA_SCHEDULE_ALL:
		case BUSINESS_CARD_ALL:
			mime = VND_ANDROID_DIR_ZZB;
			break;
		case SHAKE_DATA_ALL_ID:
		case SMS_QUEUE_ALL_ID:
		case SHAKE_DATA_TASK_ID:
		case SHAKE_DATA_SCHEDULE_ID:
		case BUSINESS_CARD_ID:
			mime = VND_ANDROID_ZZB;
			break;
		default:
			// An unmatched URI gets the wildcard type rather than null.
			mime = "*/*";
			break;
		}
		return mime;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tablename = null;
		Uri reUri = null;
		// insert into table uri
		switch (mUriMatcher.match(uri)) {
		case SHAKE_DATA_ALL:
			tablename = "shakedata";
			break;
		case SMS_QUEUE_ALL:
			tablename = "smsqueue";
			break;
		case SHAKE_DATA_TASK_ALL:
			tablename = "taskdata";
			break;
		case SHAKE_DATA_SCHEDULE_ALL:
			tablename = "scheduledata";
			break;
		case BUSINESS_CARD_ALL:
			tablename = "businesscard";
			break;
		default:
			return reUri;
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// db.insert returns -1 on failure, so only a positive row id produces a row URI.
		long rowId = db.insert(tablename, null, values);
		if (rowId > 0) {
			reUri = ContentUris.withAppendedId(uri, rowId);
		}
		else{
			Log.e(TAG, "insert fial!!!!!!");
		}
		// The collection URI that was passed in is notified, not the new row URI.
		if (reUri != null) {
			notifyChange(uri);
		}
		return reUri;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		String tablename = null;
		// insert into table uri
		switch (mUriMatcher.match(uri)) {
		case SHAKE_DATA_ALL:
			tablename = "shakedata";
			break;
		case SMS_QUEUE_ALL:
			tablename = "smsqueue";
			break;
		case SHAKE_DATA_TASK_ALL:
			tablename = "taskdata";
			break;
		case SHAKE_DATA_SCHEDULE_ALL:
			tablename = "scheduledata";
			break;
		case BUSINESS_CARD_ALL:
			tablename = "businesscard";
			break;
		default:
			return 0;
		}
		// A row whose insert returns -1 is not counted and does not abort the transaction; the
		// remaining rows are still committed together.
		int inserted = 0;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (ContentValues v : values) {
				if (db.insert(tablename, null, v) >= 0) {
					inserted++;
				}
			}
			// If any insert throws, this line is skipped, and endTransaction then rolls back every
			// row in the batch.
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}

		// Unlike the other write methods, this notifies even when nothing was inserted.
		notifyChange(uri);
		return inserted;
	}

	@Override
	public boolean onCreate() {
		SharedPreferences spref = getContext().getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		// The database name joins the "ccn" and "part" preferences, for example "12" and "a" give
		// "12a.db"; when both are empty, the helper receives an empty string with no ".db" suffix.
		String dbName = spref.getString("ccn", "")+spref.getString("part", "");
		if(null != dbName && dbName.length() != 0)
			dbName+=".db";
		mOpenHelper = BaseSQLiteOpenHelper.getInstence(getContext(), dbName);
		return true;
	}

	/**
	 * Replaces the shared helper: the old one is cleared first, and ".db" is appended only to a
	 * non-blank name, so "abc" becomes "abc.db", while null or blank names are passed through
	 * unchanged.
	 */
	public static void switchDatabase(Context context,String dbname){
		if(null != mOpenHelper){
			mOpenHelper.clear();
			mOpenHelper = null;
		}
		mOpenHelper = BaseSQLiteOpenHelper.getInstence(context, null != dbname &&dbname.trim().length() != 0?dbname+".db":dbname);
	}
	
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Unlike the write methods, the query method also accepts the shakeview URIs.
		switch (mUriMatcher.match(uri)) {
		case SHAKE_DATA_ALL:
			qb.setTables("shakedata");
			break;
		case SHAKE_DATA_ALL_ID:
			qb.setTables("shakedata");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case SMS_QUEUE_ALL:
			qb.setTables("smsqueue");
			break;
		case SMS_QUEUE_ALL_ID:
			qb.setTables("smsqueue");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case SHAKE_DATA_TASK_ALL:
			qb.setTables("taskdata");
			break;
		case SHAKE_DATA_TASK_ID:
			qb.setTables("taskdata");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case SHAKE_DATA_SCHEDULE_ALL:
			qb.setTables("scheduledata");
			break;
		case SHAKE_DATA_SCHEDULE_ID:
			qb.setTables("scheduledata");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		case SHAKE_DATA_VIEW_ALL:
			qb.setTables("shake_view");
			break;
		case SHAKE_DATA_VIEW_ID:
			qb.setTables("shake_view");
			// The view's single-row form filters on the shake_view column, not on _id.
			qb.appendWhere("shake_view=" + uri.getLastPathSegment());
			break;
		case BUSINESS_CARD_ALL:
			qb.setTables("businesscard");
			break;
		case BUSINESS_CARD_ID:
			qb.setTables("businesscard");
			qb.appendWhere("_id=" + uri.getLastPathSegment());
			break;
		default:
			return ret;
		}
		// Strict mode makes the query builder check the caller's selection before it runs.
		qb.setStrict(true);
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		// No grouping or having clause is applied; the cursor goes straight back to the caller.
		ret = qb.query(db, projection, selection, selectionArgs, null, null,sortOrder);
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String tablename = null;
		String where = null;
		String id = null;
		int uRows = 0;
		// update table uri
		switch (mUriMatcher.match(uri)) {
		case SHAKE_DATA_ALL:
			tablename = "shakedata";
			break;
		case SHAKE_DATA_ALL_ID:
			tablename = "shakedata";
			id = uri.getLastPathSegment();
			break;
		case SMS_QUEUE_ALL:
			tablename = "smsqueue";
			break;
		case SMS_QUEUE_ALL_ID:
			tablename = "smsqueue";
			id = uri.getLastPathSegment();
			break;
		case SHAKE_DATA_TASK_ALL:
			tablename = "taskdata";
			break;
		case SHAKE_DATA_TASK_ID:
			tablename = "taskdata";
			id = uri.getLastPathSegment();
			break;
		case SHAKE_DATA_SCHEDULE_ALL:
			tablename = "scheduledata";
			break;
		case SHAKE_DATA_SCHEDULE_ID:
			tablename = "scheduledata";
			id = uri.getLastPathSegment();
			break;
		case BUSINESS_CARD_ALL:
			tablename = "businesscard";
			break;
		case BUSINESS_CARD_ID:
			tablename = "businesscard";
			id = uri.getLastPathSegment();
			break;
		default:
			return uRows;
		}
		// Only id URIs set id. On collection URIs the update touches every row that matches the
		// caller's selection.
		if(null != id){
			where = "_id=" + id;
		}
		where = concatSelections(selection, where);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		uRows = db.update(tablename, values, where, selectionArgs);
		if (uRows > 0) {
			notifyChange(uri);
		}
		return uRows;
	}

	/**
	 * Passing null as the observer means every registered observer of this URI is told about the
	 * change.
	 */
	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * An empty selection leaves where as it is, which may be null and so affect every row; an
	 * empty where yields the selection alone. When both are present, the parentheses keep an OR
	 * inside the caller's selection from bypassing the id filter: "a=1 OR b=2" with "_id=3" gives
	 * "(a=1 OR b=2) AND (_id=3)".
	 */
	private String concatSelections(String selection, String where) {
		if (!TextUtils.isEmpty(selection)) {
			if (TextUtils.isEmpty(where)) {
				where = selection;
			} else {
				where = "(" + selection + ") AND (" + where + ")";
			}
		}
		return where;
	}
}
