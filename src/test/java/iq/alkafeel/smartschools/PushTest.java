/*
 * Delivers data messages to FirebaseMessagingService the way Firebase does, by setting up the
 * service and calling onMessageReceived. It then reads what the app did: rows in the DBFlow tables
 * or the staff database, the notification posted, and the screen its content intent opens. Tests
 * first log accounts in through the launcher and wait for their data sync, because routing depends
 * on which students and teacher are stored and which account came last. pushSilently clears the
 * notification manager before each delivery so only that message's notifications are counted, and
 * tap replays a notification's saved intent. The helpers are static so TopicsTest and
 * ReceiversTest reuse them.
 */
package iq.alkafeel.smartschools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;


import com.google.firebase.messaging.RemoteMessage;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.staff.DBHelper;
import iq.alkafeel.smartschools.student.activities.NotificationShowActivity;
import iq.alkafeel.smartschools.student.fragments.AbsenceFragment;
import iq.alkafeel.smartschools.student.fragments.ArticleReadFragment;
import iq.alkafeel.smartschools.student.fragments.InfoFragment;
import iq.alkafeel.smartschools.student.fragments.MarksTabsFragment;
import iq.alkafeel.smartschools.student.fragments.MessagingFragment;
import iq.alkafeel.smartschools.student.fragments.VacationsFragment;
import iq.alkafeel.smartschools.student.model.Absence;
import iq.alkafeel.smartschools.student.model.Absence_Table;
import iq.alkafeel.smartschools.student.model.Behavior;
import iq.alkafeel.smartschools.student.model.Behavior_Table;
import iq.alkafeel.smartschools.student.model.Mark;
import iq.alkafeel.smartschools.student.model.Mark_Table;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Message_Table;
import iq.alkafeel.smartschools.student.model.Rating;
import iq.alkafeel.smartschools.student.model.Rating_Table;
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.student.model.Vacation_Table;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.firebase.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B1-B4, B6 (and the chat receiver of B12): pushes delivered to the app's FirebaseMessagingService
 * as Firebase delivers them, how they are routed, what they store, the notifications they post and
 * where a tap on those leads.
 */
public class PushTest extends AppTest {


    @Test
    public void newTokenCreatesTheNotificationChannels() {
        // onNewToken alone creates the three channels; no message is delivered in this test.
        Robolectric.setupService(FirebaseMessagingService.class).onNewToken("token-1");
        NotificationManager manager = notificationManager();
        assertEquals("التبليغات", manager.getNotificationChannel("nt_id").getName().toString());
        assertEquals("الرسائل", manager.getNotificationChannel("msg_id").getName().toString());
        assertEquals("التحديثات", manager.getNotificationChannel("up_id").getName().toString());
        // Only the updates channel is checked for high importance.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("up_id").getImportance());
    }

    @Test
    public void markPushIsStoredNotifiedAndOpensTheMarks() throws Exception {
        student("1001");
        // "to" 1 addresses the student side and type 2 carries a mark. The payload is lenient JSON
        // with unquoted keys and single-quoted strings.
        Notification notification = push("to", "1", "type", "2", "payload", "{spyId: 501, type: 3, typeName: 'امتحان الشهر الثاني', month: 12,"
                + " monthName: 'كانون الأول', courseid: 13, coursename: 'العلوم', date: 1733011200, markid: 200, mark: '77'}");
        Mark mark = SQLite.select().from(Mark.class).where(Mark_Table.id.eq(200)).querySingle();
        assertEquals("77", mark.getMark());
        // spyId 501 from the payload ties the mark to student 1001.
        assertEquals(501, mark.getSpyId());
        assertEquals("تم اضافة درجة", shadowOf(notification).getContentTitle());
        // The text joins the course name and the mark with " : ".
        assertEquals("العلوم : 77", shadowOf(notification).getContentText());
        assertEquals("nt_id", notification.getChannelId());
        assertEquals(MarksTabsFragment.class, top(tap(notification)).getClass());
    }

