package iq.alkafeel.smartschools.student.utils;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.UUIDConverter;

import java.util.UUID;

/**
 * The holder FlowManager.init reads, as DBFlow's annotation processor would have generated it:
 * the UUID converter the TimeTableItem table stores its ids with, and the StudentDB database.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {

    public GeneratedDatabaseHolder() {
        // Put in before the database is built, because the TimeTableItem adapter is created with
        // this holder and looks the converter up there.
        typeConverters.put(UUID.class, new UUIDConverter());
        addDatabaseDefinition(new StudentDB_Database(this));
    }
}
