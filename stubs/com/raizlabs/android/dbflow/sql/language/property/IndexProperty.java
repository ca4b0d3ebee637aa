package com.raizlabs.android.dbflow.sql.language.property;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.property.IndexProperty (DBFlow, not
 * served). Names an index over columns of a table. The app declares its indexes this way but
 * never asks for one to be created, so the tables get none.
 */
public class IndexProperty<T> {

    /**
     * All arguments are dropped here; DBFlow's IndexProperty keeps them and can create the index.
     */
    public IndexProperty(String indexName, boolean unique, Class<T> table, IProperty... properties) {
    }
}
