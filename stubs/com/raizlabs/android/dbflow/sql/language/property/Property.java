package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.property.Property (DBFlow, not served).
 * A column of a table, written as its quoted name. Comparing it with a value gives a condition
 * whose value is bound as a parameter; comparing it with another property names both columns.
 */
public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String columnName;
    private final String query;

    public Property(Class<?> table, String columnName) {
        this(table, QueryBuilder.quoteIfNeeded(columnName), QueryBuilder.quoteIfNeeded(columnName));
    }

    /**
     * A property of the same column written as the given SQL.
     */
    protected Property(Class<?> table, String columnName, String query) {
        this.table = table;
        this.columnName = columnName;
        this.query = query;
    }

    @Override
    public String getQuery() {
        return query;
    }

    /**
     * The column written with its table's name in front, for queries over joined tables.
     */
    public Property<T> withTable() {
        return new Property<>(table, columnName, FlowManager.getTableName(table) + "." + query);
    }

    /**
     * The column as the first of a SELECT DISTINCT list.
     */
    public Property<T> distinct() {
        return new Property<>(table, columnName, "DISTINCT " + query);
    }

    public Operator<T> eq(T value) {
        // The value is bound as a "?" parameter here; DBFlow writes it escaped into the SQL text.
        return new Operator<>(this, "=", value, false);
    }

    public Operator<T> eq(IProperty property) {
        return new Operator<>(this, "=", property, true);
    }

    public Operator<T> notEq(T value) {
        return new Operator<>(this, "!=", value, false);
    }

    public Operator<T> greaterThan(T value) {
        return new Operator<>(this, ">", value, false);
    }

    public Operator<T> greaterThanOrEq(T value) {
        return new Operator<>(this, ">=", value, false);
    }

    public Operator<T> lessThan(T value) {
        return new Operator<>(this, "<", value, false);
    }

    public Operator.In<T> in(Collection<T> values) {
        return new Operator.In<>(this, values);
    }
}
