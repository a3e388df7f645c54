/*
 * Passes each query, insert, delete and update straight to the one table, using the uri only to
 * build returned row uris and change notifications, so callers filter with their own selection
 * arguments.
 */
package com.valleren.zq.login;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stored logins (table logininfo, made by LoginDbHelper) under the authority
 * R.string.authorities_login, path logininfo, as LoginInfoContract builds it.
 */
public class LoginContentProvider extends ContentProvider {
	private static final String TABLE = "logininfo";
	private LoginDbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new LoginDbHelper(getContext(), "TIXA_DB_CALENDAR");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = dbHelper.getWritableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
		// Registers the cursor on the request uri, so the notifyChange calls below tell open
		// cursors to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// The same directory type for every uri, including row uris returned by insert.
		return "vnd.android.cursor.dir/vnd.tdroid.logininfo";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowId = db.insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which ends in SQLException instead of a
		// null result; on success, listeners are told about the new row's uri.
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int rows = dbHelper.getWritableDatabase().delete(TABLE, where, selectionArgs);
		// Notifies even when no rows matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		int rows = dbHelper.getWritableDatabase().update(TABLE, values, where, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}
}
