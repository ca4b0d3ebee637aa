package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for com.raizlabs.android.dbflow.config.DatabaseHolder (DBFlow, not served).
 * Base of the app's generated holder: it knows every database definition, by database class and
 * by the class of each table or query model it holds, and the type converters by model type.
 */
public abstract class DatabaseHolder {

    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();

    private final Map<Class<?>, DatabaseDefinition> databaseDefinitionMap = new HashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseClassLookupMap = new HashMap<>();
    private final List<DatabaseDefinition> databaseDefinitions = new ArrayList<>();

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    protected void addDatabaseDefinition(DatabaseDefinition definition) {
        databaseDefinitionMap.put(definition.getAssociatedDatabaseClassFile(), definition);
        databaseDefinitions.add(definition);
    }

    void putDatabaseForTable(Class<?> table, DatabaseDefinition definition) {
        databaseClassLookupMap.put(table, definition);
    }

    DatabaseDefinition getDatabase(Class<?> databaseClass) {
        return databaseDefinitionMap.get(databaseClass);
    }

    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseClassLookupMap.get(table);
    }

    Collection<DatabaseDefinition> getDatabaseDefinitions() {
        return databaseDefinitions;
    }
}
