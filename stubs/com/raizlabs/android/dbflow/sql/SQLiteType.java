package com.raizlabs.android.dbflow.sql;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.SQLiteType (DBFlow, not served): the SQLite
 * column type, written in SQL as its name.
 */
public enum SQLiteType {
    /**
     * DBFlow's enum also has INTEGER, REAL and BLOB; this stub has only TEXT.
     */
    TEXT
}
