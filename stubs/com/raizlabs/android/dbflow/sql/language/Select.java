package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Select (DBFlow, not served; not named
 * by the app): the SELECT list, every column (*) when no property is given.
 */
public class Select {

    private final IProperty[] properties;
    private boolean distinct;

    Select(IProperty... properties) {
        this.properties = properties;
    }

    public Select distinct() {
        distinct = true;
        return this;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }

    void appendQuery(StringBuilder query) {
        query.append(distinct ? "SELECT DISTINCT " : "SELECT ");
        if (properties.length == 0) {
            query.append('*');
        }
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) query.append(',');
            query.append(properties[i].getQuery());
        }
    }
}
