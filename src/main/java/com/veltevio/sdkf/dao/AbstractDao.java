/*
 * Gives a subclass insert, lookup by id, full listing, update and delete on one table, once it
 * supplies the table name, the id column and the mapping between its entity and a row. Every read
 * goes through the private query, which maps each row with fromCursor. Every write sends
 * toContentValues to the helper's writable database and matches rows on idColumn.
 */
package com.veltevio.sdkf.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic CRUD on one table of a SQLiteOpenHelper's database, mapped through the subclass's hooks.
 * The helper may be null for an instance that is only used as a table definition.
 */
public abstract class AbstractDao<T, ID> {

    private final SQLiteOpenHelper helper;
    /**
     * Must be set through setIdColumn before findById, update or delete, since each builds its
     * WHERE clause as idColumn + " = ?".
     */
    private String idColumn;
    protected String tableName;

    protected AbstractDao(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    protected void setIdColumn(String idColumn) {
        this.idColumn = idColumn;
    }

    public abstract T fromCursor(Cursor cursor, String[] projection);

    public abstract ContentValues toContentValues(T t);

    public abstract ID extractId(T t);

    public abstract T assignId(T t, ID newId);

    public abstract Class<?> getIdType();

    @SuppressWarnings("unchecked")
    public T insert(T t) {
        long rowId = helper.getWritableDatabase().insert(tableName, null, toContentValues(t));
        Class<?> idType = getIdType();
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure, which becomes a null id.
        // Only a long or Long id type takes the rowid; any other id type comes back unchanged.
        if (idType == long.class || idType == Long.class) {
            return assignId(t, rowId == -1 ? null : (ID) Long.valueOf(rowId));
        }
        return t;
    }

    public T findById(ID id) {
        // The id is bound as text through String.valueOf, so id 5 is sent as "5". Only the first
        // matching row is returned, and null when none matches.
        List<T> found = query(idColumn + " = ?", new String[] {String.valueOf(id)});
        return found.isEmpty() ? null : found.get(0);
    }

    public List<T> findAll() {
        return query(null, null);
    }

    public int update(T t) {
        return helper.getWritableDatabase().update(tableName, toContentValues(t),
                idColumn + " = ?", new String[] {String.valueOf(extractId(t))});
    }

    public int delete(T t) {
        return helper.getWritableDatabase().delete(tableName,
                idColumn + " = ?", new String[] {String.valueOf(extractId(t))});
    }

    private List<T> query(String selection, String[] selectionArgs) {
        List<T> result = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        // A null column list selects every column, hence the null projection passed to fromCursor;
        // try-with-resources closes the cursor even if fromCursor throws.
        try (Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor, null));
            }
        }
        return result;
    }
}
