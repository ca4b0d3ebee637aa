package com.raizlabs.android.dbflow.structure.database;

/**
 * Stands in for com.raizlabs.android.dbflow.structure.database.DatabaseStatement (DBFlow, not
 * served). A compiled SQLite statement; indexes of the "?" to bind start at 1.
 */
public interface DatabaseStatement {

    void bindLong(int index, long value);

    void bindNull(int index);

    void bindStringOrNull(int index, String value);

    /**
     * The new row's id.
     */
    long executeInsert();

    /**
     * The number of rows changed.
     */
    long executeUpdateDelete();

    void close();
}
