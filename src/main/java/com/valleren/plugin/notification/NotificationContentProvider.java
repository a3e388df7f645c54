/*
 * Exposes the t_notification SQLite table through Android's content provider interface. A static
 * UriMatcher maps the table path to code 1 (all rows) and the table path plus a numeric id to code
 * 2 (one row). Each operation switches on that code and rejects any other URI with
 * IllegalArgumentException. The database helper is built in onCreate, and each call opens the
 * writable database through it. Writes notify observers of the affected URI, and query registers
 * its cursor on the requested URI so those notifications reach it.
 */
package com.valleren.plugin.notification;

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

public class NotificationContentProvider extends ContentProvider {

	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);

	private NotificationDatabaseHelper dbHelper;

	/*
	 * 数据响应规则
	 */
	static {
		URI_MATCHER.addURI("com.valleren.framework.zq.notification",
				"t_notification", 1);// 全选
		// The "#" wildcard only matches digits, so the id later read from path segment 1 is
		// numeric before it is spliced into SQL.
		URI_MATCHER.addURI("com.valleren.framework.zq.notification",
				"t_notification" + "/#", 2);// 根据已知的id号操作
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int delCount;

		switch (URI_MATCHER.match(uri)) {
		case 1:
			delCount = db.delete("t_notification", where, selectionArgs);
			break;
		case 2:
			// 取得ID
			String id = uri.getPathSegments().get(1);

			// For a single-row URI the id filter is combined with any caller filter:
			// .../t_notification/5 with where "isRead=0" deletes with "_id=5 AND (isRead=0)", and
			// the selection arguments still bind to the caller's placeholders.
			delCount = db.delete(
					"t_notification",
					"_id"
							+ "="
							+ id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Tell the content resolver to notify any observers of this change
		getContext().getContentResolver().notifyChange(uri, null);

		return delCount;
	}

	@Override
	public String getType(Uri uri) {
		String contentType = null;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			contentType = "vnd.android.cursor.dir/vnd.tdroid.notification";
			break;
		case 2:
			contentType = "vnd.android.cursor.item/vnd.tdroid.notification";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri uri_ret = null;
		ContentValues values;
		long rowId;

		if (initialValues != null) {

			// Works on a copy so the caller's ContentValues are not changed; a null argument
			// becomes an empty set.
			values = new ContentValues(initialValues);
		} else {

			values = new ContentValues();
		}

		switch (URI_MATCHER.match(uri)) {
		case 1:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException here; on
			// success the new row id is appended to the URI, giving .../t_notification/<rowId>.
			rowId = db.insert("t_notification", null, values);
			if (rowId > 0) {
				uri_ret = ContentUris.withAppendedId(uri, rowId);

				// Tell the content resolver to notify any observers of this
				// change
				getContext().getContentResolver().notifyChange(uri_ret, null);

			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
			break;
		// A per-row URI is not valid for insert and ends up here.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return uri_ret;

	}

	@Override
	public boolean onCreate() {
		dbHelper = new NotificationDatabaseHelper(getContext(),
				"TIXA_DB_CALENDAR");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(uri)) {
		case 1:
		case 2:
			qb.setTables("t_notification");
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// If no sort order is specified uses the default
		if (TextUtils.isEmpty(sortOrder)) {
			sortOrder = "_id DESC";
		}

		switch (URI_MATCHER.match(uri)) {
		case 1:
			break;
		case 2:
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);

		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case 1:
			count = db.update("t_notification", values, where, selectionArgs);
			break;
		case 2:
			String id = uri.getPathSegments().get(1);
			count = db.update(
					"t_notification",
					values,
					"_id"
							+ "="
							+ id
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
