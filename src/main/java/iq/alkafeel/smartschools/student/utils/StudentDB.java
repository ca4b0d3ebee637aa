/*
 * Stores and reads per-student records on top of DataBase: absences and vacations go through raw
 * SQLiteDatabase calls keyed by the names in Tables, and the other model types go through DBFlow
 * queries. Each insert first checks isExist and skips the write when the id is already present.
 * Each getter runs a query filtered by id or spy_id, maps cursor rows into model objects and
 * closes the cursor. deletePerson clears a person's topics and spy-linked rows inside one
 * asynchronous DBFlow transaction. The nested Migration classes alter the Mark, MonthlyTableItem
 * and notification tables when DBFlow upgrades the schema.
 */
package iq.alkafeel.smartschools.student.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.util.Log;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.SQLiteType;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.migration.AlterTableMigration;
import com.raizlabs.android.dbflow.sql.migration.BaseMigration;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.model.Absence;
import iq.alkafeel.smartschools.student.model.Absence_Table;
import iq.alkafeel.smartschools.student.model.Behavior;
import iq.alkafeel.smartschools.student.model.Behavior_Table;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Contact_Table;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.Course_Table;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Message_Table;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.Notification_Table;
import iq.alkafeel.smartschools.student.model.Rating;
import iq.alkafeel.smartschools.student.model.Rating_Table;
import iq.alkafeel.smartschools.student.model.TimeTableItem;
import iq.alkafeel.smartschools.student.model.TimeTableItem_Table;
import iq.alkafeel.smartschools.student.model.Topic;
import iq.alkafeel.smartschools.student.model.Topic_Table;
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.student.model.Vacation_Table;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class StudentDB extends DataBase {


    public StudentDB(Context context) {
        super(context);
    }

    /**
     * Holds the table names used by createTables, the inserts and the queries, so a rename here
     * changes all of them together.
     */
    private static class Tables {
        static final String ABSENCES = "absences";
        static final String VACATIONS = "vacations";
    }

    /**
     * Calls the parent first so its tables are set up, then describes the absences and vacations
     * layouts with the same six columns, where id is the only column given the extra true flag.
     */
    @Override
    protected void createTables(SQLiteDatabase db) {

        super.createTables(db);
        TableBuilder ABSENCES = new TableBuilder(Tables.ABSENCES,
                new Column("id", "INTEGER", true),
                new Column("detail", "INTEGER"),
                new Column("from_date", "INTEGER"),
                new Column("to_date", "INTEGER"),
                new Column("spy_id", "INTEGER"),
                new Column("date", "INTEGER"));

        TableBuilder VACATIONS = new TableBuilder(Tables.VACATIONS,
                new Column("id", "INTEGER", true),
                new Column("detail", "INTEGER"),
                new Column("from_date", "INTEGER"),
                new Column("to_date", "INTEGER"),
                new Column("spy_id", "INTEGER"),
                new Column("date", "INTEGER"));

    }


    /**
     * Returns the row id of the write. When isExist already finds the id, the existing row is left
     * untouched and item.getId() is returned. Otherwise the result of SQLiteDatabase.insert is
     * returned, which is -1 if the insert fails. Example: inserting id 7 twice returns 7 the
     * second time and does not change detail or the dates.
     */
    public long insertAbsence(Absence item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("detail", item.getDetail());
        values.put("from_date", item.getFromDate());
        values.put("to_date", item.getToDate());
        values.put("spy_id", item.getSpyId());
        values.put("date", item.getDate());
        return isExist(Tables.ABSENCES, item.getId()) ? item.getId() : db.insert(Tables.ABSENCES, null, values);
    }

    /**
     * Returns the first row whose id matches, or null when the cursor is null or empty; the cursor
     * is closed on both paths.
     */
    public Absence getAbsence(int absenceId) {

        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.query(Tables.ABSENCES, null, "id = " + absenceId
                , null, null, null, null);
        Absence item = null;
        if (c != null && c.getCount() > 0) {

            if (c.moveToNext()) {
                item = new Absence(
                        c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("detail")),
                        c.getLong(c.getColumnIndex("from_date")),
                        c.getLong(c.getColumnIndex("to_date")),
                        c.getInt(c.getColumnIndex("spy_id")),
                        c.getLong(c.getColumnIndex("date"))
                );
            }
        }
        if (c != null) c.close();
        return item;
    }

    /**
     * Collects every absence with the given spy_id in cursor order; an unknown spy gives an empty
     * list rather than null.
     */
    public List<Absence> getAbsencesOfSPY(int spyId) {

        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.query(Tables.ABSENCES, null, "spy_id = " + spyId
                , null, null, null, null);

        List<Absence> list = new ArrayList<>();
        if (c != null && c.getCount() > 0) {

            while (c.moveToNext()) {
                Absence item = new Absence(
                        c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("detail")),
                        c.getLong(c.getColumnIndex("from_date")),
                        c.getLong(c.getColumnIndex("to_date")),
                        c.getInt(c.getColumnIndex("spy_id")),
                        c.getLong(c.getColumnIndex("date"))
                );
                list.add(item);
            }
        }
        if (c != null) c.close();
        return list;
    }


    /**
     * Writes a Vacation to the vacations table. It follows the same rule as insertAbsence: an
     * existing id is returned without overwriting the row.
     */
    public long insertVacation(Vacation item) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", item.getId());
        values.put("detail", item.getDetail());
        values.put("from_date", item.getFromDate());
        values.put("to_date", item.getToDate());
        values.put("spy_id", item.getSpyId());
        values.put("date", item.getDate());
        return isExist(Tables.VACATIONS, item.getId()) ? item.getId() : db.insert(Tables.VACATIONS, null, values);
    }

    /**
     * Mirrors getAbsence for the vacations table: it returns null when nothing matches, otherwise
     * the first matching row.
     */
    public Vacation getVacation(int vacationId) {

        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.query(Tables.VACATIONS, null, "id = " + vacationId
                , null, null, null, null);
        Vacation item = null;
        if (c != null && c.getCount() > 0) {

            if (c.moveToNext()) {
                item = new Vacation(
                        c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("detail")),
                        c.getLong(c.getColumnIndex("from_date")),
                        c.getLong(c.getColumnIndex("to_date")),
                        c.getInt(c.getColumnIndex("spy_id")),
                        c.getLong(c.getColumnIndex("date"))
                );
            }
        }
        if (c != null) c.close();
        return item;
    }

    /**
     * Same as getAbsencesOfSPY but over vacations; it returns an empty list when no row has this
     * spy_id.
     */
    public List<Vacation> getVacationOfSPY(int spyId) {

        SQLiteDatabase db = getWritableDatabase();

        Cursor c = db.query(Tables.VACATIONS, null, "spy_id = " + spyId
                , null, null, null, null);

        List<Vacation> list = new ArrayList<>();
        if (c != null && c.getCount() > 0) {

            while (c.moveToNext()) {
                Vacation item = new Vacation(
                        c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("detail")),
                        c.getLong(c.getColumnIndex("from_date")),
                        c.getLong(c.getColumnIndex("to_date")),
                        c.getInt(c.getColumnIndex("spy_id")),
                        c.getLong(c.getColumnIndex("date"))
                );
                list.add(item);
            }
        }
        if (c != null) c.close();
        return list;
    }

    /**
     * True only when the shared DataBase has at least one spy and a Topic row with this id exists.
     * Because && short-circuits, the topic query is skipped entirely when there are no spies.
     */
    public static boolean useTopic(Context context, int id_to_topic) {
        return getInstance(context).getSpies().size()>0
                &&
                SQLite.select()
                        .from(Topic.class)
                        .where(Topic_Table.id.eq(id_to_topic))
                        .querySingle() != null;
    }


    /**
     * Runs asynchronously, so it returns before any row is deleted. Inside the transaction, the
     * person's topics are unsubscribed and then deleted by personId. For each spy of the person,
     * the rows of eleven model tables are then deleted by spyId, so an empty spy list removes only
     * topics.
     */
    public static void deletePerson(final Context context, final int personId){
        // spies are looked up before the async transaction starts
        final List<Spy> list = DataBase.getInstance(context).getSpies(personId);
        FlowManager.getDatabase(StudentDB.class)
                .beginTransactionAsync(((databaseWrapper) -> {
                    // Kept ahead of the delete below, so the person's Topic rows still exist while
                    // it runs.
                    Topic.unSubscribeFromMyTopics(context,personId);
                    SQLite.delete().from(Topic.class).where(Topic_Table.personId.eq(personId)).execute();

                    for (Spy spy : list) {

                        SQLite.delete().from(Absence.class).where(Absence_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Behavior.class).where(Behavior_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Contact.class).where(Contact_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Course.class).where(Course_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Mark.class).where(Mark_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Message.class).where(Message_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(MonthlyTableItem.class).where(MonthlyTableItem_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Notification.class).where(Notification_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Rating.class).where(Rating_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(TimeTableItem.class).where(TimeTableItem_Table.spyId.eq(spy.getId())).execute();

                        SQLite.delete().from(Vacation.class).where(Vacation_Table.spyId.eq(spy.getId())).execute();

                    }

                }))
                .build().execute();
        
    }

    /**
     * Adds a TEXT column named mark2 to the Mark table. The column is registered in onPreMigrate
     * so it is part of the ALTER statements DBFlow runs for this migration.
     */
    static public class Migration2 extends AlterTableMigration<Mark> {

        public Migration2(Class<Mark> table) {
            super(table);
        }

        @Override
        public void onPreMigrate() {
            super.onPreMigrate();
            addColumn(SQLiteType.TEXT, "mark2");
        }
    }

    /**
     * Copies the mark value into mark2 for every Mark row, filling the column that Migration2
     * adds. A failure is logged through Tools.logCrash and swallowed, so the upgrade continues.
     */
    static public class Migration3 extends BaseMigration {

        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            try {
                database.execSQL("update Mark set `mark2`=`mark` ");
            }catch (Exception e){
                Tools.logCrash(e);
            }
        }
    }

    /**
     * Drops the MonthlyTableItem table and recreates it from the model adapter's current creation
     * query. Any stored rows are discarded, and the table then matches the model's columns. Errors
     * are logged and swallowed.
     */
    static public class Migration4 extends BaseMigration {

        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            try {
                ModelAdapter modelAdapter = FlowManager.getModelAdapter(MonthlyTableItem.class);
                Log.e("creating",modelAdapter.getCreationQuery());
                database.execSQL("drop table "+modelAdapter.getTableName());
                database.execSQL(modelAdapter.getCreationQuery());
            }catch (Exception e){
                Tools.logCrash(e);
            }
        }
    }

    /**
     * Adds an integer trimmed3 column to the notification table, and existing rows receive the
     * default 0. A failure, such as the column already existing, is logged and ignored.
     */
    static public class Migration8 extends BaseMigration {

        @Override
        public void migrate(@NonNull DatabaseWrapper database) {
            try {
                database.execSQL("alter table notification add column trimmed3 integer default 0");
            }catch (Exception e){
                Tools.logCrash(e);
            }
        }
    }

}
