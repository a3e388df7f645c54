/*
 * Defines the schema of the notification table by overriding the table hooks of the shared
 * DatabaseHelper base class. The two-argument constructor takes the schema version from the
 * inherited dbVersion value. Many column names come from NotificationColumns, so the provider, its
 * clients and this create statement agree on them; the other names are literal strings here.
 */
package com.valleren.plugin.notification;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valleren.core.db.DatabaseHelper;
import com.valleren.core.log.LogToast;

public class NotificationDatabaseHelper extends DatabaseHelper {

	public NotificationDatabaseHelper(Context context, String name) {
		// Uses the version held in the inherited dbVersion value rather than one supplied by the
		// caller.
		this(context, name, null, dbVersion);
	}

	public NotificationDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreateTables(SQLiteDatabase db) {
		LogToast.logDebug("Notification数据库", "建表_Notification");
		// IF NOT EXISTS lets the statement run again on a database that already has the table
		// without error. An existing table keeps its old columns, though, so columns added to this
		// string do not reach it through this path.
		db.execSQL("create table IF NOT EXISTS t_notification  ("
				+ "_id integer primary key autoincrement, "
				+ "cntent text ,"
				+ "accountid varchar ,"
				+ "type integer ,"
				+ "totleType integer ,"
				+ "status integer ,"
				+ "isRead integer ,"
				+ "resstatus integer ,"
				+ "createtime varchar ," + "saccountid"
				+ " varchar ," + "saccountname" + " varchar ,"
				+ "saccountlogo varchar ,"
				+ "expiretime varchar ,"
				+ "messageid varchar ," + "senderid"
				+ " varchar ," + "appid" + " varchar ,"
				+ "uid" + " varchar ," + "spaceid" +
				" varchar ," + "apptype" + " varchar ,"
				+ "canresponse integer ,"
				+ "contentdes text ,"
				+ "extend1" + " varchar ," + "extend2" +
				" varchar ," + "extend3" + " varchar ,"
				+ NotificationColumns.originalContent + " varchar ,"
				+ NotificationColumns.originalCreateTime + " varchar ,"
				+ NotificationColumns.originalImg + " varchar ,"
				+ NotificationColumns.originalSmallImg + " varchar ,"
				+ NotificationColumns.originalFileType
				+ " varchar ,"  //文件格式
				+ NotificationColumns.originalFile
				+ " varchar ,"  //资源地址
				+ NotificationColumns.originalFileName
				+ " varchar ,"+		//资源name
				"jsondesc text ,"//json格式
				+ "inviteAid" //邀请人aid
				+ " varchar ,"
				+ "channeltype"
				+ " varchar ,"
				+ "subtype"
				+ " varchar ,"
				+ "pagejson"
				+ " varchar ,"
				+ NotificationColumns.originalAccId + " varchar ,"
				+ NotificationColumns.originalName + " varchar ,"
				+ NotificationColumns.originalLogo + " varchar ,"
				+ NotificationColumns.targetAccId + " varchar ,"
				+ NotificationColumns.targetLogo + " varchar ,"
				+ NotificationColumns.targetName + " varchar ,"
				+ NotificationColumns.sAccountGender + " varchar ,"
				+ NotificationColumns.sAccountAge + " varchar ,"
				+ NotificationColumns.mShoutSenderName + " varchar ,"	//悄悄话
				+ NotificationColumns.mShoutSenderAid + " varchar ," 	//悄悄话
				+ NotificationColumns.mShoutSenderGender + " varchar ,"	//悄悄话
				+ NotificationColumns.mShoutSenderAge + " varchar ," 	//悄悄话
				+ NotificationColumns.mShoutContent + " varchar ," 	//悄悄话
				+ NotificationColumns.mShoutPicUrl + " varchar ," 	//悄悄话
				+ "mtype" + " varchar ,"
				+ "organizationId" + " varchar ,"
				+ "desc" + " varchar );"
		);
	}

	@Override
	public void onUpgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		LogToast.logDebug("Notification数据库", "数据库更新！ 旧版本号 - " + oldVersion
				+ ", 新版本号 - " + newVersion);

		// Only a version that goes down takes this branch; SQLException from it is caught, printed
		// and logged, so the call itself does not fail with one.
		if (oldVersion > newVersion) {
			try {
				//drop dabtabase
				db.execSQL(" drop dabtabase TIXA_DB_CALENDAR");
				//建数据库
				onCreate(db);
			} catch (SQLException e) {
				e.printStackTrace();
				LogToast.logError("Notification数据库", "数据库更新失败！");
			}
		} else {
			// 逐版本升级，目前无需变更
			for (int i = oldVersion; i < newVersion; i++) {
				// A new step has to be a case placed before default, because default returns on
				// the first pass and ends the loop; with equal versions the loop does not run at
				// all.
				switch (i) {
				default:
					return;
				}
			}
		}
	}
}
