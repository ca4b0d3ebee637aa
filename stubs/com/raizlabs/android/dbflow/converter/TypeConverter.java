package com.raizlabs.android.dbflow.converter;

/**
 * Stands in for com.raizlabs.android.dbflow.converter.TypeConverter (DBFlow, not served).
 * Turns a model's field value into the value stored in its column, and back.
 */
public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
