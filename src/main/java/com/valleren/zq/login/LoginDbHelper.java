/*
 * SQLite helper for the login database. It creates the logininfo table, which holds saved accounts
 * and their login options, and it reacts to version changes. The shorter constructor fills in the
 * dbVersion value this class inherits. Because the table is created with IF NOT EXISTS, running
 * creation against an existing database leaves the table as it is.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valleren.core.db.DatabaseHelper;
import com.valleren.core.log.LogToast;

public class LoginDbHelper extends DatabaseHelper {

	public LoginDbHelper(Context context, String dbName) {

		this(context, dbName, null, dbVersion);
	}

	public LoginDbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory,
			int version) {

		super(context, dbName, null, version);
	}

	@Override
	public void onCreateTables(SQLiteDatabase arg0) {

		LogToast.logDebug("", "");

		arg0.execSQL("create table IF NOT EXISTS logininfo (_id integer primary key autoincrement, username varchar ,password varchar ,autologin integer ,savepass integer ,info text ,current integer ,authType integer );");
	}

	@Override
	public void onUpgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {

		// Only a downgrade, where the stored version is above the new one, takes the rebuild path
		// through onCreate. Any SQLException there is printed and swallowed.
		if (oldVersion > newVersion) {
			try {
				db.execSQL(" drop dabtabase " + getDbName());
				onCreate(db);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else {
			for (; oldVersion < newVersion; oldVersion++) {
			}
		}
	}
}