    @Test
    public void ratingPushStoresRatingAndBehaviourUnderOneNotification() throws Exception {
        student("1001");
        // Type 1 carries a rating and a behaviour record together, and push asserts that both
        // produce only one notification.
        Notification notification = push("to", "1", "type", "1", "payload", "{spyId: 501, rating: {id: 20, date: 1733011200, rating: 'جيد جداً'},"
                + " behavior: {id: 21, date: 1733011200, behavior: 'منضبط'}}");
        Rating rating = SQLite.select().from(Rating.class).where(Rating_Table.id.eq(20)).querySingle();
        Behavior behavior = SQLite.select().from(Behavior.class).where(Behavior_Table.id.eq(21)).querySingle();
        assertEquals("جيد جداً", rating.getRating());
        // A new rating is stored unseen.
        assertFalse(rating.isSeen());
        assertEquals("منضبط", behavior.getRating());
        assertEquals("تم اضافة تقييم", shadowOf(notification).getContentTitle());
        assertEquals(InfoFragment.class, top(tap(notification)).getClass());
    }

    @Test
    public void absencePushIsStoredAndOpensTheAbsences() throws Exception {
        student("1001");
        // Type 3 is an absence; from and to are Unix seconds one day (86400 s) apart.
        Notification notification = push("to", "1", "type", "3", "payload",
                "{spyId: 501, id: 30, details: 'غياب بلا عذر', from: 1733011200, to: 1733097600, date: 1733011200}");
        Absence absence = SQLite.select().from(Absence.class).where(Absence_Table.id.eq(30)).querySingle();
        // The dates are stored as given, in seconds.
        assertEquals(1733011200, absence.getFromDate());
        assertEquals(1733097600, absence.getToDate());
        assertEquals("تم اضافة غياب", shadowOf(notification).getContentTitle());
        assertEquals(AbsenceFragment.class, top(tap(notification)).getClass());
    }

    @Test
    public void vacationPushIsStoredAndOpensTheVacations() throws Exception {
        student("1001");
        // Type 4 is a vacation; here from and to are the same day.
        Notification notification = push("to", "1", "type", "4", "payload",
                "{spyId: 501, id: 40, details: 'إجازة مرضية', from: 1733011200, to: 1733011200, date: 1733011200}");
        Vacation vacation = SQLite.select().from(Vacation.class).where(Vacation_Table.id.eq(40)).querySingle();
        assertEquals("إجازة مرضية", vacation.getDetail());
        assertEquals("تم اضافة اجازة", shadowOf(notification).getContentTitle());
        // Only the end of the text is checked: the details come on their own line after whatever
        // precedes them.
        assertTrue(shadowOf(notification).getContentText().toString().endsWith("\nإجازة مرضية"));
        assertEquals(VacationsFragment.class, top(tap(notification)).getClass());
    }

    @Test
    public void messagePushIsNotifiedAndOpensTheChatWithTheTeacher() throws Exception {
        student("1001");
        // Type 5 is a chat message; message() builds one from teacher tpy 77 to spy 501, not
        // deleted.
        Notification notification = push("to", "1", "type", "5", "payload", message(60, "هل أكملت الواجب؟", 0));
        Message message = SQLite.select().from(Message.class).where(Message_Table.id.eq(60)).querySingle();
        assertFalse(message.isSeen());
        // The id of the posted notification is kept on the message row.
        assertTrue(message.getNotificationId() > 0);
        assertEquals("رسالة جديدة: أ. حسن كاظم", shadowOf(notification).getContentTitle());
        assertEquals("هل أكملت الواجب؟", shadowOf(notification).getContentText());

        Activity main = tap(notification);
        assertEquals(MessagingFragment.class, top(main).getClass());
        assertTrue(texts(main).toString(), texts(main).contains("هل أكملت الواجب؟"));
    }

