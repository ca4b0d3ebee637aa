package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.From (DBFlow, not served; not named by
 * the app): a SELECT (or, without a Select, a DELETE) from the table of T, with its joins.
 */
public class From<T> extends BaseQueriable<T> {

    private final Select select;
    private final List<Join<?, T>> joins = new ArrayList<>();

    From(Select select, Class<T> table) {
        super(table);
        this.select = select;
    }

    public Where<T> where(SQLOperator... conditions) {
        return new Where<>(this, conditions);
    }

    public Where<T> groupBy(IProperty... properties) {
        return where().groupBy(properties);
    }

    public <J> Join<J, T> innerJoin(Class<J> table) {
        Join<J, T> join = new Join<>(this, "INNER JOIN", table);
        joins.add(join);
        return join;
    }

    public <J> Join<J, T> leftOuterJoin(Class<J> table) {
        Join<J, T> join = new Join<>(this, "LEFT OUTER JOIN", table);
        joins.add(join);
        return join;
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        if (select != null) {
            select.appendQuery(query);
        } else {
            query.append("DELETE");
        }
        query.append(" FROM ").append(FlowManager.getTableName(getTable()));
        for (Join<?, T> join : joins) {
            join.appendJoin(query, args);
        }
    }

    @Override
    boolean isSelect() {
        return select != null;
    }
}
