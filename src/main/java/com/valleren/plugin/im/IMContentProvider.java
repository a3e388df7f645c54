/*
 * Exposes two tables of one SQLite database, conversations and messages, to content resolvers.
 * Each URI goes through a shared UriMatcher to either a whole table or a single row chosen by its
 * _id path segment. Inserts, bulk inserts, updates and deletes send change notifications, so
 * cursors returned by query, which watch their query URI, can refresh. The static notifyEnabled
 * flag lets a caller suppress the notification of one bulk insert, and update sends no
 * notification for a conversation change that sets an integer ext_3 value.
 */
package com.valleren.plugin.im;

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

import com.valleren.core.downloader.TasksDbHelper;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;

/**
 * Serves t_im_conversation (codes 1 for the table, 2 for a row) and t_im (3 for the table, 4 for a
 * row) under the authority com.valleren.framework.zq.im.
 */
public class IMContentProvider extends ContentProvider {
    private final static String TAG = IMContentProvider.class.getSimpleName();

    /**
     * Filled once in the static block and shared by every method to pick the table and to tell
     * whether a row id applies.
     */
    private static final UriMatcher uriMatcher;

    private ImDatabaseHelper dbHelper;

    /**
     * One-shot switch read only by bulkInsert: when it is false, the next successful bulk insert
     * sends no notification and sets it back to true. Being static, it is shared by all callers.
     */
    public static boolean notifyEnabled = true;

    /**
     * Sends change notifications for both table URIs through the application's resolver, so
     * observers of either table are told whichever one changed.
     */
    public static void notifyImChanged() {
        Uri uri = Uri.parse("content://com.valleren.framework.zq.im/t_im");
        BaseApplication.getInstance().getContentResolver().notifyChange(uri, null);
        Uri uri2 = Uri.parse("content://com.valleren.framework.zq.im/t_im_conversation");
        BaseApplication.getInstance().getContentResolver().notifyChange(uri2, null);

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        long startTime = System.currentTimeMillis();
        String tableName;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "t_im_conversation";
                break;
            case 3:
                tableName = "t_im";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            int numInserted = 0;
            int length = values.length;
            for (int i = 0; i < length; i++) {
                long rowId = db.insertOrThrow(tableName, null, values[i]);
                if (rowId > 0) {
                    numInserted++;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
            db.setTransactionSuccessful();
            // A false flag skips this notification and is reset here, so the suppression lasts for
            // exactly one bulk insert.
            if (notifyEnabled) {
                getContext().getContentResolver().notifyChange(uri, null);
            } else {
                notifyEnabled = true;
            }

            long endTime = System.currentTimeMillis();
            LogToast.logInfo(TAG, "Bluk insert cost time: " + (endTime - startTime) + ";\t tableName:"
                    + tableName + ";\t numInserted:" + numInserted);
            return numInserted;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("t_im_conversation", selection, selectionArgs);
                break;
            case 2:
                String ddId = uri.getPathSegments().get(1);
                count = db.delete("t_im_conversation", "_id=" + ddId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case 3:
                count = db.delete("t_im", selection, selectionArgs);
                break;
            case 4:
                String duId = uri.getPathSegments().get(1);
                count = db.delete("t_im", "_id=" + duId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the given URI after every matched delete, even when no row was removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // The dir types cover whole-table URIs and the item types cover single-row URIs.
        switch (uriMatcher.match(uri)) {
            case 1:
                return "vnd.android.cursor.dir/vnd.tdroid.imgroup";
            case 2:
                return "vnd.android.cursor.item/vnd.tdroid.imgroup";
            case 3:
                return "vnd.android.cursor.dir/vnd.tdroid.im";
            case 4:
                return "vnd.android.cursor.item/vnd.tdroid.im";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        long rowId;
        String tableName;
        switch (uriMatcher.match(uri)) {
            case 1:
                tableName = "t_im_conversation";
                break;
            case 3:
                tableName = "t_im";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        rowId = db.insert(tableName, null, values);
        if (rowId > 0) {
            Uri rUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(rUri, null);
            return rUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Opens the database helper under this name, and also constructs a TasksDbHelper whose
        // reference is not kept.
        String strDBName = "TIXA_DB_CALENDAR";
        dbHelper = new ImDatabaseHelper(getContext(), strDBName);
        new TasksDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                qb.setTables("t_im_conversation");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 3:
            case 4:
                qb.setTables("t_im");
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id DESC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        switch (uriMatcher.match(uri)) {
            case 2:
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 1:
                break;
            case 4:
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case 3:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("t_im_conversation", values, selection,
                        selectionArgs);
                break;
            case 2:
                String ddId = uri.getPathSegments().get(1);
                count = db.update("t_im_conversation", values, "_id"
                        + "=" + ddId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            case 3:
                count = db.update("t_im", values, selection, selectionArgs);
                break;
            case 4:
                String duId = uri.getPathSegments().get(1);
                count = db.update("t_im", values, "_id" + "="
                        + duId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }


        Integer extInt = values.getAsInteger("ext_3");
        if (null == extInt || uriMatcher.match(uri) == 3
                || uriMatcher.match(uri) == 4) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return count;
    }


    static {
        // The # wildcard matches only a numeric segment, so codes 2 and 4 always carry a digit
        // string that the row branches read as the _id.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.valleren.framework.zq.im", "t_im_conversation", 1);
        uriMatcher.addURI("com.valleren.framework.zq.im", "t_im_conversation/#", 2);
        uriMatcher.addURI("com.valleren.framework.zq.im", "t_im", 3);
        uriMatcher.addURI("com.valleren.framework.zq.im", "t_im/#", 4);

    }

}
