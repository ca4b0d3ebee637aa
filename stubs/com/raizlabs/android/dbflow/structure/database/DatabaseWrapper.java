package com.raizlabs.android.dbflow.structure.database;

/**
 * Stands in for com.raizlabs.android.dbflow.structure.database.DatabaseWrapper (DBFlow, not
 * served). An open SQLite database; values given with a query are bound as parameters.
 */
public interface DatabaseWrapper {

    void execSQL(String query);

    /**
     * Runs a query with one value for each "?" in it.
     */
    FlowCursor rawQuery(String query, Object[] args);

    /**
     * Compiles a statement and binds one value for each "?" in it; more can be bound after.
     */
    DatabaseStatement compileStatement(String query, Object[] args);
}
