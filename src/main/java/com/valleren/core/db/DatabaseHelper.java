/*
 * Base for SQLite helpers that share one database: every constructed helper registers itself in a
 * static list, and when the platform creates or upgrades the database through any one of them,
 * each registered helper creates or upgrades its own tables on that same connection.
 */
package com.valleren.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 基础类
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

	protected static int dbVersion = 18;

    public static void register(DatabaseHelper... handlers) {
        helpers.addAll(Arrays.asList(handlers));
    }

    protected String getDbName() {
        return "TIXA_DB_CALENDAR";
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        register(this);
    }
    private static ArrayList<DatabaseHelper> helpers = new ArrayList<DatabaseHelper>();

    protected abstract void onUpgradeTables(SQLiteDatabase db, int oldVersion,
                                            int newVersion);

    protected abstract void onCreateTables(SQLiteDatabase db);

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only helpers already constructed are in the list here, so every helper must exist before
        // the database is first created or its onCreateTables never runs.
        if (helpers != null)
            for (int i = 0; i < helpers.size(); i++)
                helpers.get(i).onCreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (helpers != null) {
            for (int i = 0; i < helpers.size(); i++)
                helpers.get(i).onUpgradeTables(
                        db, oldVersion, newVersion);
        }
    }

}
