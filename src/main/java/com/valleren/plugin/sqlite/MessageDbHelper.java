/*
 * Creates and upgrades the t_message table that stores pushed messages, through hooks called by
 * the DatabaseHelper base class. A fresh install gets the full schema at once. An existing install
 * is brought forward one version at a time by ALTER statements, and a downgrade drops and
 * recreates the table.
 */
package com.valleren.plugin.sqlite;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valleren.core.db.DatabaseHelper;
import com.valleren.core.log.LogToast;

/**
 * 推送消息数据库
 */
public class MessageDbHelper extends DatabaseHelper{

	private final String logTag = MessageDbHelper.class.getSimpleName();
	
	public MessageDbHelper(Context context, String databaseName) {
		// The version passed up is the inherited dbVersion, which sets how far onUpgradeTables
		// walks.
		super(context, databaseName, null, dbVersion);
	}

	@Override
	protected void onCreateTables(SQLiteDatabase db) {
		LogToast.logInfo(logTag, "=================onCreateByParent===============");
        // The full schema already includes accountid and secondType, so new databases never run
        // the ALTER steps.
        db.execSQL("CREATE TABLE t_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,accountid VARCHAR, createTime BIGINT NOT NULL, type BIGINT NOT NULL, secondType INTEGER NOT NULL, sAid BIGINT NOT NULL, rAid BIGINT NOT NULL, content TEXT NOT NULL, appId BIGINT NOT NULL, appType BIGINT NOT NULL, soundFlag INTEGER NOT NULL, canResponse INTEGER NOT NULL, read INTEGER NOT NULL, relation TEXT NOT NULL, response LONGTEXT NULL );");
	}

	@Override
	protected void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // 当前新版本数据库版本号小于旧版本时，删除原有数据库表，重新创建
            if (oldVersion > newVersion) {
                // 数据库删表
                db.execSQL("DROP TABLE IF EXISTS t_message;");

                // onCreate数据库表
                onCreateTables(db);
            } else {
                // Each step temp covers the move from temp to temp+1. Going from 9 to 13 visits 9,
                // 10, 11 and 12, so it adds accountid at 10 and secondType at 12. Going from 11 to
                // 12 visits only 11 and changes nothing.
                for (int temp = oldVersion; temp < newVersion; temp++) {
                    switch (temp) {
                        case 10:
                            addAccountIdColumn(db);
                            break;
                        case 12:
                            // Falling through into default only reaches its break, so no other
                            // step runs.
                            addSecondTypeColumn(db);
                        default:
                            break;
                    }
                }
            }
        } catch (SQLException ex) {
            // A failed statement stops the remaining steps and is only logged. Steps that already
            // ran stay applied.
            ex.printStackTrace();
            LogToast.logError(logTag, "数据库更新失败！");
        }
    }

    private void addAccountIdColumn(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE t_message ADD accountid VARCHAR;");
    }

    private void addSecondTypeColumn(SQLiteDatabase db) {
        // Existing rows get -1 for secondType, while new tables declare it NOT NULL with no
        // default.
        db.execSQL("ALTER TABLE t_message ADD secondType INTEGER DEFAULT -1;");
    }
}
