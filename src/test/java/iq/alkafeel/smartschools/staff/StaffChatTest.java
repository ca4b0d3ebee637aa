/*
 * Tests of a teacher's messaging, reached from `teacherHome` by tapping the messages tile, which
 * opens `MessengersActivity`, then a row of it, which opens `ChatActivity`. `messengers` and
 * `chatWithAli` chain `tap`, `follow` and `pump`, and each check the screen they land on. `send`
 * types into the new message field, taps send and waits with `settle`. Results are checked four
 * ways: on screen, in the latest toast, in the local `studentmessages` table read through
 * `column`, and on the fake server read through `post`.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static iq.alkafeel.smartschools.staff.StaffHomeTest.column;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.post;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.readOnlyHome;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.settle;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.tap;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.teacherHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T5, T6: the teacher's conversations with students, the contacts drawer and the chat. */
public class StaffChatTest extends AppTest {

    /**
     * The first message of the conversation already on record, so it must show as soon as the chat
     * opens.
     */
    private static final String FIRST = "أهلاً علي، يرجى إحضار دفتر الواجبات غداً";

    @Test
    public void conversationsListTheStudentsAndTheDrawerFindsAContact() throws Exception {
        Activity messengers = messengers(teacherHome("2001"));
        // The conversations list must show both the student's name and the class.
        assertTrue(texts(messengers.findViewById(R.id.massengerlist)).toString(), texts(messengers.findViewById(R.id.massengerlist))
                .containsAll(Arrays.asList("علي حسين جاسم", "الأول المتوسط - أ")));
        ((MessengersActivity) messengers).opensidelist(null);
        pump(500);
        View drawer = messengers.findViewById(R.id.drawer);
        assertTrue(texts(drawer).toString(), texts(drawer).containsAll(Arrays.asList("علي حسين جاسم", "زينب عباس محمد")));
        ((TextView) messengers.findViewById(R.id.search)).setText("زينب");
        pump(200);
        assertFalse(texts(drawer).toString(), texts(drawer).contains("علي حسين جاسم"));
        tap(drawer, "زينب عباس محمد");
        // Tapping a contact starts the chat screen with that contact's id, "11", as the `user_id`
        // extra.
        Intent chat = shadowOf(messengers).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("11", chat.getStringExtra("user_id"));
    }

    @Test
    public void conversationsScreenOpensAgainInANewProcess() throws Exception {
        Activity messengers = messengers(teacherHome("2001"));
        // Android ended the app in the background and now brings back the screen the user left
        newProcess();
        // Started straight from an intent, with no home screen or login in the new process, the
        // screen still has to show its title.
        Activity again = start(new Intent(messengers, MessengersActivity.class));
        assertTrue(texts(again).toString(), texts(again).contains("مراسلات الطلاب"));
    }

    @Test
    public void chatShowsTheConversationAndSendsAMessageToTheStudent() throws Exception {
        Activity chat = chatWithAli(teacherHome("2001"));
        assertTrue(texts(chat).toString(), texts(chat).containsAll(Arrays.asList("علي حسين جاسم", FIRST, "حاضر أستاذ")));
        send(chat, "سأحضره غداً إن شاء الله");
        assertTrue(texts(chat).toString(), texts(chat).contains("سأحضره غداً إن شاء الله"));
        // The field is emptied only after a successful send; the refused and offline cases below
        // expect the text kept.
        assertEquals("", text(chat));
        // The stored row carries `staff` as "1" for the conversation's person 10 and tpyid 77, so
        // exactly one such row must exist.
        assertEquals(Arrays.asList("1"), column("select staff from studentmessages where text='سأحضره غداً إن شاء الله' and personid=10 and tpyid=77", "staff"));
        // the student gets it from the server
        assertTrue(post(server, "/mobile/student/messages/get", "code", "1001", "spy", "501", "tpy_id", "77", "last_id", "0")
                .contains("سأحضره غداً إن شاء الله"));
    }

