package com.raizlabs.android.dbflow.converter;

import java.util.UUID;

/**
 * Stands in for com.raizlabs.android.dbflow.converter.UUIDConverter (DBFlow, not served).
 * Stores a UUID as its text form; null stays null.
 */
public class UUIDConverter extends TypeConverter<String, UUID> {

    @Override
    public String getDBValue(UUID model) {
        return model != null ? model.toString() : null;
    }

    @Override
    public UUID getModelValue(String data) {
        return data != null ? UUID.fromString(data) : null;
    }
}
