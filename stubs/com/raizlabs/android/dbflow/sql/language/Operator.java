package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.Collection;
import java.util.List;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Operator (DBFlow, not served; not named
 * by the app): a column compared with a value, bound as a parameter, or with another column.
 */
public class Operator<T> implements SQLOperator {

    private final IProperty column;
    private final String operation;
    private final Object value;
    private final boolean valueIsColumn;

    public Operator(IProperty column, String operation, Object value, boolean valueIsColumn) {
        this.column = column;
        this.operation = operation;
        this.value = value;
        this.valueIsColumn = valueIsColumn;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column.getQuery()).append(operation);
        if (valueIsColumn) {
            query.append(((IProperty) value).getQuery());
        } else {
            // The value is bound as a parameter exactly as given, whereas DBFlow's Operator writes
            // it into the SQL text as an escaped literal.
            query.append('?');
            args.add(value);
        }
    }

    /**
     * The column is one of the given values.
     */
    public static class In<T> extends Operator<T> {

        private final IProperty column;
        private final Collection<T> values;

        public In(IProperty column, Collection<T> values) {
            super(column, " IN ", null, false);
            this.column = column;
            this.values = values;
        }

        @Override
        public void appendConditionToQuery(StringBuilder query, List<Object> args) {
            query.append(column.getQuery()).append(" IN (");
            boolean first = true;
            for (T value : values) {
                // These values are bound as parameters too, where DBFlow writes them into the list
                // as literals.
                query.append(first ? "?" : ",?");
                args.add(value);
                first = false;
            }
            query.append(')');
        }
    }
}
