/*
 * Builds DBFlow's definition of StudentDB when GeneratedDatabaseHolder creates it. The constructor
 * registers the migrations and adapters on this definition and, through the holder it receives,
 * with DBFlow. The three overrides give DBFlow the owning class, the name and the version, and the
 * version decides which migrations run when an older database file is opened.
 */
package iq.alkafeel.smartschools.student.utils;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

import iq.alkafeel.smartschools.student.fragments.MessagesContact_QueryTable;
import iq.alkafeel.smartschools.student.fragments.TableMonth_QueryTable;
import iq.alkafeel.smartschools.student.model.Absence_Table;
import iq.alkafeel.smartschools.student.model.Behavior_Table;
import iq.alkafeel.smartschools.student.model.Contact_Table;
import iq.alkafeel.smartschools.student.model.Course_Table;
import iq.alkafeel.smartschools.student.model.JobTag_Table;
import iq.alkafeel.smartschools.student.model.LibraryCat_LibraryDocument_Table;
import iq.alkafeel.smartschools.student.model.LibraryCat_Table;
import iq.alkafeel.smartschools.student.model.LibraryDocument_Table;
import iq.alkafeel.smartschools.student.model.LibraryFile_Table;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.MarkType_Table;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.model.Message_Table;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;
import iq.alkafeel.smartschools.student.model.NotificationImage_Table;
import iq.alkafeel.smartschools.student.model.Notification_Table;
import iq.alkafeel.smartschools.student.model.Rating_Table;
import iq.alkafeel.smartschools.student.model.SchoolCalendarItem_Table;
import iq.alkafeel.smartschools.student.model.TimeTableItem_Table;
import iq.alkafeel.smartschools.student.model.Topic_Table;
import iq.alkafeel.smartschools.student.model.Vacation_Table;

/**
 * Definition of the StudentDB database, as DBFlow's annotation processor would have generated
 * it: the file StudentDB.db at version 8, its tables, its two query classes and the migrations
 * StudentDB declares, each at the version its name gives.
 */
public final class StudentDB_Database extends DatabaseDefinition {

    /**
     * Migrations are registered before the adapters. Both go onto this definition and are used
     * only once DBFlow opens or upgrades the database.
     */
    public StudentDB_Database(DatabaseHolder holder) {
        // Of the four migrations, only this one is built with a model class. It receives Mark, so
        // it works on the table that Mark_Table adapts.
        addMigration(2, new StudentDB.Migration2(Mark.class));
        addMigration(3, new StudentDB.Migration3());
        addMigration(4, new StudentDB.Migration4());
        // No migrations are registered for versions 5 to 7, so an upgrade across them runs only
        // the migration registered at 8.
        addMigration(8, new StudentDB.Migration8());
        addModelAdapter(new Absence_Table(this), holder);
        addModelAdapter(new Behavior_Table(this), holder);
        addModelAdapter(new Contact_Table(this), holder);
        addModelAdapter(new Course_Table(this), holder);
        addModelAdapter(new JobTag_Table(this), holder);
        addModelAdapter(new LibraryCat_LibraryDocument_Table(this), holder);
        addModelAdapter(new LibraryCat_Table(this), holder);
        addModelAdapter(new LibraryDocument_Table(this), holder);
        addModelAdapter(new LibraryFile_Table(this), holder);
        addModelAdapter(new MarkType_Table(this), holder);
        addModelAdapter(new Mark_Table(this), holder);
        addModelAdapter(new Message_Table(this), holder);
        addModelAdapter(new MonthlyTableItem_Table(this), holder);
        addModelAdapter(new NotificationImage_Table(this), holder);
        addModelAdapter(new Notification_Table(this), holder);
        addModelAdapter(new Rating_Table(this), holder);
        addModelAdapter(new SchoolCalendarItem_Table(this), holder);
        // This is the only adapter that also receives the holder. GeneratedDatabaseHolder puts the
        // UUID converter into the holder before it constructs this definition, so the converter is
        // already present when this adapter is created.
        addModelAdapter(new TimeTableItem_Table(holder, this), holder);
        addModelAdapter(new Topic_Table(this), holder);
        addModelAdapter(new Vacation_Table(this), holder);
        // Query model adapters map the rows of a query onto these classes and have no tables of
        // their own, unlike the adapters added above.
        addQueryModelAdapter(new MessagesContact_QueryTable(this), holder);
        addQueryModelAdapter(new TableMonth_QueryTable(this), holder);
    }

    @Override
    public final Class<?> getAssociatedDatabaseClassFile() {
        // Links this definition to StudentDB, the class that declares the migrations used in the
        // constructor.
        return StudentDB.class;
    }

    @Override
    public final String getDatabaseName() {
        // The database is known to DBFlow by this name. The file on the device is named after it.
        return "StudentDB";
    }

    @Override
    public final int getDatabaseVersion() {
        // When the stored version is lower, DBFlow runs the migrations registered above it up to
        // this number, in order. A new migration therefore needs this raised to its version.
        return 8;
    }
}
