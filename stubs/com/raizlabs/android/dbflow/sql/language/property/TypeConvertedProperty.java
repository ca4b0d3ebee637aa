package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.converter.TypeConverter;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty (DBFlow,
 * not served). A column whose model values (V) are stored converted, as T. The app compares it
 * through invertProperty, with values already in their stored form.
 */
public class TypeConvertedProperty<T, V> extends Property<V> {

    /**
     * Finds the converter for the column's model class.
     */
    public interface TypeConverterGetter {
        TypeConverter getTypeConverter(Class<?> modelClass);
    }

    private final Class<?> table;
    private final String columnName;

    /**
     * Ignores convertToDB and getter; DBFlow converts compared values with them.
     */
    public TypeConvertedProperty(Class<?> table, String columnName, boolean convertToDB,
                                 TypeConverterGetter getter) {
        super(table, columnName);
        this.table = table;
        this.columnName = columnName;
    }

    /**
     * The same column taking values of its stored type.
     */
    public Property<T> invertProperty() {
        return new Property<>(table, columnName);
    }
}
