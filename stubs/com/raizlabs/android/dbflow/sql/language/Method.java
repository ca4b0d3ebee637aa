package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.Method (DBFlow, not served).
 * An SQL function over properties, usable where a property is.
 */
public class Method extends Property<Object> {

    private Method(String query) {
        super(null, null, query);
    }

    /**
     * COUNT of the given properties, or COUNT(*) when none are given.
     */
    public static Method count(IProperty... properties) {
        StringBuilder query = new StringBuilder("COUNT(");
        if (properties.length == 0) {
            query.append('*');
        }
        for (int i = 0; i < properties.length; i++) {
            if (i > 0) query.append(',');
            query.append(properties[i].getQuery());
        }
        return new Method(query.append(')').toString());
    }

    /**
     * The same function, its result column named alias.
     */
    public Property as(String alias) {
        return new Method(getQuery() + " AS " + QueryBuilder.quoteIfNeeded(alias));
    }
}
