/*
 * Exposes the t_city table through a content provider, routing each call by URI: code 1 addresses
 * the whole table, and code 2 addresses a single row whose id is the second path segment. The
 * database helper is created once in onCreate, and every method then opens the writable database
 * from it. Delete and update notify observers of the URI they were given, and insert notifies them
 * of the new row's URI. Query registers its cursor on the requested URI, so cursors held by
 * callers hear about those changes. Bulk inserts run in one transaction and send no change
 * notification.
 */
package com.valleren.zq.city;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.valleren.core.log.LogToast;

public class CityContentProvider extends ContentProvider {
	private static final String TAG = CityContentProvider.class.getSimpleName();
	/**
	 * Unmatched URIs yield NO_MATCH, which every method sends to its default branch and an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	private CityDatabaseHelper dbHelper;
	static {
		URI_MATCHER.addURI("com.valleren.framework.zq.city", "t_city", 1);
		// The # wildcard matches only a numeric segment, so t_city/5 gives code 2 and t_city/abc
		// matches nothing.
		URI_MATCHER.addURI("com.valleren.framework.zq.city", "t_city/#", 2);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		long time = System.currentTimeMillis();
		 
		switch (URI_MATCHER.match(uri)) {
		// Either every row is inserted or none is. insertOrThrow raises on failure, and a
		// non-positive row id becomes an exception, so setTransactionSuccessful is skipped and
		// endTransaction rolls the batch back. An empty array commits nothing and returns 0.
		case 1: final SQLiteDatabase db = dbHelper.getWritableDatabase();
				  
				String tableName = "t_city";
		    	db.beginTransaction();
		    	int numInserted = 0;
		    	try {
		    		for (int i = 0, l=values.length; i < l; i++) {
		    			long rowId = db.insertOrThrow(tableName, null, values[i]);
		    			if (rowId > 0) {
		    				numInserted++;
		    			} else {
		    				throw new SQLException("Failed to insert row into " + uri);
		    			}
		    		}
		    		db.setTransactionSuccessful();
		    		
		    		LogToast.logInfo(TAG, 
		    			"Bluk insert cost time: " 
		    			+ (System.currentTimeMillis() - time) + ";\t tableName:"
		    			+tableName+";\t numInserted:" + numInserted);
		    		return numInserted;
		    		
		    	} finally {
		    		// Runs whether the loop returned or threw; without the success mark it undoes
		    		// every row inserted so far.
		    		db.endTransaction();
		    	}
		    	
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		final SQLiteDatabase db = dbHelper.getWritableDatabase();
		  
		int rowsAffected = 0;
		switch (URI_MATCHER.match(uri)) { 
		case 1: // 多行
			 rowsAffected = db.delete("t_city",where, selectionArgs);
			break;
		case 2: // 单行
			String rowId = uri.getPathSegments().get(1);
			// The id filter is combined with the caller's clause, e.g. rowid=7 AND (name=?), so
			// selectionArgs bind only placeholders in the caller's part.
			rowsAffected = db.delete("t_city", "rowid=" + rowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),selectionArgs);
			break;
		
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

	@Override
	public String getType(Uri uri) {
		String type = "";
		switch (URI_MATCHER.match(uri)) {
		case 1:
			  
			// MIME type for a directory of rows; single-row URIs get the item type below.
			type = "vnd.android.cursor.dir/vnd.tdroid.city";
			break;
		case 2:
			 
			type = "vnd.android.cursor.item/vnd.tdroid.city";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null) {
			// Works on its own copy of the caller's values; a null argument becomes an empty set.
			values = new ContentValues(initialValues);
		} else { 
			values = new ContentValues();
		}
		switch (URI_MATCHER.match(uri)) {
		case 1:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// insert returns -1 on failure instead of throwing, and the check below turns that
			// into an SQLException.
			final long rowId = db.insert("t_city", null, values);
			if (rowId > 0) { 
				// The new row's URI, e.g. .../t_city/12, is returned to the caller and is what
				// observers are told about.
				Uri rowUri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(rowUri, null);
				return rowUri;
			}
			throw new SQLException("Failed to insert row into " + uri);
			 
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}
 
	@Override
	public boolean onCreate() {
		dbHelper = new CityDatabaseHelper(getContext(), "TIXA_DB_CALENDAR");
		// Returning true reports a successful start; each operation later opens the database
		// through getWritableDatabase.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URI_MATCHER.match(uri)) {
		case 1:
		case 2:
		    
			qb.setTables("t_city");
			String orderBy = null;
			// With no order given by the caller, rows come newest first by the id column.
			if (TextUtils.isEmpty(sortOrder)) {
				orderBy = "id DESC";
			} else {
				orderBy = sortOrder;
			}

			// Matched a second time so the row filter is added only for single-row URIs; the outer
			// switch already limits the code to 1 or 2.
			switch (URI_MATCHER.match(uri)) {
			case 1: // 全量
			 
				break;
			case 2: // 根据ID
				// The builder ANDs this with the caller's selection, so a single-row query still
				// honours extra filters.
				qb.appendWhere("rowid=" + uri.getPathSegments().get(1));
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
 

			Cursor c = qb.query(dbHelper.getWritableDatabase(), projection, selection,
					selectionArgs, null, null, orderBy);
			// Ties the cursor to this URI so that the notifyChange calls made in update and delete
			// reach it.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rowsAffected = 0;
		switch (URI_MATCHER.match(uri)) {
		case 1: // 全量
			// A null where clause updates every row.
			rowsAffected = db.update("t_city", values, where, selectionArgs);
			break;
		case 2: // 指定ID
		
			String rowId = uri.getPathSegments().get(1);
			rowsAffected = db.update("t_city", 
					values,  
					"rowid=" + rowId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""),
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Sent even when rowsAffected is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

}
