/*
 * Keeps the app's local SQLite store in school.db. It holds people, their per-year tpy and spy
 * records, classes, menu items, articles with their images and categories, and wisdom texts.
 * Callers share one helper from getInstance, and each method opens the readable or writable
 * database itself, runs one or a few queries and maps cursor rows into model objects. Most writes
 * are upserts, where isExist or an ignored insert picks insert or update. createTables declares
 * the layout through the nested Column and TableBuilder helpers, and removeAllPersons and
 * onUpgrade reuse it after dropping tables. Spy and tpy readers call getPerson, and spy readers
 * also getStClass, once per row inside the outer cursor loop.
 */
package iq.alkafeel.smartschools.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.RestrictTo;
import android.util.SparseArray;

import iq.alkafeel.smartschools.model.Class;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Extends SQLiteOpenHelper, so the file is not opened in the constructor. It is opened, and
 * onCreate or onUpgrade runs, on the first getReadableDatabase or getWritableDatabase call that
 * any method below makes.
 */
@SuppressWarnings("WeakerAccess")
public class DataBase extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper, which compares it with the number stored in the
     * file and calls onUpgrade when this one is higher. onUpgrade has a special path only for the
     * step from 1 to 2. Raising this to 3 sends every older file, whether at 1 or 2, down the
     * drop-and-recreate branch, which empties the person-related tables.
     */
    public static final int VERSION = 2;
    /**
     * Name of the file the helper opens in the app's database folder. Changing it makes the app
     * start from a fresh, empty file, and nothing here removes the file under the old name.
     */
    public static final String DATABASE_NAME = "school.db";

    /**
     * Shared instance, created lazily and only inside the synchronized getInstance. The
     * constructor is public as well, so a helper built directly is a separate object with its own
     * database handle on the same file.
     */
    private static DataBase dataBase;
    /**
     * Context given at construction. getInstance always passes the application context, while a
     * direct constructor call stores whatever context it receives.
     */
    protected Context context;

    public DataBase(Context context) {
        // A null cursor factory selects the default cursor. The name and VERSION passed here are
        // what the helper later uses to decide between onCreate and onUpgrade.
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    /**
     * Synchronized, so two threads calling at once cannot each build a helper and overwrite the
     * field. Only the first caller's context is ever used; contexts passed on later calls are
     * ignored because the existing instance is returned.
     */
    public static synchronized DataBase getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (dataBase == null) {
            dataBase = new DataBase(context.getApplicationContext());
        }
        return dataBase;
    }

    /**
     * Runs only when the file has no schema yet. It delegates to createTables, the same routine
     * removeAllPersons and onUpgrade call after dropping tables, so the first-run layout and the
     * rebuilt layout stay identical.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Executed on first app launch
        //Executed on reinstall
        createTables(db);
    }

    /**
     * Also called after tables are dropped; every statement is a CREATE TABLE IF NOT EXISTS, so
     * the tables left in place (articles, their images and cats, wisdom) keep their rows.
     */
    protected void createTables(SQLiteDatabase db) {

        //persons
        new TableBuilder(Tables.PERSONS,
                new Column(Columns.ID, Column.TYPE_INT, true),
                new Column(Columns.FULL_NAME, Column.TYPE_TEXT), new Column(Columns.DATE_OF_BIRTH, Column.TYPE_LONG),
                new Column(Columns.ADDRESS, Column.TYPE_TEXT), new Column(Columns.PHONE, Column.TYPE_TEXT),
                new Column(Columns.CODE, Column.TYPE_TEXT), new Column(Columns.TYPE, Column.TYPE_INT),
                new Column(Columns.IMAGE, Column.TYPE_TEXT), new Column(Columns.GENDER, Column.TYPE_INT),
                new Column(Columns.CONGRATULATED, Column.TYPE_INT))
                .build(db);

        //menus
        new TableBuilder(Tables.MENUS,
                new Column(Columns.ID, Column.TYPE_INT, true),
                new Column(Columns.TITLE, Column.TYPE_TEXT), new Column(Columns.STATE, Column.TYPE_INT),
                new Column(Columns.MESSAGE, Column.TYPE_TEXT), new Column(Columns.PLACE, Column.TYPE_INT),
                new Column(Columns.FOR, Column.TYPE_INT), new Column(Columns.ORDER, Column.TYPE_INT))
                .build(db);

        //tpy
        new TableBuilder(Tables.TPY,
                new Column(Columns.ID, Column.TYPE_INT, true),
                new Column(Columns.PERSON_ID, Column.TYPE_INT), new Column(Columns.YEAR_ID, Column.TYPE_INT),
                new Column(Columns.IMAGE, Column.TYPE_TEXT), new Column(Columns.STATE, Column.TYPE_INT),
                new Column(Columns.APP_STATE, Column.TYPE_INT), new Column(Columns.MESSAGE, Column.TYPE_TEXT),
                new Column(Columns.YEAR, Column.TYPE_INT),
                new Column(Columns.M_DATE, Column.TYPE_TEXT, "0"))
                .build(db);

        //spy
        new TableBuilder(Tables.SPY,
                new Column(Columns.ID, Column.TYPE_INT, true),
                new Column(Columns.PERSON_ID, Column.TYPE_INT), new Column(Columns.YEAR_ID, Column.TYPE_INT),
                new Column(Columns.CLASS_ID, Column.TYPE_INT), new Column(Columns.IMAGE, Column.TYPE_TEXT),
                new Column(Columns.NOTES, Column.TYPE_TEXT), new Column(Columns.STATE, Column.TYPE_INT), new Column(Columns.FINAL_SCORE, Column.TYPE_TEXT),
                new Column(Columns.FINAL_SCORE_2, Column.TYPE_TEXT),
                new Column(Columns.APP_STATE, Column.TYPE_INT), new Column(Columns.MESSAGE, Column.TYPE_TEXT),
                new Column(Columns.YEAR, Column.TYPE_INT), new Column(Columns.FEE, Column.TYPE_INT),
                new Column(Columns.M_DATE, Column.TYPE_TEXT, "0"))
                .build(db);

        //class
        new TableBuilder(Tables.CLASS,
                new Column(Columns.ID, Column.TYPE_INT, true),
                new Column(Columns.TITLE, Column.TYPE_INT),
                new Column(Columns.YEAR_ID, Column.TYPE_INT),
                new Column(Columns.SUPERVISOR, Column.TYPE_TEXT),
                new Column(Columns.YEAR, Column.TYPE_INT))
                .build(db);

        //articles
        new TableBuilder(Tables.ARTICLES,
                new Column(Columns.ID, Column.TYPE_INT, true),
                new Column(Columns.TITLE, Column.TYPE_INT),
                new Column(Columns.CONTENT, Column.TYPE_INT),
                new Column(Columns.DATE, Column.TYPE_DATE),
                new Column(Columns.IMAGE, Column.TYPE_TEXT),
                new Column(Columns.VIEWS, Column.TYPE_INT),
                new Column(Columns.VIDEO_URL, Column.TYPE_TEXT),
                new Column(Columns.YOUTUBE_ID, Column.TYPE_TEXT),
                new Column(Columns.SEEN, Column.TYPE_BOOL),
                new Column(Columns.DOWNLOADED, Column.TYPE_BOOL))
                .build(db);

        //articles images
        new TableBuilder(Tables.ARTICLES_IMAGES,
                new Column(Columns.ID, Column.TYPE_INT, false),
                new Column(Columns.IMAGE, Column.TYPE_TEXT, true))
                .build(db);

        //articles cats
        new TableBuilder(Tables.ARTICLES_CATS,
                new Column(Columns.ID, Column.TYPE_INT, false),
                new Column(Columns.TITLE, Column.TYPE_TEXT, true),
                new Column(Columns.ARTICLE_ID, Column.TYPE_INT, true))
                .build(db);

        //wisdom
        new TableBuilder(Tables.WISDOM,
                new Column(Columns.ID, Column.TYPE_INT, true),
                new Column(Columns.CONTENT, Column.TYPE_TEXT),
                new Column(Columns.DAY, Column.TYPE_INT),
                new Column(Columns.MONTH, Column.TYPE_INT),
                new Column(Columns.YEAR, Column.TYPE_INT),
                new Column(Columns.SEEN, Column.TYPE_INT))
                .build(db);
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////////// MENUS ///////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >


    public void setMenus(List<MenuItem> menuItems, Person person) {

        // Makes the menus table match the given list for this person's type. Each item is upserted
        // by id, then rows with FOR equal to the person's type whose id is not in the list are
        // deleted. The id list is built as SQL text in the same loop: items 4 and 7 produce
        // "(4,7)".
        SQLiteDatabase db = this.getWritableDatabase();
        // The builder starts with "(" and gets each item id plus a comma appended, forming the NOT
        // IN list used by the delete at the end.
        StringBuilder sb = new StringBuilder("(");

        for (MenuItem item : menuItems) {

            sb.append(item.getId());
            sb.append(",");

            ContentValues cv = new ContentValues();
            cv.put(Columns.ID, item.getId());
            cv.put(Columns.TITLE, item.getName());
            cv.put(Columns.STATE, item.getState());
            cv.put(Columns.MESSAGE, item.getMessage());
            cv.put(Columns.PLACE, item.getPlace());
            cv.put(Columns.FOR, item.getForApp());
            cv.put(Columns.ORDER, item.getOrder());

            // id is the table's primary key, so inserting an existing id is ignored and returns
            // -1. Only then does the row get updated in place. A new id is inserted, and a known
            // id has every column overwritten with the item's current values.
            if (db.insertWithOnConflict(Tables.MENUS, null, cv, SQLiteDatabase.CONFLICT_IGNORE) == -1)
                db.updateWithOnConflict(Tables.MENUS, cv, Columns.ID + "=" + item.getId(), null, SQLiteDatabase.CONFLICT_IGNORE);
        }

        // Trims the trailing comma. The length check protects the empty list, where the builder
        // holds only "(" and that bracket must stay. Trace: items 4 and 7 build "(4,7," and this
        // step leaves "(4,7".
        if (sb.length() > 1)
            sb.deleteCharAt(sb.length() - 1);

        // With an empty list the text becomes "()", which SQLite accepts as an empty set. The
        // delete then removes every menu row whose FOR equals the person's type. The delete
        // filters on person.getType(), not on each item's getForApp value, so rows stored under
        // any other FOR value are never removed here.
        sb.append(")");
        //delete old records
        db.execSQL("delete from " + Tables.MENUS + " where "
                + Columns.FOR + " = " + person.getType() + " and "
                + Columns.ID + " not in " + sb.toString());
    }

    /**
     * Returns the menu items whose FOR column equals forApp, ordered by item_order ascending. The
     * list is empty when nothing matches. forApp is concatenated into the selection as a number,
     * so no selection arguments are used.
     */
    public List<MenuItem> getMenuItems(int forApp) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.MENUS, null, Columns.FOR + " = " + forApp, null, null, null, Columns.ORDER);
        List<MenuItem> items = new ArrayList<>();
        if (cursor != null) {
            // Each field is found by column name through getColumnIndex, so the mapping does not
            // depend on the order in which createTables declared the columns.
            while (cursor.moveToNext()) {
                items.add(new MenuItem(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.PLACE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.FOR)),
                        cursor.getInt(cursor.getColumnIndex(Columns.ORDER))
                ));
            }
            cursor.close();
        }

        return items;
    }

    public List<MenuItem> getMenuItems(int forApp, int place) {
        SQLiteDatabase db = this.getReadableDatabase();
        // A row matches when FOR equals forApp and PLACE is either the requested place or 3, so
        // place-3 items appear in every place's list. Example: forApp 1 with place 2 returns the
        // forApp-1 rows with place 2 or place 3, in item_order.
        Cursor cursor = db.query(Tables.MENUS, null, Columns.FOR + " = " + forApp + " and (" + Columns.PLACE + " = " + place + " or " + Columns.PLACE + " = 3 )", null, null, null, Columns.ORDER);
        List<MenuItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new MenuItem(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.PLACE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.FOR)),
                        cursor.getInt(cursor.getColumnIndex(Columns.ORDER))
                ));
            }
            cursor.close();
        }

        return items;
    }

    /**
     * Uses the same filter as getMenuItems(forApp) but keys each item by its id for direct lookup.
     * A SparseArray keeps its keys sorted, so walking it by index follows id order, not the
     * item_order the query sorted by.
     */
    public SparseArray<MenuItem> getSparseMenuItems(int forApp) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.MENUS, null, Columns.FOR + " = " + forApp, null, null, null, Columns.ORDER);
        SparseArray<MenuItem> arr = new SparseArray<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                MenuItem item = new MenuItem(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.PLACE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.FOR)),
                        cursor.getInt(cursor.getColumnIndex(Columns.ORDER))
                );
                // put would replace an entry with the same id, but id is the table's primary key,
                // so each row lands under its own key.
                arr.put(item.getId(), item);
            }
            cursor.close();
        }

        return arr;
    }

    /**
     * Returns the rows stored with FOR value 3, in item_order. The 3 is fixed in the selection, so
     * unlike getMenuItems this takes no parameter.
     */
    public List<MenuItem> getSecMenuItems() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.MENUS, null, Columns.FOR + " = " + 3, null, null, null, Columns.ORDER);
        List<MenuItem> items = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                items.add(new MenuItem(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.PLACE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.FOR)),
                        cursor.getInt(cursor.getColumnIndex(Columns.ORDER))
                ));
            }
            cursor.close();
        }

        return items;
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////// SPY ///////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >

    public void insertSpy(Spy spy) {

        // The existence check by id picks the path. An existing row goes to updateSpy, which
        // rewrites every column except id and m_date. A new row is inserted with all fourteen
        // columns, including m_date.
        if (isExist(Tables.SPY, spy.getId()))
            updateSpy(spy);
        else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(Columns.ID, spy.getId());
            // getPerson() and getStClass() are dereferenced for their ids, so both must be
            // non-null on the insert path. Only the ids are stored here; the person and class rows
            // themselves are written by addPerson and addClass.
            cv.put(Columns.PERSON_ID, spy.getPerson().getId());
            cv.put(Columns.YEAR_ID, spy.getYearId());
            cv.put(Columns.CLASS_ID, spy.getStClass().getId());
            cv.put(Columns.IMAGE, spy.getImageUrl());
            cv.put(Columns.NOTES, spy.getNote());
            cv.put(Columns.STATE, spy.getState());
            cv.put(Columns.FINAL_SCORE, spy.getFinalScore());
            cv.put(Columns.FINAL_SCORE_2, spy.getFinalScore2());
            cv.put(Columns.APP_STATE, spy.getAppState());
            cv.put(Columns.MESSAGE, spy.getMessage());
            cv.put(Columns.YEAR, spy.getYearName());
            cv.put(Columns.FEE, spy.getFee());
            // m_date is written only on this insert path and by setMDate(Spy). A later insertSpy
            // for the same id therefore leaves the stored m_date as it was.
            cv.put(Columns.M_DATE, spy.getM_date());
            db.insert(Tables.SPY, null, cv);
        }
    }

    /**
     * Used by insertSpy for rows that already exist. The where clause targets the row by its id,
     * and the count of changed rows returned by update is discarded.
     */
    private void updateSpy(Spy spy) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(Columns.PERSON_ID, spy.getPerson().getId());
        cv.put(Columns.YEAR_ID, spy.getYearId());
        cv.put(Columns.CLASS_ID, spy.getStClass().getId());
        cv.put(Columns.IMAGE, spy.getImageUrl());
        cv.put(Columns.NOTES, spy.getNote());
        cv.put(Columns.STATE, spy.getState());
        cv.put(Columns.FINAL_SCORE, spy.getFinalScore());
        cv.put(Columns.FINAL_SCORE_2, spy.getFinalScore2());
        cv.put(Columns.APP_STATE, spy.getAppState());
        cv.put(Columns.MESSAGE, spy.getMessage());
        cv.put(Columns.YEAR, spy.getYearName());
        cv.put(Columns.FEE, spy.getFee());
        db.update(Tables.SPY, cv, Columns.ID + " = " + spy.getId(), null);
    }

    /**
     * Looks up one spy row by primary key and returns null when there is none. The person and
     * class fields are rebuilt through getPerson and getStClass, each running its own query while
     * this cursor is open. Either can come back null when the referenced row is missing.
     */
    public Spy getSpyById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.SPY, null, Columns.ID + " = " + id, null, null, null, null);
        Spy spy = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                // The passed id is used instead of reading the id column, because the selection
                // guarantees they are equal. YEAR and FEE are read with getString, so whatever was
                // stored in them reaches Spy as text.
                spy = new Spy(
                        id,
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        getStClass(cursor.getInt(cursor.getColumnIndex(Columns.CLASS_ID))),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.NOTES)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE_2)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.FEE)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE)));
            }
            cursor.close();
        }
        return spy;
    }

    /**
     * Sorts the person's spy rows by year_id descending and keeps the first one, so it returns the
     * row with the highest year_id. Example: rows with year_id 3, 5 and 4 yield the year-5 row.
     * Returns null when the person has no spy rows.
     */
    public Spy getLastSpyByPersonId(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.SPY, null, Columns.PERSON_ID + " = " + id, null, null, null, Columns.YEAR_ID + " DESC ", 1 + "");
        Spy spy = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                spy = new Spy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        getStClass(cursor.getInt(cursor.getColumnIndex(Columns.CLASS_ID))),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.NOTES)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE_2)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.FEE)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE)));
            }
            cursor.close();
        }
        return spy;
    }

    /**
     * Matches both the person and the exact year_id, so the descending sort and the limit of 1
     * matter only when several rows share that pair. Returns null when no row has that pair.
     */
    public Spy getSpyByPersonId(int id, int year_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.SPY, null, Columns.PERSON_ID + " = " + id + " and " + Columns.YEAR_ID + "=" + year_id, null, null, null, Columns.YEAR_ID + " DESC ", 1 + "");
        Spy spy = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                spy = new Spy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        getStClass(cursor.getInt(cursor.getColumnIndex(Columns.CLASS_ID))),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.NOTES)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE_2)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.FEE)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE)));
            }
            cursor.close();
        }
        return spy;
    }

    /**
     * Uses the same filter as getSpyByPersonId but selects only the id column, which skips
     * building a Spy and its nested person and class queries. 0 means no match, so a missing row
     * and a stored id of 0 return the same value.
     */
    public int getSpyIdByPersonId(int id, int year_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.SPY, new String[]{Columns.ID}, Columns.PERSON_ID + " = " + id + " and " + Columns.YEAR_ID + "=" + year_id, null, null, null, Columns.YEAR_ID + " DESC ", 1 + "");
        int spyId = 0;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                spyId = cursor.getInt(cursor.getColumnIndex(Columns.ID));
            }
            cursor.close();
        }
        return spyId;
    }

    /**
     * Loads every spy row in SQLite's own order, since no ORDER BY is given. Each row triggers one
     * getPerson and one getStClass query, so n rows cost 2n+1 queries in total.
     */
    public List<Spy> getSpies() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.SPY, null, null, null, null, null, null);
        List<Spy> spies = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {

                spies.add(new Spy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        getStClass(cursor.getInt(cursor.getColumnIndex(Columns.CLASS_ID))),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.NOTES)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE_2)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.FEE)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE))));
            }
            cursor.close();
        }

        return spies;
    }

    /**
     * Same mapping restricted to one person. Each returned Spy gets its own freshly built Person
     * object, even though all of them share the same person id.
     */
    public List<Spy> getSpies(int personId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.SPY, null, Columns.PERSON_ID + "=" + personId, null, null, null, null);
        List<Spy> spies = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                spies.add(new Spy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        getStClass(cursor.getInt(cursor.getColumnIndex(Columns.CLASS_ID))),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.NOTES)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE_2)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.FEE)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE))));
            }
            cursor.close();
        }

        return spies;
    }


    /**
     * Groups by person_id, so the result holds one spy per person. No aggregate selects a
     * particular row within a group, so SQLite decides which of a person's rows supplies the other
     * columns. The distinct flag changes nothing once rows are grouped by person.
     */
    public List<Spy> getDistinctSpies() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(true, Tables.SPY, null, null, null, Columns.PERSON_ID, null, null, null);
        List<Spy> spies = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {

                spies.add(new Spy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        getStClass(cursor.getInt(cursor.getColumnIndex(Columns.CLASS_ID))),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.NOTES)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE)),
                        cursor.getString(cursor.getColumnIndex(Columns.FINAL_SCORE_2)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.FEE)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE))));
            }
            cursor.close();
        }

        return spies;
    }

    /**
     * Writes only the m_date of the spy row with this id, the one column insertSpy's update path
     * leaves alone. The overload taking an int and a String writes the tpy table instead, so the
     * argument types choose the table.
     */
    public void setMDate(Spy spy) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.M_DATE, spy.getM_date());
        db.update(Tables.SPY, cv, Columns.ID + " = " + spy.getId(), null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////// TPY ///////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >

    public void insertTpy(Tpy tpy) {

        // Unlike insertSpy, the full set of values is built before the existence check but used
        // only when the id is new. For an existing id, updateTpy builds its own values, without id
        // and m_date.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, tpy.getId());
        cv.put(Columns.PERSON_ID, tpy.getPerson().getId());
        cv.put(Columns.YEAR_ID, tpy.getYearId());
        cv.put(Columns.IMAGE, tpy.getImageUrl());
        cv.put(Columns.STATE, tpy.getState());
        cv.put(Columns.APP_STATE, tpy.getAppState());
        cv.put(Columns.MESSAGE, tpy.getMessage());
        cv.put(Columns.YEAR, tpy.getYearName());
        // m_date reaches this table only on first insert or through setMDate(int, String). The
        // column is declared not null with default "0". An explicit null from getM_date therefore
        // breaks the not-null rule, and insert returns -1 without adding the row.
        cv.put(Columns.M_DATE, tpy.getM_date());

        if (isExist(Tables.TPY, tpy.getId()))
            updateTpy(tpy);
        else {
            db.insert(Tables.TPY, null, cv);
        }
    }

    /**
     * Rewrites the person, year id, image, state, app state, message and year name of the row with
     * this id. m_date is left untouched, so setMDate is the only way to change it after the first
     * insert.
     */
    private void updateTpy(Tpy tpy) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(Columns.PERSON_ID, tpy.getPerson().getId());
        cv.put(Columns.YEAR_ID, tpy.getYearId());
        cv.put(Columns.IMAGE, tpy.getImageUrl());
        cv.put(Columns.STATE, tpy.getState());
        cv.put(Columns.APP_STATE, tpy.getAppState());
        cv.put(Columns.MESSAGE, tpy.getMessage());
        cv.put(Columns.YEAR, tpy.getYearName());
        db.update(Tables.TPY, cv, Columns.ID + " = " + tpy.getId(), null);
    }

    /**
     * Returns the tpy row with this id, or null. Only getPerson runs as a nested query, because
     * tpy rows carry no class id.
     */
    public Tpy getTpyById(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.TPY, null, Columns.ID + " = " + id, null, null, null, null);
        Tpy tpy = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                // YEAR is read with getString, so the stored year value reaches Tpy as text, just
                // as in the spy readers.
                tpy = new Tpy(
                        id,
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE)));
            }
            cursor.close();
        }
        return tpy;
    }

    /**
     * Picks the person's tpy row with the largest year_id, the same way getLastSpyByPersonId does
     * for spy, and returns null when the person has no tpy rows.
     */
    public Tpy getLastTpyByPersonId(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.TPY, null, Columns.PERSON_ID + " = " + id, null, null, null, Columns.YEAR_ID + " DESC ", 1 + "");
        Tpy tpy = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                tpy = new Tpy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE)));
            }
            cursor.close();
        }
        return tpy;
    }

    /**
     * Returns every tpy row in SQLite's own order, running one getPerson query per row.
     */
    public List<Tpy> getTpies() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.TPY, null, null, null, null, null, null);
        List<Tpy> tpies = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                tpies.add(new Tpy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE))));
            }
            cursor.close();
        }

        return tpies;
    }

    /**
     * Returns the tpy rows of one person, each carrying its own freshly built Person from
     * getPerson.
     */
    public List<Tpy> getTpies(int personId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.TPY, null, Columns.PERSON_ID + "=" + personId, null, null, null, null);
        List<Tpy> tpies = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                tpies.add(new Tpy(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        getPerson(cursor.getInt(cursor.getColumnIndex(Columns.PERSON_ID))),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.STATE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.APP_STATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(Columns.YEAR)),
                        cursor.getString(cursor.getColumnIndex(Columns.M_DATE))));
            }
            cursor.close();
        }

        return tpies;
    }

    /**
     * Sets m_date, given as text, on the tpy row with this id. It never touches the spy table,
     * even though it shares its name with setMDate(Spy).
     */
    public void setMDate(int id, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.M_DATE, date);
        db.update(Tables.TPY, cv, Columns.ID + " = " + id, null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////// CLASS /////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >

    public List<Class> getClasses() {
        // Returns all class rows, each mapped with id, title, year id and supervisor. The table's
        // year column is not read here, and neither addClass nor updateClass ever sets it.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.CLASS, null, null, null, null, null, null);
        List<Class> classes = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                classes.add(new Class(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.SUPERVISOR))));
            }
            cursor.close();
        }

        return classes;
    }

    /**
     * Returns the class with this id, or null when no row matches. Every spy reader calls it once
     * per row to fill the spy's class.
     */
    public Class getStClass(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.CLASS, null, Columns.ID + " = " + id, null, null, null, null);
        Class aClass = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                aClass = new Class(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.YEAR_ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.SUPERVISOR)));
            }
            cursor.close();
        }
        return aClass;
    }

    /**
     * Upserts a class and returns a long whose meaning depends on the path. A new row returns the
     * insert's row id, which equals the class id because id is declared INTEGER PRIMARY KEY; a
     * failed insert returns -1. An existing row returns updateClass's count of changed rows,
     * normally 1.
     */
    public long addClass(Class stClass) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, stClass.getId());
        cv.put(Columns.TITLE, stClass.getTitle());
        cv.put(Columns.YEAR_ID, stClass.getYearId());
        cv.put(Columns.SUPERVISOR, stClass.getSupervisor());

        if (isExist(Tables.CLASS, stClass.getId()))
            return updateClass(stClass);
        else
            return db.insert(Tables.CLASS, null, cv);
    }

    /**
     * Updates title, year id and supervisor of the row with this id and returns how many rows
     * changed, which is 0 when no row has that id.
     */
    private long updateClass(Class aClass) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(Columns.TITLE, aClass.getTitle());
        cv.put(Columns.YEAR_ID, aClass.getYearId());
        cv.put(Columns.SUPERVISOR, aClass.getSupervisor());

        return db.update(Tables.CLASS, cv, Columns.ID + " = " + aClass.getId(), null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////// PERSONS ///////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >

    public int getPersonsCount() {
        // Counts the rows in persons with a raw count(*) query and reads the single result column
        // by index 0. Returns 0 if the cursor yields no row.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) from " + Tables.PERSONS, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Loads every person. With getImages true, each person's image URL is filled from the latest
     * spy or tpy row through getPersonLastImage, which costs one more query per person. The
     * persons table's own image column is not read here.
     */
    public List<Person> getPersons(boolean getImages) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.PERSONS, null, null, null, null, null, null);
        List<Person> persons = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Person person = new Person(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.FULL_NAME)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE_OF_BIRTH)),
                        cursor.getString(cursor.getColumnIndex(Columns.ADDRESS)),
                        cursor.getString(cursor.getColumnIndex(Columns.PHONE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CODE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.TYPE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.GENDER)),
                        cursor.getInt(cursor.getColumnIndex(Columns.CONGRATULATED)));
                // The person goes into the list before its image is set. The list holds that same
                // object, so the later setImageUrl call still shows in the returned list.
                persons.add(person);
                if (getImages)
                    person.setImageUrl(getPersonLastImage(person));
            }
            cursor.close();
        }

        return persons;
    }

    /**
     * Returns the person with this id, or null. As in getPersons, the image column is not passed
     * to the constructor.
     */
    public Person getPerson(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.PERSONS, null, Columns.ID + " = " + id, null, null, null, null);
        Person person = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {

                person = new Person(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.FULL_NAME)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE_OF_BIRTH)),
                        cursor.getString(cursor.getColumnIndex(Columns.ADDRESS)),
                        cursor.getString(cursor.getColumnIndex(Columns.PHONE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CODE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.TYPE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.GENDER)),
                        cursor.getInt(cursor.getColumnIndex(Columns.CONGRATULATED)));
            }
            cursor.close();
        }
        return person;
    }

    /**
     * Finds the person whose id equals the person_id of the tpy row with the given id, using a
     * scalar subquery. The tpy id is bound as a selection argument rather than concatenated into
     * the SQL. When that tpy row is missing, the subquery yields NULL, no person matches, and null
     * is returned.
     */
    public Person getPersonByTpyId(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.PERSONS, null, Columns.ID + " = (select " + Columns.PERSON_ID + " from " + Tables.TPY + " where " + Columns.ID + " = ?)", new String[]{String.valueOf(id)}, null, null, null);
        Person person = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {

                person = new Person(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.FULL_NAME)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE_OF_BIRTH)),
                        cursor.getString(cursor.getColumnIndex(Columns.ADDRESS)),
                        cursor.getString(cursor.getColumnIndex(Columns.PHONE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CODE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.TYPE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.GENDER)),
                        cursor.getInt(cursor.getColumnIndex(Columns.CONGRATULATED)));
            }
            cursor.close();
        }
        return person;
    }

    /**
     * Upserts a person by id: a new id is inserted with every mapped column, and an existing one
     * goes through updatePerson. The congratulated column is never among these values, so an
     * insert leaves it NULL and an update keeps whatever setCongratulatedPerson stored.
     */
    public long addPerson(Person person) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, person.getId());
        cv.put(Columns.FULL_NAME, person.getName());
        cv.put(Columns.DATE_OF_BIRTH, person.getBirthDate());
        cv.put(Columns.ADDRESS, person.getAddress());
        cv.put(Columns.PHONE, person.getPhone());
        cv.put(Columns.CODE, person.getCode());
        cv.put(Columns.TYPE, person.getType());
        cv.put(Columns.IMAGE, person.getImageUrl());
        cv.put(Columns.GENDER, person.getGender());

        // The two paths return different things. The insert returns the row id, which is the
        // person id because id is INTEGER PRIMARY KEY. The update returns a count of changed rows.
        // Callers cannot treat the result the same way on both paths.
        if (isExist(Tables.PERSONS, person.getId()))
            return updatePerson(person);
        else
            return db.insert(Tables.PERSONS, null, cv);
    }

    /**
     * Public, so callers can use it without addPerson's existence check. When no row has the id,
     * nothing changes and the result is 0.
     */
    public long updatePerson(Person person) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(Columns.FULL_NAME, person.getName());
        cv.put(Columns.DATE_OF_BIRTH, person.getBirthDate());
        cv.put(Columns.ADDRESS, person.getAddress());
        cv.put(Columns.PHONE, person.getPhone());
        cv.put(Columns.CODE, person.getCode());
        cv.put(Columns.TYPE, person.getType());
        cv.put(Columns.IMAGE, person.getImageUrl());
        cv.put(Columns.GENDER, person.getGender());
        return db.update(Tables.PERSONS, cv, Columns.ID + " = " + person.getId(), null);
    }

    /**
     * Stores the current year from the device calendar in the congratulated column, so the column
     * holds a year number rather than a 0 or 1 flag. The update is keyed by id, and a missing
     * person changes nothing.
     */
    public void setCongratulatedPerson(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        Calendar calendar = Calendar.getInstance();
        ContentValues cv = new ContentValues();
        cv.put(Columns.CONGRATULATED, (calendar.get(Calendar.YEAR)));
        db.update(Tables.PERSONS, cv, Columns.ID + " = " + id, null);
    }

    /**
     * Returns the image of the person's record with the highest year_id. For type 1 it reads from
     * spy; for any other type it reads from tpy. Returns an empty string when the person has no
     * record in that table.
     */
    public String getPersonLastImage(Person person) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        String img = "";
        if (person.getType() == 1) {
            // Sorting by year_id descending with a limit of "1" keeps only the latest year's row:
            // a record with year_id 7 wins over one with 6.
            cursor = db.query(Tables.SPY, new String[]{Columns.IMAGE}, Columns.PERSON_ID + " = " + person.getId(), null, null, null, Columns.YEAR_ID + " DESC", "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    img = cursor.getString(0);
                }
                cursor.close();
            }
        } else {
            cursor = db.query(Tables.TPY, new String[]{Columns.IMAGE}, Columns.PERSON_ID + " = " + person.getId(), null, null, null, Columns.YEAR_ID + " DESC", "1");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    img = cursor.getString(0);
                }
                cursor.close();
            }
        }

        return img;
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////// OTHER /////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >

    public void removeAllPersons() {
        // Drops persons, spy, tpy, menus and class, plus year if present, and recreates the
        // dropped tables empty through createTables. The first five use a plain drop table, so
        // each must exist, or execSQL throws and the later statements never run.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("drop table " + Tables.PERSONS);
        db.execSQL("drop table " + Tables.SPY);
        db.execSQL("drop table " + Tables.TPY);
        db.execSQL("drop table " + Tables.MENUS);
        db.execSQL("drop table " + Tables.CLASS);
        // createTables never creates year, so after one run of this method the table is gone. if
        // exists keeps later runs from failing on it.
        db.execSQL("drop table if exists " + Tables.YEAR);
        createTables(db);
    }

    /**
     * Deletes the person's tpy and spy rows and then the person row, all keyed by the person's id.
     * Classes and menus are left as they are.
     */
    public void removePerson(Person person) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(Tables.TPY, Columns.PERSON_ID + " = " + person.getId(), null);
        db.delete(Tables.SPY, Columns.PERSON_ID + " = " + person.getId(), null);
        db.delete(Tables.PERSONS, Columns.ID + " = " + person.getId(), null);

    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////// ARTICLES //////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >


    public void insertArticle(Article article) {

        // An article that is already stored goes to updateArticle, which keeps its seen flag. A
        // new article is written with seen false, so it shows up in getUnseenArticles until it is
        // marked seen.
        if (isExist(Tables.ARTICLES, article.getId()))
            updateArticle(article);
        else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(Columns.ID, article.getId());
            cv.put(Columns.TITLE, article.getTitle());
            cv.put(Columns.CONTENT, article.getContent());
            cv.put(Columns.DATE, article.getDate());
            cv.put(Columns.IMAGE, article.getImageUrl());
            cv.put(Columns.VIEWS, article.getViews());
            cv.put(Columns.VIDEO_URL, article.getVideoUrl());
            cv.put(Columns.YOUTUBE_ID, article.getYoutubeId());
            // Boolean values go through ContentValues as 1 or 0. That is why the readers compare
            // downloaded with 1 and why getUnseenArticles filters on seen = 0.
            cv.put(Columns.DOWNLOADED, article.isDownloaded());
            cv.put(Columns.SEEN, false);

            // - images
            if (article.getImages().size() > 0)
                for (String img : article.getImages())
                    insertImages(db, article.getId(), img);

            // - cats
            for (ArticleCat cat : article.getCats())
                insertCats(db, article.getId(), cat);

            //insert article
            db.insert(Tables.ARTICLES, null, cv);
        }
    }

    /**
     * Replaces the article's images and categories wholesale. It deletes the old rows by article
     * id, inserts the current lists, then updates the article row. seen is not among these values,
     * so an article already marked seen stays seen after a refresh.
     */
    public void updateArticle(Article article) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.TITLE, article.getTitle());
        cv.put(Columns.CONTENT, article.getContent());
        cv.put(Columns.DATE, article.getDate());
        cv.put(Columns.IMAGE, article.getImageUrl());
        cv.put(Columns.VIEWS, article.getViews());
        cv.put(Columns.VIDEO_URL, article.getVideoUrl());
        cv.put(Columns.YOUTUBE_ID, article.getYoutubeId());
        cv.put(Columns.DOWNLOADED, article.isDownloaded());

        //delete old images
        db.delete(Tables.ARTICLES_IMAGES, Columns.ID + " = " + article.getId(), null);
        //insert images
        if (article.getImages().size() > 0)
            for (String img : article.getImages())
                insertImages(db, article.getId(), img);

        //delete old Cats
        db.delete(Tables.ARTICLES_CATS, Columns.ARTICLE_ID + " = " + article.getId(), null);
        //insert cats
        for (ArticleCat cat : article.getCats())
            insertCats(db, article.getId(), cat);

        //update article
        db.update(Tables.ARTICLES, cv, Columns.ID + "=" + article.getId(), null);
    }

    /**
     * The images table keeps the article id in its id column next to each image URL, so an article
     * owns one row per image. getArticleImages reads them back by that id.
     */
    private void insertImages(SQLiteDatabase db, int articleId, String image) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, articleId);
        cv.put(Columns.IMAGE, image);

        db.insertWithOnConflict(Tables.ARTICLES_IMAGES, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * In the cats table, id holds the category id and article_id holds the article, so each row
     * links one category to one article. The id column is not declared as a key here, so the same
     * category id can appear once for every article it covers.
     */
    private void insertCats(SQLiteDatabase db, int articleId, ArticleCat cat) {
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, cat.getId());
        cv.put(Columns.TITLE, cat.getTitle());
        cv.put(Columns.ARTICLE_ID, articleId);

        db.insertWithOnConflict(Tables.ARTICLES_CATS, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Marks only this article as seen, by id. setArticlesSeen below marks every row at once.
     */
    public void setArticleSeen(Article article) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.SEEN, true);

        db.update(Tables.ARTICLES, cv, Columns.ID + "=" + article.getId(), null);

    }

    /**
     * A null where clause updates every row in articles, so after this call all of them drop out
     * of getUnseenArticles.
     */
    public void setArticlesSeen() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.SEEN, true);

        db.update(Tables.ARTICLES, cv, null, null);
    }

    /**
     * Overwrites the stored view count with the given number rather than adding to it, so callers
     * pass the full count.
     */
    public void setArticleViews(int id, int views) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.VIEWS, views);

        db.update(Tables.ARTICLES, cv, Columns.ID + "=" + id, null);
    }

    /**
     * Returns every article dated strictly before fromDate, newest first. Each article gets its
     * images and categories through two extra queries on the same database handle. Passing the
     * date of the oldest article already shown yields the next older ones without repeating it.
     */
    public List<Article> getArticles(long fromDate) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.ARTICLES, null, Columns.DATE + " < " + fromDate, null, null, null, "date desc");
        List<Article> articles = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Article article = new Article(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CONTENT)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.VIEWS)),
                        cursor.getString(cursor.getColumnIndex(Columns.VIDEO_URL)),
                        cursor.getString(cursor.getColumnIndex(Columns.YOUTUBE_ID)),
                        cursor.getInt(cursor.getColumnIndex(Columns.DOWNLOADED)) == 1);
                // Images and categories live in separate tables keyed by article id, and they are
                // queried while the outer cursor is still open.
                article.setImages(getArticleImages(db, article.getId()));
                article.setCats(getArticleCats(db, article.getId()));

                articles.add(article);
            }
            cursor.close();
        }

        return articles;
    }

    /**
     * limit goes straight into the LIMIT clause. "10" gives the ten newest articles, and SQLite's
     * offset,count form such as "10,10" gives the next ten; null applies no limit. Images and
     * categories are loaded for each row.
     */
    public List<Article> getArticles(String limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.ARTICLES, null, null, null, null, null, "date desc", limit);
        List<Article> articles = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Article article = new Article(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CONTENT)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.VIEWS)),
                        cursor.getString(cursor.getColumnIndex(Columns.VIDEO_URL)),
                        cursor.getString(cursor.getColumnIndex(Columns.YOUTUBE_ID)),
                        cursor.getInt(cursor.getColumnIndex(Columns.DOWNLOADED)) == 1);
                article.setImages(getArticleImages(db, article.getId()));
                article.setCats(getArticleCats(db, article.getId()));

                articles.add(article);
            }
            cursor.close();
        }

        return articles;
    }

    /**
     * Returns the articles linked to category cat_id, newest first, limited the same way as
     * getArticles(String). Each article gets its images, but not its categories.
     */
    public List<Article> getArticles(int cat_id, String limit) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The category filter qualifies id with the cats table, because both joined tables have an
        // id column; only the articles' columns are selected, so id and title are the article's.
        // Categories are not loaded for these articles, only images.
        Cursor cursor = db.query(Tables.ARTICLES + " inner join " + Tables.ARTICLES_CATS + " on " + Columns.ARTICLE_ID + " = " + Tables.ARTICLES + "." + Columns.ID, new String[]{Tables.ARTICLES + ".*"}, Tables.ARTICLES_CATS + "." + Columns.ID + "=" + cat_id, null, null, null, "date desc", limit);
        List<Article> articles = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Article article = new Article(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CONTENT)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.VIEWS)),
                        cursor.getString(cursor.getColumnIndex(Columns.VIDEO_URL)),
                        cursor.getString(cursor.getColumnIndex(Columns.YOUTUBE_ID)),
                        cursor.getInt(cursor.getColumnIndex(Columns.DOWNLOADED)) == 1);
                article.setImages(getArticleImages(db, article.getId()));
                articles.add(article);
            }
            cursor.close();
        }

        return articles;
    }

    /**
     * Returns the article with this id, with its images and categories, or null when there is
     * none. At most one row can match, so the ordering by id has no effect.
     */
    public Article getArticle(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.ARTICLES, null, Columns.ID + " = " + id, null, null, null, Columns.ID);
        Article article = null;

        if (cursor != null) {
            if (cursor.moveToNext()) {
                article = new Article(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CONTENT)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.VIEWS)),
                        cursor.getString(cursor.getColumnIndex(Columns.VIDEO_URL)),
                        cursor.getString(cursor.getColumnIndex(Columns.YOUTUBE_ID)),
                        cursor.getInt(cursor.getColumnIndex(Columns.DOWNLOADED)) == 1);
                article.setImages(getArticleImages(db, article.getId()));
                article.setCats(getArticleCats(db, article.getId()));
            }
            cursor.close();
        }

        return article;
    }

    /**
     * Returns up to five of the newest articles whose seen flag is 0, without images or
     * categories. A row whose seen is NULL does not match. insertArticle always writes false, so
     * every newly inserted article matches until it is marked seen.
     */
    public List<Article> getUnseenArticles() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.ARTICLES, null, Columns.SEEN + " = 0", null, null, null, "date desc", "5");
        List<Article> articles = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                Article article = new Article(
                        cursor.getInt(cursor.getColumnIndex(Columns.ID)),
                        cursor.getString(cursor.getColumnIndex(Columns.TITLE)),
                        cursor.getString(cursor.getColumnIndex(Columns.CONTENT)),
                        cursor.getLong(cursor.getColumnIndex(Columns.DATE)),
                        cursor.getString(cursor.getColumnIndex(Columns.IMAGE)),
                        cursor.getInt(cursor.getColumnIndex(Columns.VIEWS)),
                        cursor.getString(cursor.getColumnIndex(Columns.VIDEO_URL)),
                        cursor.getString(cursor.getColumnIndex(Columns.YOUTUBE_ID)),
                        cursor.getInt(cursor.getColumnIndex(Columns.DOWNLOADED)) == 1);
                articles.add(article);
            }
            cursor.close();
        }

        return articles;
    }

    /**
     * Takes the caller's open database so the lookup shares its handle. Returns an empty list when
     * the article has no category rows.
     */
    private List<ArticleCat> getArticleCats(SQLiteDatabase db, int id) {
        Cursor cursor = db.query(Tables.ARTICLES_CATS, null, Columns.ARTICLE_ID + " = " + id, null, null, null, null);
        List<ArticleCat> cats = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex(Columns.ID));
                String _title = cursor.getString(cursor.getColumnIndex(Columns.TITLE));
                cats.add(new ArticleCat(_id, _title));
            }
            cursor.close();
        }

        return cats;
    }

    /**
     * Collects the image URLs stored under this article id, in SQLite's scan order since no ORDER
     * BY is given. Returns an empty list when there are none.
     */
    private ArrayList<String> getArticleImages(SQLiteDatabase db, int id) {
        Cursor cursor = db.query(Tables.ARTICLES_IMAGES, null, Columns.ID + " = " + id, null, null, null, null);
        ArrayList<String> images = new ArrayList<>();

        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(cursor.getColumnIndex(Columns.IMAGE)));
            }
            cursor.close();
        }

        return images;
    }

    /**
     * Removes the article row and every category link row that points to it.
     */
    public void deleteArticle(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(Tables.ARTICLES, Columns.ID + "=" + id, null);
        db.delete(Tables.ARTICLES_CATS, Columns.ARTICLE_ID + "=" + id, null);
    }

    /**
     * Deletes every article linked to the category first, then the category's link rows. The order
     * matters: the article delete finds its targets through those link rows, and once they were
     * gone it would match nothing.
     */
    public void deleteCatArticle(int catId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(Tables.ARTICLES, Columns.ID + " in (select " + Columns.ARTICLE_ID + " from " + Tables.ARTICLES_CATS + " where  " + Columns.ID + " = " + catId + ")", null);
        db.delete(Tables.ARTICLES_CATS, Columns.ID + "=" + catId, null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////// Wisdom ////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    ////////////////////////////////////////////////////////////////////////////////////////////

    public void insertWisdom(Wisdom wisdom) {

        // Upserts by id using the insert result instead of isExist. When the id exists the insert
        // is ignored and returns -1, and the same values, minus the id, then update that row. seen
        // is in neither write, so an existing wisdom keeps its seen value and a new one starts as
        // NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.ID, wisdom.getId());
        cv.put(Columns.CONTENT, wisdom.getContent());
        cv.put(Columns.DAY, wisdom.getDay());
        cv.put(Columns.MONTH, wisdom.getMonth());
        cv.put(Columns.YEAR, wisdom.getYear());

        if (db.insertWithOnConflict(Tables.WISDOM, null, cv, SQLiteDatabase.CONFLICT_IGNORE) < 0) {
            // The id is removed before the update because the where clause already names it. Only
            // content, day, month and year change.
            cv.remove(Columns.ID);
            db.update(Tables.WISDOM, cv, Columns.ID + "=" + wisdom.getId(), new String[]{});
        }
    }

    /**
     * Copies the object's seen value into its row, found by id. insertWisdom never writes seen, so
     * this is the only method here that sets that column.
     */
    public void seenWisdom(Wisdom wisdom) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(Columns.SEEN, wisdom.getSeen());
        cv.remove(Columns.ID);
        db.update(Tables.WISDOM, cv, Columns.ID + "=" + wisdom.getId(), new String[]{});

    }

    /**
     * Prefers a wisdom dated for today's day and month. Failing that, it picks one by position
     * from the day of the year, so the choice changes daily and cycles through the table. Returns
     * null when the table is empty or the count query yields no row.
     */
    public Wisdom getWisdom() {
        SQLiteDatabase db = this.getReadableDatabase();
        Calendar calendar = Calendar.getInstance();

        //get date wisdom
        Wisdom wisdom = getDateWisdom(db, calendar);
        if (wisdom != null)
            return wisdom;

        //get count
        int count = 0;
        // Counts the rows so that the day of the year can be folded into a valid position within
        // the table.
        Cursor cursor = db.rawQuery("select count(*) from " + Tables.WISDOM, new String[]{});

        if (cursor != null)
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);

                // An empty table has nothing to pick from, so the method returns null before
                // computing any position.
                if (count == 0)
                    return null;
            } else
                return null;
        else
            return null;

        // no wisdom for today's date: pick one by the day of the year
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // Example: with 10 rows on day 45 of the year, (45 + 1) % 10 gives 6, and the query below
        // reads offset 5, the sixth row.
        day = (day + 1) % count;
        cursor.close();

        // SQLite's limit a,b form skips a rows and returns at most b, so "limit 5,1" yields one
        // row. There is no ORDER BY, so the position follows SQLite's scan order of the table.
        cursor = db.rawQuery("select * from " + Tables.WISDOM + " limit " + (day - 1) + ",1", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(Columns.ID));
                String content = cursor.getString(cursor.getColumnIndex(Columns.CONTENT));
                int dy = cursor.getInt(cursor.getColumnIndex(Columns.DAY));
                int mnth = cursor.getInt(cursor.getColumnIndex(Columns.MONTH));
                int y = cursor.getInt(cursor.getColumnIndex(Columns.YEAR));
                int sn = cursor.getInt(cursor.getColumnIndex(Columns.SEEN));
                // Arguments go in as year, month, day, the reverse of the read order.
                // getDateWisdom and getWisdom(int) pass them in the same order.
                wisdom = new Wisdom(id, content, y, mnth, dy, sn);
            }
            cursor.close();
        }
        return wisdom;
    }

    /**
     * Matches rows on today's day of month and month and ignores the year column, so a dated
     * wisdom comes back every year. Calendar.MONTH counts from 0, hence the +1: in March it gives
     * 2, and the query asks for month 3. When several rows match, the loop keeps overwriting, so
     * the last row read wins. Returns null when none match.
     */
    public Wisdom getDateWisdom(SQLiteDatabase db, Calendar calendar) {
        Cursor cursor = db.query(Tables.WISDOM, null, Columns.DAY + "=" + calendar.get(Calendar.DAY_OF_MONTH) + " and "
                + Columns.MONTH + " = " + (calendar.get(Calendar.MONTH) + 1), null, null, null, null);
        Wisdom wisdom = null;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(Columns.ID));
                String content = cursor.getString(cursor.getColumnIndex(Columns.CONTENT));
                int dy = cursor.getInt(cursor.getColumnIndex(Columns.DAY));
                int mnth = cursor.getInt(cursor.getColumnIndex(Columns.MONTH));
                int y = cursor.getInt(cursor.getColumnIndex(Columns.YEAR));
                int sn = cursor.getInt(cursor.getColumnIndex(Columns.SEEN));
                wisdom = new Wisdom(id, content, y, mnth, dy, sn);
            }

            cursor.close();
        }
        return wisdom;
    }

    /**
     * Returns the wisdom with this id, or null. The id argument is reused instead of reading the
     * id column back.
     */
    public Wisdom getWisdom(int id) {

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(Tables.WISDOM, null, Columns.ID + "=" + id, null, null, null, null);
        Wisdom wisdom = null;

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex(Columns.CONTENT));
                int day = cursor.getInt(cursor.getColumnIndex(Columns.DAY));
                int month = cursor.getInt(cursor.getColumnIndex(Columns.MONTH));
                int year = cursor.getInt(cursor.getColumnIndex(Columns.YEAR));
                int sn = cursor.getInt(cursor.getColumnIndex(Columns.SEEN));
                wisdom = new Wisdom(id, content, year, month, day, sn);
            }

            cursor.close();
        }
        return wisdom;
    }

    /**
     * Removes the wisdom row with this id. No other table here stores wisdom ids, so there is
     * nothing else to clean up.
     */
    public void deleteWisdom(int id) {

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(Tables.WISDOM, Columns.ID + "= " + id, null);
    }

    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >
    //////////////////////////////////////////////////////////////////////////////////////////// >

    protected boolean isExist(String table, int id) {
        // The upsert methods call it to choose between insert and update. Any row with this id
        // makes it true, so the table passed must have an id column, as persons, spy, tpy, class
        // and articles do. It takes a writable handle, which also creates or upgrades the file if
        // this is the first access.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query(table, null,
                Columns.ID + " = " + id,
                null, null, null, null, null);
        if (cursor != null) {
            // getCount runs the query to completion; only whether the count is zero matters.
            boolean isExist = cursor.getCount() > 0;
            cursor.close();
            return isExist;
        } else {
            return false;
        }
    }

    /**
     * Has two paths. The step from version 1 to 2 keeps all data and only caps the m_date values
     * in spy and tpy that compare greater, as text, than a fixed timestamp. Any other upgrade
     * drops the person-related tables and recreates them empty, leaving articles, images,
     * categories and wisdom with their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            // The comparison is between text values, so only rows whose m_date sorts after the
            // fixed string are changed; the others keep theirs.
            db.execSQL("update " + Tables.SPY + " set " + Columns.M_DATE + " = '2018-12-26 13:46:32' where " + Columns.M_DATE + " > '2018-12-26 13:46:32'");
            db.execSQL("update " + Tables.TPY + " set " + Columns.M_DATE + " = '2018-12-26 13:46:32' where " + Columns.M_DATE + " > '2018-12-26 13:46:32'");

        } else if (newVersion > oldVersion) {
            // None of these drops uses if exists, including the drop of year, so every listed
            // table must be present for this branch to reach createTables.
            db.execSQL("drop table " + Tables.PERSONS);
            db.execSQL("drop table " + Tables.SPY);
            db.execSQL("drop table " + Tables.TPY);
            db.execSQL("drop table " + Tables.MENUS);
            db.execSQL("drop table " + Tables.CLASS);
            db.execSQL("drop table " + Tables.YEAR);
            createTables(db);
        }

    }

    /**
     * Names of every table used here. RestrictTo limits the class to subclasses, which inherit
     * these names along with the helper. year is only ever dropped; createTables never creates it.
     */
    @SuppressWarnings("unused")
    @RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected class Tables {
        public static final String PERSONS = "persons";
        public static final String YEAR = "year";
        public static final String CLASS = "class";
        public static final String MENUS = "menus";
        public static final String TPY = "tpy";
        public static final String SPY = "spy";

        public static final String ARTICLES = "articles";
        /**
         * The article image and category tables are stored as images and cats, without an articles
         * prefix.
         */
        public static final String ARTICLES_IMAGES = "images";
        public static final String ARTICLES_CATS = "cats";
        public static final String WISDOM = "wisdom";
    }

    /**
     * Column names shared across tables. One constant such as ID, TITLE or YEAR serves every table
     * that has that column, so changing a value renames the column in all of them and in every
     * query.
     */
    protected class Columns {
        //common
        public static final String ID = "id";
        public static final String YEAR_ID = "year_id";
        public static final String TYPE = "type";
        /**
         * Stored as classid, without the underscore that year_id and person_id use.
         */
        public static final String CLASS_ID = "classid";
        public static final String IMAGE = "image";
        public static final String NOTE = "note";
        public static final String STATE = "state";
        public static final String APP_STATE = "app_state";
        public static final String MESSAGE = "message";
        /**
         * Also used as a table name in Tables. As a column, spy and tpy fill it from the year
         * name, and wisdom from the wisdom's year.
         */
        public static final String YEAR = "year";
        public static final String SPY_ID = "spy_id";
        public static final String PERSON_ID = "person_id";
        public static final String RATING = "rating";
        public static final String DETAIL = "detail";
        public static final String MARKS_TYPE = "marks_type";
        public static final String FROM_DATE = "from_date";
        public static final String TO_DATE = "to_date";
        public static final String C_DATE = "c_date";
        public static final String U_DATE = "u_date";

        /**
         * Declared in tpy and spy as not null with default "0".
         */
        public static final String M_DATE = "m_date";

        //
        /////////////////////////////////////////////////
        ///////////////// Persons ///////////////////////
        /////////////////////////////////////////////////
        //
        public static final String FULL_NAME = "fullname";
        /**
         * Declared with the LONG type word and read back with getLong.
         */
        public static final String DATE_OF_BIRTH = "dateOfBirth";
        public static final String ADDRESS = "address";
        public static final String PHONE = "phone";
        public static final String CODE = "code";
        /**
         * Holds the year number written by setCongratulatedPerson.
         */
        public static final String CONGRATULATED = "cong";
        public static final String GENDER = "gender";

        //
        /////////////////////////////////////////////////
        ///////////////// Spy - tpy /////////////////////
        /////////////////////////////////////////////////
        //
        public static final String FINAL_SCORE = "final_score";
        public static final String FINAL_SCORE_2 = "final_score2";
        public static final String BEHAVIOR = "behavior";

        public static final String FEE = "fee";
        public static final String NOTES = "notes";

        //
        /////////////////////////////////////////////////
        //////////////////// Menus //////////////////////
        /////////////////////////////////////////////////
        //
        public static final String TITLE = "title";
        public static final String PLACE = "place";
        /**
         * Stored as item_order. A bare order would clash with the SQL keyword in the ORDER BY
         * clause that the menu readers build from this constant.
         */
        public static final String ORDER = "item_order";
        /**
         * Filled from getForApp. setMenus compares it with the person's type, and getSecMenuItems
         * reads the rows where it is 3.
         */
        public static final String FOR = "for";

        //
        ////////////////////////////////////////////////
        //////////////////// Class /////////////////////
        ////////////////////////////////////////////////
        //
        public static final String SUPERVISOR = "supervisor";

        //
        ////////////////////////////////////////////////
        //////////////////// Articles //////////////////
        ////////////////////////////////////////////////
        //
        public static final String CONTENT = "content";
        public static final String DATE = "date";
        public static final String VIEWS = "views";
        public static final String VIDEO_URL = "video_url";
        /**
         * Stored as youtube, not youtube_id.
         */
        public static final String YOUTUBE_ID = "youtube";
        public static final String SEEN = "seen";
        public static final String DOWNLOADED = "downloaded";
        /**
         * Only the cats table has this column; it links a category row to its article.
         */
        public static final String ARTICLE_ID = "article_id";

        //
        ////////////////////////////////////////////////
        //////////////////// Wisdom //////////////////
        ////////////////////////////////////////////////
        //
        public static final String DAY = "day";
        /**
         * Together with DAY, getDateWisdom compares it with today's calendar date.
         */
        public static final String MONTH = "month";
    }

    /**
     * Describes one column for TableBuilder: its name, SQL type word, primary-key flag and
     * optional default. SQLite gives INTEGER and TEXT their direct affinities, and gives LONG,
     * DATE and BOOLEAN numeric affinity.
     */
    public class Column {

        public static final String TYPE_INT = "INTEGER";
        public static final String TYPE_TEXT = "TEXT";
        public static final String TYPE_LONG = "LONG";
        public static final String TYPE_DATE = "DATE";
        public static final String TYPE_BOOL = "BOOLEAN";

        String name;
        String type;
        /**
         * TableBuilder reads this only on the first column. A true value on a later column, as in
         * the images and cats tables, adds nothing to the SQL.
         */
        boolean isPrimaryKey = false;
        /**
         * When set, the column gets not null default followed by this text verbatim, so "0"
         * becomes default 0. TableBuilder ignores it on the first column.
         */
        String defaultValue = null;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public Column(String name, String type, boolean isPrimaryKey) {
            this.name = name;
            this.type = type;
            this.isPrimaryKey = isPrimaryKey;
        }

        /**
         * Used for the m_date columns; isPrimaryKey stays false.
         */
        public Column(String name, String type, String defaultValue) {
            this.name = name;
            this.type = type;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Builds and runs one CREATE TABLE IF NOT EXISTS statement from a table name and its columns.
     * The columns appear in the table in the order they are given.
     */
    public class TableBuilder {
        private String name;
        private List<Column> columns;
        private StringBuilder buildQuery;

        /**
         * Needs at least one column, because build reads the first column without checking.
         */
        public TableBuilder(String name, Column... columns) {
            this.name = name;
            this.columns = new ArrayList<>();
            this.columns.addAll(Arrays.asList(columns));
        }

        /**
         * Returns the exact SQL it ran. Trace for class: "CREATE TABLE IF NOT EXISTS class (id
         * INTEGER PRIMARY KEY ,title INTEGER,year_id INTEGER,supervisor TEXT,year INTEGER)".
         * Because of IF NOT EXISTS, an existing table keeps its old layout even when columns are
         * added to the builder call.
         */
        public String build(SQLiteDatabase db) {
            buildQuery = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(name)
                    .append(" (");

            // only the first column can be the primary key
            buildQuery.append(columns.get(0).name).append(" ").append(columns.get(0).type);
            // INTEGER PRIMARY KEY makes id the table's rowid, which is why insert returns the id
            // itself.
            if (columns.get(0).isPrimaryKey)
                buildQuery.append(" PRIMARY KEY ");

            for (int i = 1; i < columns.size(); i++) {
                Column column = columns.get(i);
                buildQuery.append(",").append(column.name).append(" ").append(column.type);

                // For m_date this turns the column into "m_date TEXT not null default 0".
                if (column.defaultValue != null)
                    buildQuery.append(" not null default ").append(column.defaultValue);
            }

            buildQuery.append(")");
            // execSQL throws on a failing statement, so one bad table stops createTables before
            // the tables after it are made.
            db.execSQL(buildQuery.toString());
            return buildQuery.toString();
        }

        /**
         * Drops the table if it is present and builds it again, losing all its rows. createTables
         * only calls build, which is why existing data survives there.
         */
        public String dropAndBuild(SQLiteDatabase db) {
            db.execSQL("drop TABLE IF EXISTS " + name + ";");
            return build(db);
        }
    }

}