    @Test
    public void messageToTheOpenChatIsShownThereWithoutNotification() throws Exception {
        student("1001");
        // Tapping the first message's notification leaves the chat with the teacher open.
        Activity chat = tap(push("to", "1", "type", "5", "payload", message(60, "هل أكملت الواجب؟", 0)));
        // While that chat is open, the second message posts no notification.
        assertNull(pushSilently("to", "1", "type", "5", "payload", message(61, "أحسنت", 0)));
        // 500 ms lets the chat add the new message before its texts are read.
        pump(500);
        assertTrue(texts(chat).toString(), texts(chat).contains("أحسنت"));
        // A message shown in the open chat is stored as seen at once.
        assertTrue(SQLite.select().from(Message.class).where(Message_Table.id.eq(61)).querySingle().isSeen());
    }

    @Test
    public void deletedMessagePushRemovesTheMessage() throws Exception {
        student("1001");
        push("to", "1", "type", "5", "payload", message(60, "هل أكملت الواجب؟", 0));
        // The same id 60 with isdeleted 1 removes the row and posts nothing.
        assertNull(pushSilently("to", "1", "type", "5", "payload", message(60, "هل أكملت الواجب؟", 1)));
        assertNull(SQLite.select().from(Message.class).where(Message_Table.id.eq(60)).querySingle());
    }

    @Test
    public void topicBroadcastReachesOnlyTheStudentsHoldingTheTopic() throws Exception {
        // Students 1001 and 1002 are both stored, as persons 10 and 11; synced(11) waits for the
        // second one's data.
        addAccount(student("1001"), "1002");
        synced(11);
        // Topic 1 is class_31, which only 1001 of the two holds.
        Notification notification = push(broadcast(90, 1, "2"));
        List<iq.alkafeel.smartschools.student.model.Notification> rows = SQLite.select()
                .from(iq.alkafeel.smartschools.student.model.Notification.class).queryList();
        List<Integer> spies = new ArrayList<>();
        // Rows for broadcast 90 are collected by spy id; only 501 may appear.
        for (iq.alkafeel.smartschools.student.model.Notification row : rows) if (row.getId() == 90) spies.add(row.getSpyId());
        assertEquals("[501]", spies.toString());
        assertEquals("واجب العلوم", shadowOf(notification).getContentTitle());

        // The saved intent is inspected without starting it: it names the screen and carries the
        // notification and spy ids.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotificationShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(90, open.getIntExtra("id", 0));
        assertEquals(501, open.getIntExtra("spy_id", 0));
    }

    @Test
    public void schoolWideBroadcastStoresARowPerStudentUnderOneNotification() throws Exception {
        addAccount(student("1001"), "1002");
        synced(11);
        // Topic 3, all students, is held by both, so two rows with id 91 are stored, while push
        // still asserts one notification.
        push(broadcast(91, 3, "1"));
        assertEquals(2, SQLite.select().from(iq.alkafeel.smartschools.student.model.Notification.class)
                .where(iq.alkafeel.smartschools.student.model.Notification_Table.id.eq(91)).queryList().size());
    }

    @Test
    public void deletedBroadcastRemovesTheNotificationRow() throws Exception {
        student("1001");
        push(broadcast(90, 1, "2"));
        Map<String, String> deleted = broadcast(90, 1, "2");
        // The same broadcast again, now marked deleted.
        deleted.put("isdeleted", "1");
        assertNull(pushSilently(deleted));
        assertNull(SQLite.select().from(iq.alkafeel.smartschools.student.model.Notification.class)
                .where(iq.alkafeel.smartschools.student.model.Notification_Table.id.eq(90)).querySingle());
    }

    @Test
    public void articlePushOpensTheArticle() throws Exception {
        student("1001");
        // Article pushes carry no "to" or payload: type, id and title sit at the top level of the
        // data.
        Notification notification = push("type", "articles", "id", "3", "title", "تكريم المتفوقين");
        assertEquals("مقالة جديدة", shadowOf(notification).getContentTitle());
        assertEquals("تكريم المتفوقين", shadowOf(notification).getContentText());
        Activity main = tap(notification);
        assertEquals(ArticleReadFragment.class, top(main).getClass());
        // 2500 ms gives the article screen time to load the body before its text is checked.
        pump(2500);
        assertTrue(texts(main).toString(), texts(main).contains("كرمت إدارة المدرسة الطلاب المتفوقين في امتحانات الشهر الأول."));
    }

