/*
 * Creates the t_city table in a database managed by the DatabaseHelper base class, both when the
 * database is first made and when an upgrade passes version 14.
 */
package com.valleren.zq.city;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.valleren.core.db.DatabaseHelper;

public class CityDatabaseHelper extends DatabaseHelper { 
	
	public CityDatabaseHelper(Context context, String name ){
		// Uses the inherited dbVersion, so new databases get the base class's current version.
		this(context, name, null, dbVersion);
	}

	public CityDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, null, version);
	}
 
	private void createTable(SQLiteDatabase db){ 
		db.execSQL("create table IF NOT EXISTS t_city( id  integer primary key autoincrement, name text , code text , subListSize integer , sortLetters text );");
	} 
	 

	@Override
	protected void onCreateTables(SQLiteDatabase db) {

		db.execSQL("create table IF NOT EXISTS t_city( id  integer primary key autoincrement, name text , code text , subListSize integer , sortLetters text );");
	}

	@Override
	protected void onUpgradeTables(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		final int sqlVersion = 14;
		// Walks each step from oldVersion up to newVersion - 1. An upgrade from 12 to 16 visits
		// 12, 13, 14 and 15 and creates the table at step 14, while an upgrade starting at 15
		// skips it.
		for (int i=oldVersion; i<newVersion; i++) {
			if(i==sqlVersion){//从该版本升级时建表
				try {  
					createTable(db);
				} catch (SQLException e) {  
					e.printStackTrace();
					return;
				}
			}
		}
	}
	

}
