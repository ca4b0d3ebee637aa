package com.raizlabs.android.dbflow.sql.language;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Delete (DBFlow, not served).
 */
public class Delete {

    public <T> From<T> from(Class<T> table) {
        return new From<>(null, table);
    }

    /**
     * Deletes at once the table's rows that meet all the conditions, or every row when none are
     * given.
     */
    public static void table(Class<?> table, SQLOperator... conditions) {
        new Delete().from(table).where(conditions).execute();
    }
}
