/*
 * Keeps the staff side's local SQLite copy of messages, contacts, notifications, topic
 * subscriptions and notification image links, all through one shared helper instance. Insert
 * methods write a row and, if its key already exists, update it instead. Contacts and topics are
 * refreshed in three steps: first clear the flags, then re-insert the current rows, then drop the
 * rows still unflagged. Dropping an unflagged topic also unsubscribes from its Firebase topic,
 * unless another tpy here or StudentDB still uses it. Query methods mostly filter by the global
 * Globals.tpyId and return open cursors that the caller must close.
 */
package iq.alkafeel.smartschools.staff;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.utils.DataBase;

/**
 * One instance per process, created lazily by getInstance; the constructor is private so every
 * caller shares the same open database.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Version and file name passed to SQLiteOpenHelper; raising Version makes the framework call
     * onUpgrade on existing installs.
     */
    private static final int Version = 1;
    private static final String DbName = "tesmartschool.db";
    /**
     * Lazily created singleton, guarded by the synchronized getInstance.
     */
    private static DBHelper dataBase;
    Context context;

    private DBHelper(Context context) {
        super(context, DbName, null, Version);
        this.context = context;
    }


    /**
     * Wraps the application context rather than the caller's, so an Activity passed here is not
     * kept alive by the static instance.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (dataBase == null) dataBase = new DBHelper(context.getApplicationContext());
        return dataBase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // IF NOT EXISTS makes each statement a no-op for tables already present, which onUpgrade
        // relies on when it calls onCreate again. studentmessages is keyed by messages_id alone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `studentmessages` (\n" +
                "\t`messages_id`\tINTEGER PRIMARY KEY  UNIQUE,\n" +
                "\t`tpyid`\tINTEGER,\n" +
                "\t`text`\tTEXT,\n" +
                "\t`classname`\tTEXT,\n" +
                "\t`fullName`\tTEXT,\n" +
                "\t`personid`\tINTEGER,\n" +
                "\t`staff`\tINTEGER,\n" +
                "\t`seen`\tINTEGER,\n" +
                "\t`isdeleted`\tINTEGER,\n" +
                "\t`mdate`\tTEXT\n" +
                ")");


        // fullName is declared INTEGER, but SQLite's type affinity still stores the name strings
        // passed by insert_contact as text.
        // id and tpyid form the key: a student of several tpies here has a row for each.
        db.execSQL("CREATE TABLE IF NOT EXISTS `contacts` (\n" +
                "\t`id`\tINTEGER ,\n" +
                "\t`tpyid`\tINTEGER,\n" +
                "\t`fullName`\tINTEGER,\n" +
                "\t`classname`\tTEXT,\n" +
                "\t`link`\tTEXT,\n" +
                "\t`personid`\tINTEGER,\n" +
                "\t`flag`\tINTEGER, \n" +
                "\t`isdeleted`\tINTEGER,\n" +
                "\t PRIMARY KEY (id, tpyid)\n" +
                ")");
        //incomenotifications
        db.execSQL("CREATE TABLE IF NOT EXISTS `incomenotifications` (\n" +
                "\t`notification_id`\tINTEGER ,\n" +
                "\t`fromtpyid`\tINTEGER,\n" +
                "\t`totpyid`\tINTEGER,\n" +
                "\t`title`\tTEXT,\n" +
                "\t`message`\tTEXT,\n" +
                "\t`destination`\tTEXT,\n" +
                "\t`source`\tTEXT,\n" +
                "\t`imagenumber`\tINTEGER,\n" +
                "\t`isdeleted`\tINTEGER,\n" +
                "\t`mdate`\tTEXT,\n" +
                "PRIMARY KEY (notification_id, totpyid))");
        //outcomenotifications
        db.execSQL("CREATE TABLE IF NOT EXISTS `outcomenotifications` (\n" +
                "\t`notification_id`\tINTEGER PRIMARY KEY  UNIQUE,\n" +
                "\t`tpyid`\tINTEGER,\n" +
                "\t`title`\tTEXT,\n" +
                "\t`message`\tTEXT,\n" +
                "\t`destination`\tTEXT,\n" +
                "\t`source`\tTEXT,\n" +
                "\t`type`\tTEXT,\n" +
                "\t`imagenumber`\tINTEGER,\n" +
                "\t`isdeleted`\tINTEGER,\n" +
                "\t`mdate`\tTEXT\n" +
                ")");

        // tpyid is declared TEXT but receives ints. The (topicid, tpyid) key gives one row per tpy
        // per topic, and unsubMyTopic relies on that to see whether another tpy shares a topic.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mytopics` (\n" +
                "\t`topicid`\tINTEGER,\n" +
                "\t`tpyid`\tTEXT,\n" +
                "\t`topic`\tTEXT, \n" +
                "\t`flag`\tINTEGER, \n" +
                "\t PRIMARY KEY (topicid, tpyid)\n" +
                ")");
        // The key covers both id and link, so one id can hold several distinct links.
        db.execSQL("CREATE TABLE IF NOT EXISTS `imagelink` (\n" +
                "\t`id`\tINTEGER ,\n" +
                "\t`link`\tTEXT\n" +
                ",PRIMARY KEY (id, link))");
    }

    /**
     * Drops only the message and notification tables and then recreates them; contacts, mytopics
     * and imagelink are not dropped, and onCreate's IF NOT EXISTS leaves them as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("Drop table if EXISTS studentmessages");
        db.execSQL("Drop table if EXISTS incomenotifications");
        db.execSQL("Drop table if EXISTS outcomenotifications");
        db.execSQL("Drop table if EXISTS image");
        onCreate(db);
    }


    public void insert_message(int message_id,
                               int tpyid,
                               String text,
                               int personid,
                               String fullName,
                               String classname,
                               int seen,
                               int staff, String mdate, int isdeleted
    ) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("messages_id", message_id);
            values.put("tpyid", tpyid);
            values.put("text", text);
            values.put("personid", personid);
            values.put("fullName", fullName);
            values.put("classname", classname);
            values.put("seen", seen);
            values.put("staff", staff);
            values.put("mdate", mdate);
            values.put("isdeleted", isdeleted);
            // With CONFLICT_IGNORE a duplicate messages_id yields -1 instead of an exception,
            // which is what selects the update branch.
            long i = db.insertWithOnConflict("studentmessages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (i == -1) {
                // Removing seen before the update keeps the local read state of an existing
                // message; every other column is overwritten with the new values.
                values.remove("seen");
                String where = "messages_id=?";
                db.update("studentmessages", values, where, new String[]{message_id + ""});

            }
        } catch (Exception e) {

        }
    }


    /**
     * The row is always stored under the current Globals.tpyId, and flag is set to 1, marking the
     * contact as present in the latest refresh (see clearContacts and deleteOldContacts).
     */
    public void insert_contact(int id,
                               String fullName,
                               String classname,
                               String link, int isdeleted
    ) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", id);
            values.put("fullName", fullName);
            values.put("tpyid", Globals.tpyId);
            values.put("classname", classname);
            values.put("link", link);
            values.put("flag", 1);
            values.put("isdeleted", isdeleted);
            long i = db.insertWithOnConflict("contacts", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (i == -1) {
                String where = "id=? and tpyid=?";
                // The update matches the full (id, tpyid) key, so a contact stored under another
                // tpy is left untouched.
                db.update("contacts", values, where, new String[]{id + "", Globals.tpyId + ""});
            }
        } catch (Exception e) {

        }
    }


    /**
     * Unlike the other insert methods, this one has no try block, so database errors reach the
     * caller.
     */
    public void insert_incomenotifications(int notification_id,
                                           int fromtpyid,
                                           int totpyid,
                                           String title,
                                           String message,
                                           String destination,
                                           String source,
                                           String mdate,
                                           int isdeleted, int imagenumber
    ) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("notification_id", notification_id);
        values.put("fromtpyid", fromtpyid);
        values.put("totpyid", totpyid);
        values.put("title", title);
        values.put("message", message);
        values.put("destination", destination);
        values.put("source", source);
        values.put("mdate", mdate);
        values.put("imagenumber", imagenumber);
        values.put("isdeleted", isdeleted);
        // The conflict key is (notification_id, totpyid). The same notification sent to two tpies
        // here is therefore stored twice, and a repeat for one tpy is updated in place.
        long i = db.insertWithOnConflict("incomenotifications", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (i == -1) {
            String where = "notification_id=? and totpyid=?";
            db.update("incomenotifications", values, where, new String[]{notification_id + "", totpyid + ""});
        }
    }


    /**
     * Setting flag to 1 marks the topic as still wanted for this tpy, so a following unsubMyTopic
     * keeps it.
     */
    void insert_mytopics(int topicid, int tpyid, String topic) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("topicid", topicid);
            values.put("tpyid", tpyid);
            values.put("topic", topic);
            values.put("flag", 1);
            long i = db.insertWithOnConflict("mytopics", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (i == -1) {
                String where = "topicid=? and tpyid=?";
                db.update("mytopics", values, where, new String[]{topicid + "", tpyid + ""});
            }
        } catch (Exception e) {

        }
    }


    /**
     * First step of a topic refresh: every topic of the tpy is marked stale until insert_mytopics
     * re-flags it. getReadableDatabase normally hands back the same writable connection, so the
     * UPDATE goes through.
     */
    public void clearMyTopic(int tpyid) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("update mytopics set flag = 0 WHERE tpyid=" + tpyid);
    }

    /**
     * First step of a contact refresh; rows re-inserted by insert_contact get flag 1 back.
     */
    public void clearContacts(int tpyid) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("update contacts set flag = 0 WHERE tpyid=" + tpyid);
    }

    /**
     * Last step of a contact refresh: removes the rows of this tpy that were not re-inserted since
     * clearContacts.
     */
    public void deleteOldContacts(int tpyid) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("delete from contacts WHERE tpyid=" + tpyid + " and flag =0 ");
    }

    /**
     * Last step of a topic refresh. For each stale topic of this tpy, it unsubscribes only if no
     * other tpy row here and no StudentDB user still needs that topic, and then it deletes the
     * stale rows.
     */
    public void unsubMyTopic(int tpyid) {
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor topiccursor = db1.rawQuery("select topic, topicid from mytopics WHERE tpyid=" + tpyid + " and flag =0", null);
        if (topiccursor.moveToFirst()) {
            do {
                SQLiteDatabase db = this.getReadableDatabase();
                // Any row for the same topicid under a different tpyid means another tpy still
                // needs the topic.
                Cursor c = db.rawQuery("select  topic from mytopics WHERE tpyid !=" + tpyid + " and topicid ='" + topiccursor.getInt(topiccursor.getColumnIndex("topicid")) + "'", null);
                // unsubscribe only when no other tpy still uses this topic
                if (!c.moveToFirst()) {
                    // If the topic is shared with the student side of the app, the Firebase
                    // subscription is kept too.
                    if (!StudentDB.useTopic(context, topiccursor.getInt(topiccursor.getColumnIndex("topicid")))) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topiccursor.getString(topiccursor.getColumnIndex("topic")));
                    }
                }
                c.close();

            } while (topiccursor.moveToNext());

        }
        // The delete runs after the loop, so the cursor has read every stale row before the rows
        // go.
        db1.execSQL("delete from mytopics WHERE tpyid=" + tpyid + " and flag =0 ");
        topiccursor.close();
    }


    void insert_outcomenotifications(int notification_id,
                                     int tpyid,
                                     String title,
                                     String message,
                                     String destination,
                                     String source,
                                     String type,
                                     String mdate,
                                     int isdeleted, int imagenumber
    ) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("notification_id", notification_id);
            values.put("tpyid", tpyid);
            values.put("title", title);
            values.put("message", message);
            values.put("destination", destination);
            values.put("source", source);
            values.put("type", type);
            values.put("mdate", mdate);
            values.put("imagenumber", imagenumber);
            values.put("isdeleted", isdeleted);
            // The key is notification_id alone, so a repeat id replaces the stored row, whatever
            // its tpyid.
            long i = db.insertWithOnConflict("outcomenotifications", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (i == -1) {
                String where = "notification_id=?";
                db.update("outcomenotifications", values, where, new String[]{notification_id + ""});
            }
        } catch (Exception e) {

        }
    }

    /**
     * Before querying, marks every message of the person as seen, across all tpies. The rows come
     * back oldest first by the mdate text. The caller must close the returned cursor.
     */
    Cursor get_messages(String personid, String tpyid) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.execSQL("update studentmessages set seen = 1 WHERE personid=" + personid);
        String query = "select * from studentmessages WHERE personid=" + personid + " and isdeleted=0 and tpyid=" + tpyid + " order by mdate";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    /**
     * Filters by id only, so if the contact is stored under several tpies, the link comes from
     * whichever row SQLite returns first. Returns null when there is no match.
     */
    String get_image(int personid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select link from contacts WHERE id=" + personid;
        Cursor c = db.rawQuery(query, null);
        if (c.moveToNext()) {
            String link = c.getString(c.getColumnIndex("link"));
            c.close();
            return link;
        }
        c.close();
        return null;
    }

    int get_unreadmessagescount(int personid) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts the rows that are unseen, not deleted and have staff = 0. get_messages later sets
        // seen to 1 for them.
        String query = "select * from studentmessages WHERE personid=" + personid + " and seen = 0 " +
                " and staff = 0 and isdeleted=0  ";
        Cursor c = db.rawQuery(query, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    Cursor get_messengers_list() {
        SQLiteDatabase db = this.getReadableDatabase();
        // GROUP BY personid yields one row per person. SQLite fills the other columns from a row
        // of the group that it picks itself, and the list is ordered by that row's mdate.
        String query = "select * from studentmessages where isdeleted=0 and tpyid =" + Globals.tpyId + " group by personid " +
                " order by mdate desc ";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    Cursor get_contact_list() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Sorted by the classname text, so contacts of the same class come out together.
        String query = "select * from contacts where tpyid =" + Globals.tpyId + " " +
                " order by classname ";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    /**
     * tpyid is passed as a string and pasted unquoted into the query, so it must hold a plain
     * number.
     */
    Cursor getContactByid(int personid, String tpyid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from contacts where id=" + personid + " and tpyid =" + tpyid;
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    /**
     * Lists the notifications received by the current tpy, newest first by mdate text.
     */
    Cursor get_teacherNotification_list() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from incomenotifications where  isdeleted=0 and totpyid=" + Globals.tpyId + " " +
                " order by mdate desc ";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    /**
     * type is pasted in unquoted; against the TEXT column, a value such as "1" is compared as the
     * text '1'.
     */
    Cursor get_studentNotification_list(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from outcomenotifications where  isdeleted=0 and tpyid=" + Globals.tpyId + " and type=" + type + " " +
                " order by mdate desc";
        Cursor c = db.rawQuery(query, null);
        return c;
    }

    /**
     * Returns every tpyid that has a row for the topic, whatever its flag.
     */
    Cursor get_tpy_list(int topicid) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select tpyid from mytopics where topicid=" + topicid;
        Cursor c = db.rawQuery(query, null);
        return c;
    }


    /**
     * Returns false whenever DataBase lists no tpies, even if mytopics still has rows. Otherwise
     * it returns true if any row of any tpy has this topicid.
     */
    public static boolean useTopic(int topicid, Context context) {
        int size = DataBase.getInstance(context).getTpies().size();
        if (size > 0) {
            DBHelper db = DBHelper.getInstance(context);
            SQLiteDatabase db2 = db.getReadableDatabase();
            String query = "select * from mytopics where  topicid=" + topicid;
            Cursor c = db2.rawQuery(query, null);
            int num = c.getCount();
            c.close();
            return num > 0;
        } else {
            return false;
        }
    }

    /**
     * Removes all local data of every tpy that DataBase lists for the person, and drops the
     * Firebase topic subscriptions that StudentDB does not still need.
     */
    public static void deletePerson(Context context, int personid) {
        List<Tpy> tpyList = DataBase.getInstance(context).getTpies(personid);
        for (Tpy tpy : tpyList) {
            SQLiteDatabase db1 = DBHelper.getInstance(context).getWritableDatabase();
            db1.execSQL("delete from studentmessages where tpyid =" + tpy.getId());
            db1.execSQL("delete from contacts where tpyid =" + tpy.getId());
            db1.execSQL("delete from incomenotifications where totpyid =" + tpy.getId());
            db1.execSQL("delete from outcomenotifications where tpyid =" + tpy.getId());
            Cursor topiccursor = db1.rawQuery("select topic ,topicid from mytopics where  tpyid=" + tpy.getId(), null);
            if (topiccursor.moveToFirst()) {
                do {
                    topiccursor.getString(topiccursor.getColumnIndex("topic"));
                    topiccursor.getInt(topiccursor.getColumnIndex("topicid"));
                    // Only StudentDB is consulted here; rows of the same topic under other tpies
                    // of this table are not checked, unlike in unsubMyTopic.
                    if (!StudentDB.useTopic(context, topiccursor.getInt(topiccursor.getColumnIndex("topicid")))) {
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(topiccursor.getString(topiccursor.getColumnIndex("topic")));
                    }
                } while (topiccursor.moveToNext());

            }
            // Runs after the topic loop, so the cursor has seen every topic before the rows are
            // deleted.
            db1.execSQL("delete from mytopics where tpyid =" + tpy.getId());

        }
    }

    public void insert_imagelink(int notification_id,
                                 String link


    ) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", notification_id);
            values.put("link", link);
            // A conflict happens only when the same (id, link) pair already exists; a new link for
            // an existing id is inserted as another row.
            long i = db.insertWithOnConflict("imagelink", null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (i == -1) {
                String where = "id=?";
                db.update("imagelink", values, where, new String[]{notification_id + ""});
            }
        } catch (Exception e) {

        }
    }


    /**
     * Returns every stored link for the notification id; the caller must close the cursor.
     */
    Cursor get_noti_imagelinks(int notification_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select * from imagelink where  id=" + notification_id;
        Cursor c = db.rawQuery(query, null);
        return c;
    }


}
