/*
 * Exposes one SQLite table of account tokens as a content provider. The table holds user name, app
 * ID, access token, expiry, modification time and three spare data columns. The static UriMatcher
 * maps "account" to code 1 for the whole table and "account/#" to code 2 for a single row, and
 * delete, insert, query and update each switch on that code. DatabaseHelper is created in
 * onCreate, and each operation first checks it, logging and returning 0 or null when it is absent.
 */
package com.fentenix.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.fentenix.debug.log.DebugLog;

import java.util.HashMap;

public class PayProvider extends ContentProvider {
	private static final UriMatcher uriMatcher;
	/**
	 * Maps each column name a caller may request to the identically named table column for
	 * SQLiteQueryBuilder.
	 */
	private static HashMap projectionMap;
	private DatabaseHelper dbHelper = null;

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		if (this.dbHelper == null) {
			DebugLog.log("PayProvider",
					"Database is null, pls reboot the app");
			return 0;
		}

		int count = 0;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.delete("fentenix_account", where, whereArgs);
			break;
		case 2:
			// The path segments of account/5 are ["account", "5"], so index 1 is the row ID. A
			// caller clause "appid=?" then yields "_id=5 AND (appid=?)".
			String segment = uri.getPathSegments().get(1);
			count = db
					.delete("fentenix_account",
							"_id="
									+ segment
									+ (!TextUtils.isEmpty(where) ? " AND (" + where
											+ ')' : ""), whereArgs);
			break;
		default:
			DebugLog.log("PayProvider",
					"Unnown URI" + uri);
		}

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Only the whole-table URI accepts inserts; a row URI returns null.
		if (uriMatcher.match(uri) != 1) {
			DebugLog.log("PayProvider",
					"Unknown URI " + uri);
			return null;
		}

		if (this.dbHelper == null) {
			DebugLog.log("PayProvider",
					"Database is null, pls reboot the app");
			return null;
		}

		ContentValues values = null;
		if (initialValues != null) {
			// Copies the caller's values so the defaults added below leave the caller's object
			// unchanged.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		Long now = Long.valueOf(System.currentTimeMillis());

		if (!values.containsKey("modified")) {
			values.put("modified", now);
		}

		if (!values.containsKey("username")) {
			Resources r = Resources.getSystem();
			String user = r.getString(17039374);
			values.put("username", user);
		}

		// A missing app ID or access token is only logged, and the insert still goes ahead.
		if (!values.containsKey("appid")) {
			DebugLog.log("PayProvider",
					"appid is necessary,Failed to insert row into" + uri);
		}

		if (!values.containsKey("accesstoken")) {
			DebugLog.log("PayProvider", "access token is necessary,"
					+ "Failed to insert row into" + uri);
		}

		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Passing "appid" as the null-column hack lets an empty value set insert a row with a NULL
		// appid. insert returns -1 on error, which fails the rowId > 0 check.
		long rowId = db.insert("fentenix_account", "appid", values);

		if (rowId > 0L) {
			// The returned URI is built from AccountContract's content URI plus the row ID, not
			// from the request URI.
			Uri contentUri = ContentUris.withAppendedId(
					com.fentenix.provider.AccountContract.Account.CONTENT_URI, rowId);
			return contentUri;
		}
		DebugLog.log("PayProvider", "Failed to insert row into" + uri);
		return null;
	}

	public boolean onCreate() {
		this.dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		if (this.dbHelper == null) {
			DebugLog.log("PayProvider",
					"Database is null, pls reboot the app");
			return null;
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
		case 1:
			qb.setTables("fentenix_account");
			qb.setProjectionMap(projectionMap);
			break;
		case 2:
			qb.setTables("fentenix_account");
			qb.setProjectionMap(projectionMap);
			// Limits the query to the row ID from the URI; the builder combines this with any
			// caller selection.
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			DebugLog.log("PayProvider",
					"Unknown URI " + uri);
		}

		String orderBy;
		// An empty sort order becomes "", which leaves rows in the database's default order.
		if (TextUtils.isEmpty(sortOrder))
			orderBy = "";
		else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		return c;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		if (this.dbHelper == null) {
			DebugLog.log("PayProvider",
					"Database is null, pls reboot the app");
			return 0;
		}
		int count = 0;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case 1:
			count = db.update("fentenix_account", values, where, whereArgs);
			break;
		case 2:
			// Builds the same "_id=N AND (where)" clause as delete, so the caller's condition can
			// only narrow that single row.
			String segment = uri.getPathSegments().get(1);
			count = db
					.update("fentenix_account",
							values,
							"_id="
									+ segment
									+ (!TextUtils.isEmpty(where) ? " AND (" + where
											+ ')' : ""), whereArgs);
			break;
		default:
			DebugLog.log("PayProvider",
					"Unknow URI " + uri);
		}

		return count;
	}

	/**
	 * Always null, so no MIME type is declared for either URI form.
	 */
	public String getType(Uri uri) {
		return null;
	}

	static {
		// -1 is UriMatcher.NO_MATCH, so unmatched URIs fall to the default branch of each switch.
		uriMatcher = new UriMatcher(-1);

		uriMatcher
				.addURI("com.iapppapy.provider", "account", 1);

		uriMatcher
				.addURI("com.iapppapy.provider", "account/#", 2);

		projectionMap = new HashMap();

		projectionMap.put("_id", "_id");
		projectionMap.put("username", "username");
		projectionMap.put("appid", "appid");
		projectionMap.put("accesstoken", "accesstoken");
		projectionMap.put("expiretime", "expiretime");

		projectionMap.put("data3", "data3");
		projectionMap.put("data2", "data2");
		projectionMap.put("data1", "data1");

		projectionMap.put("modified", "modified");
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Opens version 1 of "fentenix.db"; raising this number triggers onUpgrade.
			super(context, "fentenix.db", null, 1);
		}

		public final void onCreate(SQLiteDatabase db) {
			if (db != null)
				db.execSQL("CREATE TABLE fentenix_account(_id INTEGER PRIMARY KEY,username TEXT,appid TEXT,accesstoken TEXT,expiretime TEXT,modified INTEGER,data1 TEXT,data2 TEXT,data3 TEXT); ");
		}
		
		/**
		 * Drops and recreates the table, so every stored account is lost on a version change.
		 */
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			if (db != null) {
				db.execSQL("DROP TABLE IF EXISTS fentenix_account");
				onCreate(db);
			}
		}
	}
}
