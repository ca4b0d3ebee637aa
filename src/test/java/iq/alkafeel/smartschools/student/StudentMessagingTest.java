/*
 * Drives the student app's contacts and conversation screens end to end against the in-process
 * school server, using the login, menu, wait and list helpers of StudentHomeTest and the section
 * reader of StudentRecordsTest. Every test first logs in with code 1001, and most then reach a
 * conversation through openChat or the home card, type into the send box and click send. Results
 * are checked on screen, through toasts and in the rows DBFlow stores. Server state is changed by
 * reflection on SchoolServer's private maps, so the field names used here must match the server's.
 * A lost network is made either by clearing the shadow ConnectivityManager's active network or by
 * stopping the server.
 */
package iq.alkafeel.smartschools.student;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.server.SchoolServer;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Contact_Table;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Message_Table;
import iq.alkafeel.smartschools.student.utils.adapters.ContactsListAdapter;
import iq.alkafeel.smartschools.student.utils.adapters.MainViewListAdapter;
import iq.alkafeel.smartschools.student.utils.adapters.MessagesListAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static iq.alkafeel.smartschools.student.StudentHomeTest.addSecondStudent;
import static iq.alkafeel.smartschools.student.StudentHomeTest.list;
import static iq.alkafeel.smartschools.student.StudentHomeTest.loginStudent;
import static iq.alkafeel.smartschools.student.StudentHomeTest.openMenu;
import static iq.alkafeel.smartschools.student.StudentHomeTest.serverRecords;
import static iq.alkafeel.smartschools.student.StudentHomeTest.waitFor;
import static iq.alkafeel.smartschools.student.StudentRecordsTest.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S7, S8: the teachers a student may write to, and the conversation with one of them. */
@Config(shadows = StudentHomeTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StudentMessagingTest extends AppTest {

    /**
     * The whole section is compared in order: the app bar title, then the first contact's name,
     * latest message and a count of 1, then a second contact with no preview or count. Any extra
     * text in a contact row breaks the equality.
     */
    @Test
    public void contactsShowTheTeachersWithUnreadMessages() throws Exception {
        MainActivity main = loginStudent("1001");
        // Menu id 5 is looked up in the view model's sparse menu items, so it must exist there;
        // the section it opens is the one whose app bar title is the first expected text.
        openMenu(main, 5);
        assertEquals(Arrays.asList("المراسلة", "أ. حسن كاظم", "أهلاً علي، يرجى إحضار دفتر الواجبات غداً", "1", "ست مريم جواد"),
                section(main));
    }

    @Test
    public void openingAConversationShowsItAndMarksItRead() throws Exception {
        MainActivity main = openChat("أ. حسن كاظم");
        // openChat only pumps a fixed time, so this waits until the reply text has loaded before
        // the section is read.
        waitFor(main, "حاضر أستاذ");
        List<String> shown = section(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("المراسلة", "أ. حسن كاظم", "أهلاً علي، يرجى إحضار دفتر الواجبات غداً")));
        // This checks the stored message 9, not the screen, so opening the conversation must also
        // persist the read flag; querySingle gives null if the row is missing, and the test then
        // fails with a NullPointerException rather than an assertion message.
        assertTrue(SQLite.select().from(Message.class).where(Message_Table.id.eq(9)).querySingle().isSeen());
    }

    /**
     * The photo bytes are placed under a .gif path in the server's uploads and the teacher record
     * is pointed at them. Any drawable on the toolbar icon after the messages load shows the GIF
     * was decoded and set.
     */
    @Test
    public void aTeacherWhosePhotoIsAGifIsShownInTheConversationsBar() throws Exception {
        // a 1 x 1 GIF
        teacherPhotoIs(server, 77, "teaching_staff/t77.gif",
                Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT));
        MainActivity main = openChat("أ. حسن كاظم");
        waitFor(main, "حاضر أستاذ");
        assertNotNull(((ImageView) main.findViewById(R.id.st_toolbar_icon)).getDrawable());
    }

    @Test
    public void theDateOfAConversationTheStudentCannotWriteToSitsAboveItsOldestMessage() throws Exception {
        // With the teacher record's app_state set to 2, the send box must be hidden, as the GONE
        // check below confirms.
        serverRecords(server, "tpys").get(77).put("app_state", 2);
        MainActivity main = openChat("أ. حسن كاظم");
        waitFor(main, "حاضر أستاذ");
        RecyclerView chat = list(main.findViewById(R.id.st_main_frame), MessagesListAdapter.class);
        assertEquals(View.GONE, main.findViewById(R.id.st_messaging_send_text).getVisibility());
        // both messages are of one day: its date goes above the older one only
        assertTrue(chat.getLayoutManager().getTopDecorationHeight(row(chat, "أهلاً علي، يرجى إحضار دفتر الواجبات غداً")) > 0);
        // A positive top decoration on the older row and zero on the newer one mean the date
        // header is drawn once per day, above that day's oldest message; row throws if the text is
        // not on an attached child.
        assertEquals(0, chat.getLayoutManager().getTopDecorationHeight(row(chat, "حاضر أستاذ")));
    }

    @Test
    public void sendsAMessageToTheTeacher() throws Exception {
        MainActivity main = openChat("أ. حسن كاظم");
        // The text is padded with spaces, but stored looks it up without them, so the message must
        // be trimmed before it is stored.
        send(main, "  شكراً أستاذ  ");
        // The send goes through the server asynchronously, so the row shows up in the database
        // only after the server answers; until polls for it.
        until(() -> stored("شكراً أستاذ") != null);
        Message sent = stored("شكراً أستاذ");
        assertTrue(sent.getId() > 10);
        assertEquals(77, sent.getTpyId());
        assertTrue(section(main).contains("شكراً أستاذ"));
    }

    /**
     * The teacher leaves every class only after the conversation is open, so the contact still
     * allows writing when send is clicked and the refusal has to come from the server's answer.
     * The app must then hide the send box, show the permission toast and persist canMessage as
     * false on the contact for teacher 78 and student 501.
     */
    @Test
    public void aTeacherNoLongerTeachingTheClassCannotBeWritten() throws Exception {
        MainActivity main = openChat("ست مريم جواد");
        teacherLeavesClass(server, 78);
        send(main, "السلام عليكم");
        until(() -> main.findViewById(R.id.st_messaging_send_text).getVisibility() == View.GONE);
        assertEquals("لا تمتلك الصلاحية للمراسلة مع الاستاذ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.st_messaging_send_text).getVisibility());
        Contact maryam = SQLite.select().from(Contact.class).where(Contact_Table.tpy.eq(78)).and(Contact_Table.spyId.eq(501)).querySingle();
        assertFalse(maryam.isCanMessage());
    }

    @Test
    public void aMessageWrittenOfflineIsSentByRetry() throws Exception {
        MainActivity main = openChat("أ. حسن كاظم");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original NetworkInfo is kept so it can be restored before the retry. Clearing it
        // makes the send fail on the connectivity check, before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        send(main, "سأحضره غداً");
        assertEquals("يرجى التحقق من حالة الاتصال بشبكة الانترنت", ShadowToast.getTextOfLatestToast());
        View retry = retryButton(main);
        assertNotNull(retry);

        // Connectivity is restored before the click, so the retry reaches the server and the
        // message is stored under its text.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.performClick();
        until(() -> stored("سأحضره غداً") != null);
        assertNotNull(stored("سأحضره غداً"));
    }

    @Test
    public void aMessageTheServerDoesNotTakeCanBeRetried() throws Exception {
        MainActivity main = openChat("أ. حسن كاظم");
        // Stopping the server makes the request itself fail while connectivity still looks fine.
        // This covers the server-side failure path: a retry button shows and nothing is stored.
        server.stop();
        send(main, "سأحضره غداً");
        until(() -> retryButton(main) != null);
        assertNotNull(retryButton(main));
        assertEquals(null, stored("سأحضره غداً"));
    }

    @Test
    public void theNewMessageOnTheHomeOpensTheConversation() throws Exception {
        MainActivity main = loginStudent("1001");
        RecyclerView cards = list(main.findViewById(R.id.st_main_frame), MainViewListAdapter.class);
        // Each home card showing the new-messages heading gets its first sender row clicked. If no
        // card matches, nothing is clicked and the waitFor below fails.
        for (int i = 0; i < cards.getChildCount(); i++)
            if (texts(cards.getChildAt(i)).contains("رسائل جديدة")) {
                // Passing RecyclerView.Adapter.class matches any shown nested list, so the first
                // shown RecyclerView inside the card is taken.
                RecyclerView senders = list(cards.getChildAt(i), RecyclerView.Adapter.class);
                senders.getChildAt(0).performClick();
            }
        waitFor(main, "حاضر أستاذ");
        assertTrue(section(main).toString(), section(main).containsAll(Arrays.asList("المراسلة", "أ. حسن كاظم")));
    }

    @Test
    public void anotherStudentsRefreshKeepsTheFirstStudentsTeachers() throws Exception {
        // addSecondStudent logs in 1001 and then 1002, so the second student's info load runs
        // after the first's and must not drop the first student's contacts.
        addSecondStudent();
        // Maryam teaches Ali's class but not Zainab's
        assertEquals(2, SQLite.select().from(Contact.class).where(Contact_Table.spyId.eq(501)).queryList().size());
    }

    /** Logs in as Ali and opens the conversation with the teacher from the contacts list. */
    private static MainActivity openChat(String teacher) throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 5);
        // Only attached children are searched, so the teacher's row must be laid out on screen to
        // be clicked. If none matches, the returned activity still shows the contacts list.
        RecyclerView contacts = list(main.findViewById(R.id.st_main_frame), ContactsListAdapter.class);
        for (int i = 0; i < contacts.getChildCount(); i++)
            if (texts(contacts.getChildAt(i)).contains(teacher)) contacts.getChildAt(i).performClick();
        // This is a fixed 1.5 s of app time for the fragment switch; callers still wait for a
        // message text before reading the conversation.
        pump(1500);
        return main;
    }

    private static void send(MainActivity main, String text) {
        ((TextView) main.findViewById(R.id.st_messaging_send_text)).setText(text);
        main.findViewById(R.id.st_messaging_send_btn).performClick();
        // 300 ms of app time lets the click handler and any immediate toast run. The connectivity
        // test reads its toast right after this.
        pump(300);
    }

    private static Message stored(String text) {
        // The match is on the exact text, so a copy stored with surrounding spaces would not be
        // found. querySingle yields null when no row matches, which callers poll on.
        return SQLite.select().from(Message.class).where(Message_Table.text.eq(text)).querySingle();
    }

    /** The row of the list that shows the given text. */
    private static View row(RecyclerView list, String text) {
        // Only attached rows are searched, and the first whose subtree contains the text is
        // returned.
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        throw new AssertionError("\"" + text + "\" not in the list");
    }

    /** The retry button of a failed message, when one shows. */
    private static View retryButton(MainActivity main) {
        // This assumes a shown messages list exists; otherwise chat is null and the loop throws.
        // It returns the first attached row whose retry view is visible, or null.
        RecyclerView chat = list(main.findViewById(R.id.st_main_frame), MessagesListAdapter.class);
        for (int i = 0; i < chat.getChildCount(); i++) {
            View retry = chat.getChildAt(i).findViewById(R.id.st_message_item_retry);
            if (retry != null && retry.getVisibility() == View.VISIBLE) return retry;
        }
        return null;
    }

    /** The teacher's (tpy id) photo on the server becomes the given file. */
    @SuppressWarnings("unchecked")
    private static void teacherPhotoIs(SchoolServer server, int tpy, String file, byte[] bytes) throws Exception {
        // The field name must match the server's private map of served files, which is keyed by
        // path.
        Field uploads = SchoolServer.class.getDeclaredField("uploads");
        uploads.setAccessible(true);
        // The teacher record's image path and the uploads key are set to the same string, so the
        // server can answer the photo request with these bytes.
        serverRecords(server, "tpys").get(tpy).put("image", file);
        ((Map<String, byte[]>) uploads.get(server)).put(file, bytes);
    }

    /** The school takes the teacher (tpy id) off every class on the server. */
    private static void teacherLeavesClass(SchoolServer server, int tpy) throws Exception {
        // An empty classes array takes the teacher off all classes at once. Only the server
        // changes here; the app's stored contact changes only when a reply tells it.
        serverRecords(server, "tpys").get(tpy).put("classes", new JSONArray());
    }
}
