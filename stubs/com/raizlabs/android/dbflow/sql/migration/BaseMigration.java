package com.raizlabs.android.dbflow.sql.migration;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stands in for com.raizlabs.android.dbflow.sql.migration.BaseMigration (DBFlow, not served).
 * A step that brings an older database file up to the version it is registered for: onPreMigrate
 * runs first, then migrate, on the database being upgraded.
 */
public abstract class BaseMigration {

    /**
     * DBFlow also calls an onPostMigrate after migrate; this stub has none.
     */
    public void onPreMigrate() {
    }

    public abstract void migrate(DatabaseWrapper database);
}