    /** B2: with a teacher as the last account, a broadcast the teacher does not take goes on to the students. */
    @Test
    public void broadcastFallsBackToTheStudentsWhenTheTeacherWasLast() throws Exception {
        // Teacher 2001 is added after student 1001, so the teacher is the last account.
        teacherAdded(student("1001"));
        push(broadcast(90, 1, "2"));
        assertNotNull(SQLite.select().from(iq.alkafeel.smartschools.student.model.Notification.class)
                .where(iq.alkafeel.smartschools.student.model.Notification_Table.id.eq(90)).querySingle());
    }

    /** B2: with a student as the last account, a staff broadcast no student holds goes on to the teacher. */
    @Test
    public void staffBroadcastFallsBackToTheTeacherWhenAStudentWasLast() throws Exception {
        teacherThenStudent();
        // Topic 4 is the staff topic, which no student holds, so the teacher side must take it
        // even though a student came last.
        Notification notification = push(broadcast(92, 4, "1"));
        assertEquals("اجتماع", shadowOf(notification).getContentTitle());
        // Read straight from the teacher's incomenotifications table, by notification id and tpy
        // id 77.
        assertEquals("اجتماع", teacherRow("select title from incomenotifications where notification_id = 92 and totpyid = 77"));
    }

    /** B2: "to" 2 goes to the teacher side whatever the last account was. */
    @Test
    public void teacherPushGoesToTheTeacherWhenAStudentWasLast() throws Exception {
        teacherThenStudent();
        // "to" 2 with fcmtype message is a student's message to the teacher; its fields sit at the
        // top level, not in a payload.
        Notification notification = push("to", "2", "fcmtype", "message", "id", "300", "destid", "20", "sourceid", "10",
                "fullName", "علي حسين جاسم", "classname", "الأول المتوسط - أ", "text", "سؤال عن الواجب", "date", "1733011200",
                "isdeleted", "0", "tpyid", "77");
        assertEquals("علي حسين جاسم", shadowOf(notification).getContentTitle());
        // Stored in studentmessages under the teacher's tpy id 77.
        assertEquals("سؤال عن الواجب", teacherRow("select text from studentmessages where messages_id = 300 and tpyid = 77"));
    }

    // ---------------------------------------------------------------------------------------------

    protected static Context app() {
        // The Robolectric application serves as the context for system services and both
        // databases.
        return RuntimeEnvironment.getApplication();
    }

    protected static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Waits until the student's first data sync after the login is stored. */
    protected static void synced(int personId) {
        // The last spy record's m_date reads "0" until the first sync after login stores a real
        // value, so the wait ends when it changes.
        until(() -> !"0".equals(DataBase.getInstance(app()).getLastSpyByPersonId(personId).getM_date()));
    }

    /** Logs the student in from the launcher and waits for the data sync that follows. */
    protected static Activity student(String code) throws Exception {
        // The code must reach the student main screen; a staff or rejected code fails here before
        // any wait.
        Activity main = login(launch(), code);
        assertEquals(iq.alkafeel.smartschools.student.activities.MainActivity.class, main.getClass());
        // The person id comes from the session the login just set.
        synced(SharedSession.getInstance().getPersonId());
        return main;
    }

    /** Adds an account through the drawer's "add account" row and returns the screen reached. */
    /** Logs teacher 2001 in, then adds student 1001, the last account. */
    protected static void teacherThenStudent() throws Exception {
        // Teacher first; waiting for the staff topic makes sure the teacher's login has finished
        // before the student is added.
        Activity main = login(launch(), "2001");
        until(() -> subscribed().contains("staff"));
        addAccount(main, "1001");
        // Student 1001 is person 10.
        synced(10);
    }

