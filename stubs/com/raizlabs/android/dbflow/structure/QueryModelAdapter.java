package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;

/**
 * Stands in for com.raizlabs.android.dbflow.structure.QueryModelAdapter (DBFlow, not served).
 * Adapter of a class that holds a row of a query result and has no table of its own.
 */
public abstract class QueryModelAdapter<T> extends RetrievalAdapter<T> {

    public QueryModelAdapter(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }
}
