/*
 * Creates and migrates the SQLite schema for IM data: a t_im message table and a t_im_conversation
 * conversation list table. A new database gets both tables in their latest shape from
 * onCreateTables. An upgrade walks forward one version at a time and applies the column change
 * tied to each starting version. A downgrade drops both tables and builds them again, which
 * discards every stored message and conversation.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valleren.core.db.DatabaseHelper;
import com.valleren.core.log.LogToast;

public class ImDatabaseHelper extends DatabaseHelper {
	
	public ImDatabaseHelper(Context context, String fileName) {
		// Delegates with no cursor factory and dbVersion as the schema version.
		this(context, fileName, null, dbVersion);
	}
	public ImDatabaseHelper(Context context, String fileName, SQLiteDatabase.CursorFactory cursorFactory, int version) {
		super(context, fileName, null, version);
	}
	
	@Override
	public void onCreateTables(SQLiteDatabase db) {
		// Both statements use IF NOT EXISTS, so running this on a database that already has the
		// tables leaves them and their rows as they are. The conversation column list must stay
		// identical to the one in recreateConversationTable.
		LogToast.logDebug("IM数据库", "建表_IM");
        // 聊天消息表
        db.execSQL("create table IF NOT EXISTS t_im( _id  integer primary key autoincrement, msg text ,accountid varchar , imid integer , date varchar , type integer ,groupid varchar , imgroupid varchar , fromaccountid varchar , fromAccountName varchar , fromAccountGender integer , fromAccountLogo varchar , toacccountid varchar , status  integer ,filetype integer ,filepath varchar ,filelocalpath varchar ,filename varchar, filesize varchar, fileimagepath varchar ,shareurls varchar ,ext_1 varchar ,ext_2 varchar ,ext_3 varchar ,mtype varchar ,organizationId varchar ,roomType integer ,extJson varchar ,discussId varchar ,srcRoomId varchar ,filetime integer );");

        // 会话列表
        db.execSQL("create table IF NOT EXISTS t_im_conversation( _id integer primary key autoincrement, msg text , accountid varchar ,  createtime varchar , latesttime varchar , type integer ,imgroupid varchar , newmsgcount integer , groupid varchar , status  integer , rids varchar  ,groupname text , imgroupnum integer, ext_1 varchar , ext_2 varchar , ext_3 varchar , version bigint default 0, newmsgcount_concern int default 0, mtype varchar ,organizationId varchar ,roomType integer ,imgrouptype integer ,extJson varchar ,imgroupname text );");
	}

	@Override
	public void onUpgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogToast.logDebug("IM数据库", "数据库更新！ 旧版本号 - " + oldVersion + ", 新版本号 - " + newVersion);
		try {
			// A lower target version does not reverse the migrations. It drops and recreates both
			// tables instead.
			if (oldVersion > newVersion) {
				// 降级，删除表，然后重新建表
				db.execSQL("DROP TABLE IF EXISTS t_im_conversation");
				db.execSQL("DROP TABLE IF EXISTS t_im");
				onCreateTables(db);
			} else { // 升级，逐个版本执行
				// Each pass applies the step for the current oldVersion and then increments it.
				// For example, an upgrade from 4 to 7 runs addImGroupTypeColumn (4),
				// addVersionColumn (5) and addNewMsgCountConcernColumn (6), then stops when
				// oldVersion reaches 7. Versions with no branch, such as 3 or 10 to 14, change
				// nothing.
				while (oldVersion < newVersion) {
					if (oldVersion == 2) {
						addExtJsonColumn(db);
					}
					if (oldVersion == 4) {
						addImGroupTypeColumn(db);
					}
					if (oldVersion == 5) {
						addVersionColumn(db);
					}
					if (oldVersion == 6) {
						addNewMsgCountConcernColumn(db);
					}
					if (oldVersion == 7) {
						addFileLocalPathColumn(db);
					}
					if(oldVersion == 8){
						// Starting from 8, the conversation table is dropped and rebuilt with the
						// full current column list, so its rows are discarded. A later step must
						// not add a column that this list already holds.
						recreateConversationTable(db);
					}
					if (oldVersion == 9) {
						addDiscussIdColumn(db);
					}
					if (oldVersion == 15) {
						addSrcRoomIdColumn(db);
					}
					oldVersion++;
				}
			}
		} catch (SQLException e) {
			// An SQLException ends the remaining steps and is only logged. The open does not fail,
			// and the schema can be left partway between versions.
			e.printStackTrace();
			LogToast.logError("IM数据库", "数据库更新失败！");
		}
	}

	/**
	 * 会话表新增 extJson 字段
	 */
	private void addExtJsonColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_im_conversation ADD extJson VARCHAR;");
	}
	/**
	 * 会话表新增 imgrouptype 字段
	 */
	private void addImGroupTypeColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_im_conversation ADD imgrouptype INTEGER;");
	}
	/**
	 * 会话表新增 version 字段，默认值为0
	 */
	private void addVersionColumn(SQLiteDatabase db) {
		// Because of the DEFAULT clause, existing rows read back 0 in the new column.
		db.execSQL("ALTER TABLE t_im_conversation ADD version BIGINT DEFAULT 0;");
	}
	/**
	 * 会话表新增 newmsgcount_concern 字段，默认值为0
	 */
	private void addNewMsgCountConcernColumn(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE t_im_conversation ADD newmsgcount_concern INT DEFAULT 0;");
	}
	// t_im表中新增filelocalpath
	private void addFileLocalPathColumn(SQLiteDatabase db){
		// Only the message table changes here, and existing message rows get null in the new
		// column.
		db.execSQL("ALTER TABLE t_im ADD filelocalpath VARCHAR;");
	}
	/** 
	 * 删除并重建会话表
	 */
	private void recreateConversationTable(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS t_im_conversation");
        db.execSQL("create table IF NOT EXISTS t_im_conversation( _id integer primary key autoincrement, msg text , accountid varchar ,  createtime varchar , latesttime varchar , type integer ,imgroupid varchar , newmsgcount integer , groupid varchar , status  integer , rids varchar  ,groupname text , imgroupnum integer, ext_1 varchar , ext_2 varchar , ext_3 varchar , version bigint default 0, newmsgcount_concern int default 0, mtype varchar ,organizationId varchar ,roomType integer ,imgrouptype integer ,extJson varchar ,imgroupname text );");
	}

	/**
	 * t_im表中新增discussId
	 */
	private void addDiscussIdColumn(SQLiteDatabase db){
		db.execSQL("ALTER TABLE t_im ADD discussId VARCHAR;");
	}

	/**
	 * t_im表中新增srcRoomId
	 */
	private void addSrcRoomIdColumn(SQLiteDatabase db){
		db.execSQL("ALTER TABLE t_im ADD srcRoomId VARCHAR;");
	}
}
