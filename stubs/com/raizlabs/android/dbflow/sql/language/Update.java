package com.raizlabs.android.dbflow.sql.language;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Update (DBFlow, not served; not named
 * by the app): an UPDATE of the table of T.
 */
public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    /**
     * The columns to change, each as column.eq(value).
     */
    public Set<T> set(SQLOperator... assignments) {
        return new Set<>(table, assignments);
    }
}
