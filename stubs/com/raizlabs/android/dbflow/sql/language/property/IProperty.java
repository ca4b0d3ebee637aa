package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.property.IProperty (DBFlow, not
 * served): something a query can name, a column or an expression.
 */
public interface IProperty {

    /**
     * How the property is written in SQL.
     */
    String getQuery();
}
