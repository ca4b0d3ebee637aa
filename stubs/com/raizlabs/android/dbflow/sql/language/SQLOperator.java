package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.SQLOperator (DBFlow, not served; not
 * named by the app): a condition, or a column assignment in an UPDATE.
 */
public interface SQLOperator {

    /**
     * Writes the condition into the query, with "?" for each value, and adds those values to args
     * in the same order.
     */
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
