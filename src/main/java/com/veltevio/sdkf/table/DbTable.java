package com.veltevio.sdkf.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the SDK's database: DatabaseHelper creates it, and drops and creates it again on upgrade.
 */
public interface DbTable {

    String getTableName();

    String getCreateTableSql();

    void createTable(SQLiteDatabase db);

    /**
     * Gets both versions, so an implementation can choose what to drop for each upgrade.
     */
    void dropTable(SQLiteDatabase db, int oldVer, int newVer);
}
