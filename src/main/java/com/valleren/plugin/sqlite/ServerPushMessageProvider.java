/*
 * Exposes the pushed-message table through a ContentProvider under the authority shown, backed by
 * a MessageDbHelper created in onCreate. Every data operation resolves its table through
 * getTableName, which accepts only the collection URI. Each write then notifies observers of the
 * URI so that cursors from query can refresh. bulkInsert wraps all rows in one transaction, so the
 * batch is stored as a whole or not at all.
 */
package com.valleren.plugin.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.valleren.core.log.LogToast;

/**
 * 服务器推送信息
 */
public class ServerPushMessageProvider extends ContentProvider {

	// Provider uri 格式
	static final String AUTHORITY = "com.valleren.zq.pushmessage";

	private static final String logTag = ServerPushMessageProvider.class.getSimpleName();
	
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/t_message");

    /**
     * The collection path matches CALL, and a numeric id path matches CALL_ID.
     */
    private static final UriMatcher uriMatcher;

    private static final int CALL = 1001;
    private static final int CALL_ID = 1002;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, "t_message", CALL);
        uriMatcher.addURI(AUTHORITY, "t_message/#", CALL_ID);
    }

    /**
     * 取表名
     */
    private String getTableName(String method, Uri uri) {
        String result = "";
        // Only CALL maps to a table. Item URIs with an id therefore throw here in every data
        // method, and getType is the only method that accepts them.
        switch (uriMatcher.match(uri)) {
            case CALL:
                result = "t_message";
                break;
            default:
                throw new IllegalArgumentException(logTag + " "+method+"() Unknown URI " + uri);
        }
        
        return result;
    }
	
	private MessageDbHelper dbHelper;
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Start time used only for the duration written to the log.
		long s = System.currentTimeMillis();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int count = 0;
        try {
            String tableName = getTableName("bulkInsert", uri);
            // insertOrThrow raises on a failed row, and the explicit -1 check throws as well.
            // Either way setTransactionSuccessful is skipped and endTransaction rolls back every
            // row. For three values where the second fails, none are kept and the exception
            // reaches the caller.
            for (ContentValues value : values) {
                long _id = db.insertOrThrow(tableName, null,
                        value);
                if (_id > 0) {
                    count++;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();// 设置事务处理成功,不设置会自动回滚不提交
            // A single notification covers the whole batch, sent only after every row went in.
            getContext().getContentResolver().notifyChange(uri, null);
            LogToast.logInfo(logTag, "Bluk insert cost time: " + (System.currentTimeMillis() - s) + ";\t tableName:" + tableName + ";\t numInserted:" + count);
        } finally {
            db.endTransaction();// 处理完成
        }

        return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = getTableName("delete", uri);
        int count = db.delete(tableName,
                selection, selectionArgs);

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
	}

	@Override
	public String getType(Uri uri) {
        String result;
        switch (uriMatcher.match(uri)) {
            case CALL:
                result = "vnd.android.cursor.dir/t_message";
                break;

            case CALL_ID:
                result = "vnd.android.cursor.item/t_message";
                break;

            default:
                throw new IllegalArgumentException(logTag + " getType() Unknown URI " + uri);
        }

        return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
        // Null values are rejected up front and not passed to db.insert.
        if (values == null) {
            throw new SQLException(logTag + " insert() data is null.");
        }

        String tableName = getTableName("insert", uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long _id = db.insert(tableName, null, values);
        Uri result = null;
        if (_id > 0) {
            result = ContentUris.withAppendedId(uri, _id);
            // The notification uses the new row's URI, which sits under CONTENT_URI.
            getContext().getContentResolver().notifyChange(result, null);
        } else {
            throw new SQLException(logTag + " insert() data exception occurred. uri："+uri);
        }

        return result;
	}

	@Override
	public boolean onCreate() {
		// All provider operations use this one helper and the database name given here.
		dbHelper = new MessageDbHelper(getContext(), "TIXA_DB_CALENDAR");
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(getTableName("query", uri));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Grouping, having and ordering are passed as null, so rows come in SQLite's default
        // order.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, null);
        // Ties the cursor to the queried URI, so the notifyChange calls in the write methods let
        // observers of it requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        String tableName = getTableName("update", uri);
        int count = db.update(tableName, values, selection, selectionArgs);

        // As with delete, the notification is sent whatever the updated row count.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
	}

}