    @Test
    public void messageSentInTheChatOfTheOtherAccountStaysInThatChat() throws Exception {
        // A second teacher account is added on top, so the active account is no longer the one the
        // chat belongs to.
        Activity home = addAccount(teacherHome("2001"), "2002");
        settle();
        // the first teacher's chat, as the notification of a student's message to them opens it
        Intent toAli = new Intent(home, ChatActivity.class).putExtra("user_id", "10").putExtra("tpyid", "77");
        // The same intent is started twice; the message sent from the first start must still show
        // on the second, under the first teacher's chat.
        send(start(toAli), "سأحضره غداً إن شاء الله");
        Activity again = start(toAli);
        assertTrue(texts(again).toString(), texts(again).contains("سأحضره غداً إن شاء الله"));
    }

    @Test
    public void chatWithAContactWithoutAPictureShowsTheDefaultOne() throws Exception {
        Activity home = teacherHome("2001");
        // Clears the contact's picture link before the chat opens, so the chat has no picture to
        // load.
        DBHelper.getInstance(home).getWritableDatabase().execSQL("update contacts set link=null where id=10");
        Activity chat = chatWithAli(home);
        assertTrue(texts(chat).toString(), texts(chat).containsAll(Arrays.asList("علي حسين جاسم", FIRST)));
        // `getCreatedFromResId` confirms the picture was built from the `te_user` resource.
        assertEquals(R.drawable.te_user, shadowOf(((ImageView) chat.findViewById(R.id.profile_image)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedMessageShowsTheServersReasonAndKeepsTheText() throws Exception {
        Activity home = teacherHome("2002");
        // زينب is not in this teacher's classes
        Activity chat = start(new Intent(home, ChatActivity.class).putExtra("user_id", "11"));
        // The server refuses this send; the toast carries its reason and the field keeps the text.
        send(chat, "مرحباً");
        assertEquals("لا يمكن مراسلة هذا الطالب", ShadowToast.getTextOfLatestToast());
        assertEquals("مرحباً", text(chat));
        // No local row is written for a refused message.
        assertEquals(0, column("select text from studentmessages where personid=11", "text").size());
    }

    @Test
    public void offlineSendAsksToCheckTheConnectionAndKeepsTheText() throws Exception {
        Activity chat = chatWithAli(teacherHome("2001"));
        // The server stops only after the chat has loaded, so the conversation is on screen before
        // the send fails.
        server.stop();
        send(chat, "هل وصلت الرسالة؟");
        assertEquals("يرجى التحقق من حالة الاتصال بالانترنيت", ShadowToast.getTextOfLatestToast());
        assertEquals("هل وصلت الرسالة؟", text(chat));
        // The count of 2 is the two messages already shown in the conversation, so the failed send
        // stored nothing.
        assertEquals(2, column("select text from studentmessages where personid=10", "text").size());
    }

    @Test
    public void readOnlyYearShowsTheChatWithoutTheSendArea() throws Exception {
        Activity chat = chatWithAli(readOnlyHome(server, "2001"));
        assertTrue(texts(chat).toString(), texts(chat).contains(FIRST));
        // In a read-only year the chat still shows its history, but the send area is `GONE`.
        assertEquals(View.GONE, chat.findViewById(R.id.sendLayout).getVisibility());
    }

    private static Activity messengers(Activity home) throws Exception {
        tap(home, "الرسائل");
        // `follow` returns the activity the tap started; the 300 ms pump lets its list load before
        // the class check.
        Activity messengers = follow(home);
        pump(300);
        assertEquals(MessengersActivity.class, messengers.getClass());
        return messengers;
    }

    /** Opens the conversation with the student علي حسين جاسم from the home screen. */
    protected static Activity chatWithAli(Activity home) throws Exception {
        Activity messengers = messengers(home);
        // Opens the conversation by tapping its row in the list; the returned screen is the chat
        // after a 300 ms pump.
        tap(messengers.findViewById(R.id.massengerlist), "علي حسين جاسم");
        Activity chat = follow(messengers);
        pump(300);
        return chat;
    }

    private static void send(Activity chat, String message) throws Exception {
        ((TextView) chat.findViewById(R.id.newmessage)).setText(message);
        // The click goes through the real send button after the text is set, so the screen's own
        // checks of the field run.
        chat.findViewById(R.id.sendMessageBtn).performClick();
        settle();
    }

    private static String text(Activity chat) {
        // Reads back what stays in the new message field, to tell a cleared form from a kept one.
        return ((TextView) chat.findViewById(R.id.newmessage)).getText().toString();
    }
}
