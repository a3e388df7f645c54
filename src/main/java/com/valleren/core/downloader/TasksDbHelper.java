/*
 * Creates and upgrades the tasksmanger SQLite table, which holds download task records with the
 * columns id, aid, type, name, url, imgPath and fPath. The create hook and the upgrade hook of
 * DatabaseHelper both run the same IF NOT EXISTS statement.
 */
package com.valleren.core.downloader;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valleren.core.db.DatabaseHelper;
import com.valleren.core.log.LogToast;

public class TasksDbHelper extends DatabaseHelper {

    public TasksDbHelper(Context context) {
        // Opens the database named here at the shared DatabaseHelper.dbVersion, with no cursor
        // factory.
        this(context, "TIXA_DB_CALENDAR", null, DatabaseHelper.dbVersion);
    }

    public TasksDbHelper(Context context, String database, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, database, factory, version);
    }

    private void createTable(SQLiteDatabase db){
        // IF NOT EXISTS lets both hooks run this statement on a database that already has the
        // table; id is the primary key, so a second row with the same id is rejected.
        db.execSQL("create table IF NOT EXISTS tasksmanger"
                + String.format("(%s INTEGER PRIMARY KEY, %s INTEGER, %s INTEGER, %s text, %s text, %s text, %s text )",
                "id",
                "aid",
                "type",
                "name",
                "url",
                "imgPath",
                "fPath"
        ));
    }

    @Override
    protected void onCreateTables(SQLiteDatabase db) {
        createTable(db);
    }


    @Override
    protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            LogToast.logDebug("下载相关数据库" , "数据库更新！ 旧版本号 - " + oldVersion + ", 新版本号 - " + newVersion);
            // Visits each version from oldVersion up to newVersion - 1; for example, 15 to 19
            // visits 15, 16, 17 and 18 and creates the table at 17, while 18 to 19 never reaches
            // case 17.
            for (int i = oldVersion; i < newVersion; i++) {
                switch (i){
                    case 17:
                        createTable(db);
                        break;
                }
            }
        } catch (SQLException sqle) {
            // SQL errors are printed and swallowed, so a failed step does not stop the upgrade
            // from returning.
            sqle.printStackTrace();
        }
    }

}
