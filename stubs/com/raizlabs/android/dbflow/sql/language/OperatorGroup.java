package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.OperatorGroup (DBFlow, not served).
 * Conditions joined in the order given, each by the AND or OR it was added with (the first one's
 * is not written). Used as a condition itself, the group is written in parentheses.
 */
public class OperatorGroup implements SQLOperator {

    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<String> separators = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public static OperatorGroup clause(SQLOperator... conditions) {
        OperatorGroup group = new OperatorGroup();
        for (SQLOperator condition : conditions) {
            group.and(condition);
        }
        return group;
    }

    public OperatorGroup and(SQLOperator condition) {
        conditions.add(condition);
        separators.add(" AND ");
        return this;
    }

    public OperatorGroup or(SQLOperator condition) {
        conditions.add(condition);
        separators.add(" OR ");
        return this;
    }

    boolean isEmpty() {
        return conditions.isEmpty();
    }

    /**
     * Writes the conditions without parentheses around them; an empty group inside is left out.
     */
    void appendConditions(StringBuilder query, List<Object> args) {
        boolean first = true;
        for (int i = 0; i < conditions.size(); i++) {
            SQLOperator condition = conditions.get(i);
            if (condition instanceof OperatorGroup && ((OperatorGroup) condition).isEmpty()) continue;
            if (!first) {
                query.append(separators.get(i));
            }
            condition.appendConditionToQuery(query, args);
            first = false;
        }
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append('(');
        appendConditions(query, args);
        query.append(')');
    }
}
