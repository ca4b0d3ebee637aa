/*
 * Robolectric tests that feed data messages straight into the app's FirebaseMessagingService. They
 * check what it stores in the staff database, which system notifications it posts and where those
 * lead. push builds a RemoteMessage from key/value pairs, calls onMessageReceived on a freshly
 * created service and pumps the looper. notifications and single read the shadow
 * NotificationManager, and topics reads the locally stored topic set. Every test first logs in
 * teacher 2001 (tpy 77), so stored rows and notifications have a teacher to belong to. The cases
 * cover student messages, an open chat, a read-only year, the sound preference, incoming
 * notifications and topic subscriptions.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.LocalState;
import com.google.firebase.messaging.RemoteMessage;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.firebase.FirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static iq.alkafeel.smartschools.staff.StaffChatTest.chatWithAli;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.column;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.tap;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.teacherHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B5: teacher pushes (to=2, or a topic broadcast for the last logged-in teacher) through the app's FirebaseMessagingService. */
public class StaffPushTest extends AppTest {

    /**
     * The same text is pushed and then looked for in the chat screen and in the notification.
     */
    private static final String TEXT = "أستاذ، متى موعد الامتحان؟";

    @Test
    public void studentMessageIsStoredAndNotifiedAndOpensTheChat() throws Exception {
        Activity home = teacherHome("2001");
        pushMessage();
        // Message 900 from person 10 is stored under tpy 77 with seen "0", so it counts as unread.
        assertEquals(Arrays.asList("0"), column("select seen from studentmessages where messages_id=900 and tpyid=77 and personid=10", "seen"));
        Notification shown = single();
        assertEquals("علي حسين جاسم", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TEXT, shown.extras.getString(Notification.EXTRA_TEXT));
        // With the message-sound preference untouched the notification has a sound; the
        // switched-off test checks the opposite.
        assertNotNull(shown.sound);
        // The saved intent inside the notification's PendingIntent shows which screen a tap on the
        // notification would open.
        Intent chat = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened for the sender, person 10.
        assertEquals("10", chat.getStringExtra("user_id"));
        // the conversation list shows the unread message
        tap(home, "الرسائل");
        Activity messengers = follow(home);
        pump(300);
        // The conversation list shows an unread count of 1 for the pushed message.
        assertTrue(texts(messengers.findViewById(R.id.massengerlist)).toString(),
                texts(messengers.findViewById(R.id.massengerlist)).contains("1"));
    }

    @Test
    public void messageForTheOpenChatShowsInItWithoutANotification() throws Exception {
        // chatWithAli opens the teacher's conversation with person 10, the sender of the pushed
        // message.
        Activity chat = chatWithAli(teacherHome("2001"));
        pushMessage();
        assertTrue(texts(chat).toString(), texts(chat).contains(TEXT));
        // A message for the chat on screen is stored as already read (seen "1"), and no
        // notification is posted.
        assertEquals(Arrays.asList("1"), column("select seen from studentmessages where messages_id=900", "seen"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void switchedOffMessageSoundIsHonoured() throws Exception {
        teacherHome("2001");
        // commit writes synchronously, so the service sees msgSound false when the push arrives.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("msgSound", false).commit();
        pushMessage();
        assertNull(single().sound);
    }

    @Test
    public void readOnlyYearTakesNoMessages() throws Exception {
        Activity home = teacherHome("2001");
        // Only tpy 77, the addressed year, becomes read-only; the message must then be neither
        // stored nor notified.
        DataBase.getInstance(home).getWritableDatabase().execSQL("update tpy set app_state=3 where id=77");
        pushMessage();
        assertEquals(0, column("select text from studentmessages where messages_id=900", "text").size());
        assertEquals(0, notifications().size());
    }

    @Test
    public void topicNotificationIsStoredForTheStaffAndOpensItsDetail() throws Exception {
        teacherHome("2001");
        // The message carries tpyid 0, yet the assertion expects the row under totpyid 77, the
        // logged-in teacher.
        push("to", "2", "fcmtype", "notification", "id", "950", "tpyid", "0", "yearid", "7", "topicid", "4",
                "title", "اجتماع أولياء الأمور", "message", "يعقد الاجتماع يوم السبت", "type", "1", "date", "1735000000",
                "destination", "الكادر التدريسي", "source", "إدارة المدرسة", "isdeleted", "0", "imagenumber", "0");
        assertEquals(Arrays.asList("اجتماع أولياء الأمور"), column("select title from incomenotifications where notification_id=950 and totpyid=77", "title"));
        // Starting the notification's saved intent must open NotificationActivity showing the
        // stored fields.
        Activity detail = start(shadowOf(single().contentIntent).getSavedIntent());
        pump(200);
        assertEquals(NotificationActivity.class, detail.getClass());
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList(
                "اجتماع أولياء الأمور", "يعقد الاجتماع يوم السبت", "من : إدارة المدرسة", "الى : الكادر التدريسي")));
    }

    @Test
    public void topicBroadcastWithoutAddresseeReachesTheLastLoggedInTeacher() throws Exception {
        teacherHome("2001");
        // This broadcast has no "to" key, and the row is still expected under the logged-in
        // teacher's tpy 77.
        push("type", "1", "fcmtype", "notification", "id", "951", "tpyid", "0", "yearid", "7", "topicid", "4",
                "title", "تعطيل الدوام", "message", "يعطل الدوام غداً", "date", "1735000000",
                "destination", "الكادر التدريسي", "source", "إدارة المدرسة", "isdeleted", "0", "imagenumber", "0");
        assertEquals(Arrays.asList("تعطيل الدوام"), column("select title from incomenotifications where notification_id=951 and totpyid=77", "title"));
        assertEquals("تعطيل الدوام", single().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void topicsAreAddedAndRemovedWithTheirSubscription() throws Exception {
        teacherHome("2001");
        // add_topic for tpy 77 with topic id 9 must both store a mytopics row and add the name to
        // the local topics set.
        push("to", "2", "fcmtype", "add_topic", "tpy_id", "77", "id", "9", "topic", "exam_committee");
        assertEquals(Arrays.asList("exam_committee"), column("select topic from mytopics where tpyid=77 and topicid=9", "topic"));
        assertTrue(topics().contains("exam_committee"));
        push("to", "2", "fcmtype", "remove_topic", "tpy_id", "77", "id", "9", "topic", "exam_committee");
        // After remove_topic, no row with topic id 9 may remain under any tpy.
        assertEquals(0, column("select topic from mytopics where topicid=9", "topic").size());
        assertFalse(topics().contains("exam_committee"));
    }

    private static void pushMessage() {
        // destid 20 is the teacher's person id and sourceid 10 the student; tpyid 77 picks the
        // teacher's year.
        push("to", "2", "fcmtype", "message", "id", "900", "destid", "20", "sourceid", "10", "fullName", "علي حسين جاسم",
                "classname", "الأول المتوسط - أ", "text", TEXT, "date", "1735000000", "isdeleted", "0", "tpyid", "77");
    }

    /** Delivers a data message to the app's messaging service as Firebase would. */
    protected static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // The varargs must be pairs: an odd count throws at i + 1, and a repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // create() runs the service's onCreate; onMessageReceived is then called synchronously on
        // the test thread.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The pump lets work the service posted to the main looper, such as updating an open chat,
        // finish before assertions.
        pump(200);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Notification single() {
        // Fails unless exactly one notification was posted, then returns it.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    private static java.util.Set<String> topics() {
        // An empty set stands in when no topics have been stored yet.
        return LocalState.preferences().getStringSet("topics", new java.util.HashSet<String>());
    }
}