    /** The first column of the first row the query finds in the staff database, or null. */
    protected static String teacherRow(String query) {
        // Raw SQL against the staff side's database from DBHelper.
        Cursor cursor = DBHelper.getInstance(app()).getReadableDatabase().rawQuery(query, null);
        try {
            // An empty result gives null; finally closes the cursor whether or not a row was
            // found.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** Adds teacher 2001 and waits until the teacher's topics are stored. */
    protected static Activity teacherAdded(Activity main) throws Exception {
        Activity staff = addAccount(main, "2001");
        // The staff topic appearing among the subscriptions marks the teacher's login as done.
        until(() -> subscribed().contains("staff"));
        return staff;
    }

    /** The topics the device is subscribed to (the Firebase stand-in's record). */
    protected static List<String> subscribed() {
        // The stored set is copied into a new list, so callers such as sorted() can sort it
        // without touching the preference's set. A missing key yields an empty list.
        return new ArrayList<>(com.google.firebase.LocalState.preferences().getStringSet("topics", new java.util.HashSet<String>()));
    }

    protected static Map<String, String> data(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Reads key, value pairs. An odd count throws ArrayIndexOutOfBoundsException at the last
        // key, and a repeated key keeps the later value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    /** Delivers the data message and returns the one notification it posted. */
    protected static Notification push(String... keysAndValues) {
        return push(data(keysAndValues));
    }

    protected static Notification push(Map<String, String> data) {
        // push fails the test when the message posted nothing.
        Notification notification = pushSilently(data);
        assertNotNull("no notification", notification);
        return notification;
    }

    /** Delivers the data message; returns the notification it posted, or null. */
    protected static Notification pushSilently(String... keysAndValues) {
        return pushSilently(data(keysAndValues));
    }

    protected static Notification pushSilently(Map<String, String> data) {
        // Clearing first makes the list read below hold only what this message posted.
        notificationManager().cancelAll();
        // Each delivery sets up a fresh service instance and calls onMessageReceived on it
        // directly.
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // 200 ms gives the work the service starts time to finish before the notifications are
        // read.
        pump(200);
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        // One message may post at most one notification; more fails here.
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : posted.get(0);
    }

    /** A chat message from teacher 2001 (tpy 77) to student 1001 (spy 501). */
    protected static String message(int id, String text, int deleted) {
        // The text goes between single quotes unescaped, so it must not contain one.
        return "{spyId: 501, id: " + id + ", sourceid: 20, destid: 10, tpyid: 77, name: 'أ. حسن كاظم', text: '" + text
                + "', yearid: 7, date: 1733011200, isdeleted: " + deleted + "}";
    }

    /** A notification broadcast to the FCM topic with the given id (1 class_31, 3 all students, 4 staff). */
    protected static Map<String, String> broadcast(int id, int topic, String group) {
        // The group string goes into "type". topicid selects the title: topic 4 gets one title,
        // every other topic the other.
        return data("type", group, "fcmtype", "notification", "id", "" + id, "tpyid", "77", "yearid", "7", "topicid", "" + topic,
                "title", topic == 4 ? "اجتماع" : "واجب العلوم", "message", "حل تمارين الصفحة 50", "date", "1733011200",
                "destination", "الأول المتوسط - أ", "isdeleted", "0", "source", "أ. حسن كاظم", "imagenumber", "0");
    }

    /**
     * Does what a tap on the notification does: starts its intent; from LockActivity on, follows
     * the splash screen to the main screen, which opens the screen of the notification.
     */
    protected static Activity tap(Notification notification) throws Exception {
        // The saved intent is started directly rather than by sending the PendingIntent.
        Activity activity = start(shadowOf(notification.contentIntent).getSavedIntent());
        // Landing on LockActivity means the app starts cold. The lock screen leads to the splash
        // screen, the splash reaches the main screen after 2500 ms, and the main screen needs 500
        // ms more to open the notification's screen.
        if (activity instanceof LockActivity) {
            Activity splash = follow(activity);
            pump(2500);
            activity = follow(splash);
            pump(500);
        }
        return activity;
    }

    /** The fragment shown on top in the main screen's frame. */
}
