/*
 * Maps Session objects to and from rows of the SQLite session table and supplies that table's
 * create and drop statements. A cursor row becomes a Session by fixed column position, and a
 * Session becomes ContentValues without its row id. The id hooks let the AbstractDao base read an
 * object's id and write back one assigned on insert.
 */
package com.veltevio.sdkf.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.veltevio.sdkf.table.DbTable;
import com.veltevio.sdkf.dao.AbstractDao;
import com.veltevio.sdkf.model.Session;

public class SessionDao extends AbstractDao<Session, Long> implements DbTable {

    public static final String TABLE_NAME       = "session";
    /**
     * Column order here must match the COLUMN_INDEX constants below, because rows are read by
     * position. Declaring _id as INTEGER PRIMARY KEY makes it the SQLite rowid, so SQLite fills it
     * on insert when no value is given.
     */
    private static final String CREATE_TABLE_SQL =  " CREATE TABLE `session` (" +
                                                    "`_id`\tINTEGER PRIMARY KEY\t\t\t" +
                                                    ",`session_id`\tTEXT\t\t\t" +
                                                    ",`json`\tTEXT\t\t\t" +
                                                    ",`type`\tINTEGER\t\t\t" +
                                                    ",`created_at`\tINTEGER\t\t\t" +
                                                    ");";

    private static final int COLUMN_INDEX_ID         = 0;
    private static final int COLUMN_INDEX_SESSION_ID = 1;
    private static final int COLUMN_INDEX_JSON       = 2;
    private static final int COLUMN_INDEX_TYPE       = 3;
    private static final int COLUMN_INDEX_CREATED_AT = 4;

    public static final String COLUMN_ID            = "_id";
    public static final String COLUMN_SESSION_ID    = "session_id";
    public static final String COLUMN_JSON          = "json";
    public static final String COLUMN_TYPE          = "type";
    public static final String COLUMN_CREATED_AT    = "created_at";

    {
        // Instance initializers run after super(helper) returns, so these two values are set only
        // once the base constructor has finished.
        setIdColumn(COLUMN_ID);
        tableName = TABLE_NAME;
    }

    public SessionDao(SQLiteOpenHelper helper) {
        super(helper);
    }

    public SessionDao() {
        this(null);
    }

    @Override
    public Session fromCursor(Cursor cursor, String[] projection) {
        // The projection argument is ignored and values are read from fixed positions 0 to 4. The
        // cursor must therefore hold all five columns in table order, as a SELECT * on this table
        // gives.
        Session t = new Session();

        t.setId(cursor.getLong(COLUMN_INDEX_ID));
        t.setSessionId(cursor.getString(COLUMN_INDEX_SESSION_ID));
        t.setJson(cursor.getString(COLUMN_INDEX_JSON));
        t.setType(cursor.getInt(COLUMN_INDEX_TYPE));
        t.setCreatedAt(cursor.getLong(COLUMN_INDEX_CREATED_AT));

        return t;
    }

    @Override
    public ContentValues toContentValues(Session t) {
        ContentValues v = new ContentValues();

        // _id is not put here, so an insert with these values lets SQLite assign the rowid itself.
        v.put(COLUMN_SESSION_ID, t.getSessionId());
        v.put(COLUMN_JSON, t.getJson());
        v.put(COLUMN_TYPE, t.getType());
        v.put(COLUMN_CREATED_AT, t.getCreatedAt());

        return v;
    }

    @Override
    public Long extractId(Session t) {
        return t.getId();
    }

    @Override
    public Session assignId(Session t, Long newId) {
        // A null id leaves the object's current id unchanged.
        if (newId != null) t.setId(newId);
        return t;
    }

    @Override
    public Class<?> getIdType() {
        // Reports the primitive long type for the id, although the generic key type is Long.
        return long.class;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getCreateTableSql() {
        return CREATE_TABLE_SQL;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        db.execSQL(getCreateTableSql());
    }

    @Override
    public void dropTable(SQLiteDatabase db, int oldVer, int newVer) {
        // Both version numbers are ignored: the table is dropped whole with all stored sessions,
        // and the statement does nothing if the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + getTableName());
    }
}
