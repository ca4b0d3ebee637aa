package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Set (DBFlow, not served; not named by
 * the app): UPDATE of the table of T, each given column = value written in its SET list.
 */
public class Set<T> extends BaseQueriable<T> {

    private final SQLOperator[] assignments;

    Set(Class<T> table, SQLOperator... assignments) {
        super(table);
        this.assignments = assignments;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        query.append("UPDATE ").append(FlowManager.getTableName(getTable())).append(" SET ");
        for (int i = 0; i < assignments.length; i++) {
            if (i > 0) query.append(',');
            assignments[i].appendConditionToQuery(query, args);
        }
    }

    @Override
    boolean isSelect() {
        return false;
    }
}
