/*
 * Opens the SDK's SQLite database file at schema version 1 for the DAOs built on this helper,
 * taking its whole schema from the TABLES array.
 */
package com.veltevio.sdkf.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltevio.sdkf.table.DbTable;

/**
 * The SDK's own database. It creates each of its tables, and drops and creates them again on upgrade.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "veltevio_sdkf.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * A SessionDao built without arguments acts here only as a DbTable; a new table has to be
     * listed here to be created or upgraded.
     */
    private static final DbTable[] TABLES = {new SessionDao()};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (DbTable table : TABLES) {
            table.createTable(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbTable table : TABLES) {
            table.dropTable(db, oldVersion, newVersion);
            table.createTable(db);
        }
    }
}
