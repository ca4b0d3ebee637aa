package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.list.FlowQueryList;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Where (DBFlow, not served; not named by
 * the app): a SELECT, UPDATE or DELETE with its WHERE conditions, GROUP BY, ORDER BY and LIMIT,
 * written in that order whatever order they were given in.
 */
public class Where<T> extends BaseQueriable<T> {

    private final BaseQueriable<T> whereBase;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<IProperty> groupByList = new ArrayList<>();
    private final List<String> orderByList = new ArrayList<>();
    private int limit = -1;

    Where(BaseQueriable<T> whereBase, SQLOperator... conditions) {
        super(whereBase.getTable());
        this.whereBase = whereBase;
        for (SQLOperator condition : conditions) {
            this.conditions.and(condition);
        }
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> or(SQLOperator condition) {
        conditions.or(condition);
        return this;
    }

    public Where<T> groupBy(IProperty... properties) {
        for (IProperty property : properties) {
            groupByList.add(property);
        }
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderByList.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    /**
     * Runs an UPDATE or DELETE; the number of rows changed.
     */
    @Override
    public long executeUpdateDelete(DatabaseWrapper wrapper) {
        return super.executeUpdateDelete(wrapper);
    }

    /**
     * The rows as a list read from the open result cursor; close it when done.
     */
    public FlowQueryList<T> flowQueryList() {
        return new FlowQueryList<>(getRetrievalAdapter(getTable()), query());
    }

    @Override
    void appendQuery(StringBuilder query, List<Object> args) {
        whereBase.appendQuery(query, args);
        if (!conditions.isEmpty()) {
            query.append(" WHERE ");
            conditions.appendConditions(query, args);
        }
        for (int i = 0; i < groupByList.size(); i++) {
            query.append(i == 0 ? " GROUP BY " : ",").append(groupByList.get(i).getQuery());
        }
        for (int i = 0; i < orderByList.size(); i++) {
            query.append(i == 0 ? " ORDER BY " : ",").append(orderByList.get(i));
        }
        if (limit >= 0) {
            query.append(" LIMIT ").append(limit);
        }
    }

    @Override
    boolean isSelect() {
        return whereBase.isSelect();
    }

    @Override
    boolean hasLimit() {
        return limit >= 0;
    }
}
