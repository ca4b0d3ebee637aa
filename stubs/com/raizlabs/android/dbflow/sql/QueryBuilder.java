package com.raizlabs.android.dbflow.sql;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.QueryBuilder (DBFlow, not served).
 */
public class QueryBuilder {

    /**
     * The name in backticks, unless it is in them already.
     */
    public static String quoteIfNeeded(String name) {
        if (name == null || (name.length() > 1 && name.startsWith("`") && name.endsWith("`"))) {
            return name;
        }
        return "`" + name + "`";
    }
}
