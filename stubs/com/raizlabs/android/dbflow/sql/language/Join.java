package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Join (DBFlow, not served; not named by
 * the app): the table of TModel joined to a From over TFromModel.
 */
public class Join<TModel, TFromModel> {

    private final From<TFromModel> from;
    private final String type;
    private final Class<TModel> table;
    private final OperatorGroup onConditions = OperatorGroup.clause();

    Join(From<TFromModel> from, String type, Class<TModel> table) {
        this.from = from;
        this.type = type;
        this.table = table;
    }

    /**
     * The join's conditions, joined by AND; back to the From.
     */
    public From<TFromModel> on(SQLOperator... conditions) {
        for (SQLOperator condition : conditions) {
            onConditions.and(condition);
        }
        return from;
    }

    void appendJoin(StringBuilder query, List<Object> args) {
        query.append(' ').append(type).append(' ').append(FlowManager.getTableName(table));
        if (!onConditions.isEmpty()) {
            query.append(" ON ");
            onConditions.appendConditions(query, args);
        }
    }
}
