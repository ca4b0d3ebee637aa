package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stands in for com.raizlabs.android.dbflow.config.FlowManager (DBFlow, not served).
 * Keeps the context and the DatabaseHolder given to init, and finds databases and adapters in it
 * by database class or by model class. Databases open on first use, with that context.
 */
public final class FlowManager {

    private static Context context;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /**
     * Called once by the application. A later call (a new application, as under tests) closes the
     * databases opened through the previous holder and starts over with the new one.
     */
    public static synchronized void init(Context context, DatabaseHolder holder) {
        if (FlowManager.holder != null) {
            for (DatabaseDefinition definition : FlowManager.holder.getDatabaseDefinitions()) {
                definition.close();
            }
        }
        FlowManager.context = context;
        FlowManager.holder = holder;
    }

    static synchronized Context getContext() {
        if (context == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return context;
    }

    private static synchronized DatabaseHolder getHolder() {
        if (holder == null) {
            throw new IllegalStateException("FlowManager.init has not been called");
        }
        return holder;
    }

    public static DatabaseDefinition getDatabase(Class<?> databaseClass) {
        DatabaseDefinition definition = getHolder().getDatabase(databaseClass);
        if (definition == null) {
            // DBFlow throws its InvalidDBConfiguration here; this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("No database registered for " + databaseClass.getName());
        }
        return definition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition definition = getHolder().getDatabaseForTable(table);
        if (definition == null) {
            throw new IllegalArgumentException("No database holds the table of " + table.getName());
        }
        return definition;
    }

    /**
     * The ModelAdapter of a table class, or the QueryModelAdapter of a query class.
     */
    public static Object getInstanceAdapter(Class<?> modelClass) {
        DatabaseDefinition definition = getDatabaseForTable(modelClass);
        ModelAdapter<?> modelAdapter = definition.getModelAdapterForTable(modelClass);
        if (modelAdapter != null) {
            return modelAdapter;
        }
        QueryModelAdapter<?> queryModelAdapter = definition.getQueryModelAdapterForQueryClass(modelClass);
        if (queryModelAdapter != null) {
            return queryModelAdapter;
        }
        throw new IllegalArgumentException("No adapter registered for " + modelClass.getName());
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> modelAdapter = getDatabaseForTable(modelClass).getModelAdapterForTable(modelClass);
        if (modelAdapter == null) {
            throw new IllegalArgumentException("No ModelAdapter registered for " + modelClass.getName());
        }
        return modelAdapter;
    }

    /**
     * The table's name as its adapter gives it, quoted.
     */
    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static DatabaseWrapper getWritableDatabase(Class<?> databaseClass) {
        return getDatabase(databaseClass).getWritableDatabase();
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
