/*
 * Robolectric tests of the teacher's home screen. Each test logs in with a staff code through the
 * launcher and lets the first sync settle. It then checks the screen, the latest toast and the
 * rows the sync wrote to the staff database, sometimes after stopping the server and relaunching.
 * The static helpers below are shared with the other staff test classes. teacherHome and relaunch
 * drive the app; settle and waitFor pump the main looper until the serial AsyncTask queue has
 * drained. tap finds a view by its text and clicks the nearest list row or clickable ancestor,
 * column reads one query column, and post asks the server directly what it holds.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.LocalState;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.ImageViewActivity;
import iq.alkafeel.smartschools.server.SchoolServer;
import iq.alkafeel.smartschools.utils.DataBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1: the staff home, the teacher data sync, the push-token registration and their gates. */
public class StaffHomeTest extends AppTest {

    @Test
    public void teacherHomeSyncsTheTeachersDataAndRegistersTheToken() throws Exception {
        // Code 2001 is expected to resolve to the teacher whose tpy row id is 77, so every query
        // below filters on 77.
        Activity home = teacherHome("2001");
        assertTrue(texts(home).toString(), texts(home).containsAll(Arrays.asList(
                "الأستاذ: حسن كاظم عبد الله", "الرسائل", "تبليغ علمي جديد", "التبليغات الواردة")));
        assertEquals("تم تحديث المعلومات بنجاح", ShadowToast.getTextOfLatestToast());
        // Ordering by mdate here and by fullName below fixes the order that the toString
        // comparison depends on.
        assertEquals("[أهلاً علي، يرجى إحضار دفتر الواجبات غداً, حاضر أستاذ]",
                column("select text from studentmessages where tpyid=77 order by mdate", "text").toString());
        assertEquals("[زينب عباس محمد, علي حسين جاسم]", column("select fullName from contacts where tpyid=77 order by fullName", "fullName").toString());
        assertEquals("[اجتماع الكادر]", column("select title from incomenotifications where totpyid=77", "title").toString());
        assertEquals("[واجب الرياضيات]", column("select title from outcomenotifications where tpyid=77", "title").toString());
        // The sync is expected to subscribe the device to the staff topic, which shows up in the
        // locally stored topics set.
        assertTrue(LocalState.preferences().getStringSet("topics", null).contains("staff"));
        // Any value other than "0" shows the sync stamped the teacher's tpy row.
        assertNotEquals("0", DataBase.getInstance(home).getTpyById(77).getM_date());
        // the server knows the device's token as the teacher's: it can be removed for person 20
        String token = LocalState.preferences().getString("token", null);
        // A state_code of 1 means the server held this device's token for code 2001 and person 20.
        // The call also removes that token on the server for the rest of this test.
        assertEquals(1, new JSONObject(post(server, "/mobile/tokens/remove", "code", "2001", "token", token, "person_id", "20")).getInt("state_code"));
    }

    @Test
    public void avatarShowsTheThumbnailAndOpensTheFullPicture() throws Exception {
        Activity home = teacherHome("2001");
        ImageView avatar = home.findViewById(R.id.profile_image);
        // The thumbnail arrives asynchronously, so the click waits until a real bitmap has
        // replaced the placeholder drawable.
        waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);
        avatar.performClick();
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the full picture's URL on the test server, named after tpy id 77.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/static/uploads/teaching_staff/t77.png", viewer.getStringExtra("url"));
    }

    @Test
    public void offlineStartShowsTheStoredDataAndSaysThereIsNoInternet() throws Exception {
        teacherHome("2001");
        // With the server down after the first sync, the relaunch can only show what the database
        // already holds.
        server.stop();
        Activity home = relaunch();
        assertEquals(MainActivity.class, home.getClass());
        assertTrue(texts(home).toString(), texts(home).contains("الأستاذ: حسن كاظم عبد الله"));
        assertEquals("لا يوجد اتصال بالانترنت", ShadowToast.getTextOfLatestToast());
        // Both messages stored by the earlier sync survive the failed one.
        assertEquals(2, column("select text from studentmessages where tpyid=77", "text").size());
    }

    @Test
    public void laterSyncBringsTheStudentsNewMessageAsUnread() throws Exception {
        teacherHome("2001");
        // Student code 1001 (person 10) writes to tpy 77 on the server only, so the app learns of
        // it just through the next sync.
        post(server, "/mobile/student/messages/send", "code", "1001", "spy", "501", "person", "10", "tpy", "77", "text", "أستاذ، هل يوجد واجب؟");
        relaunch();
        // seen "0" together with staff=0 marks an incoming message from the student that has not
        // been read yet.
        assertEquals(Arrays.asList("0"), column("select seen from studentmessages where text='أستاذ، هل يوجد واجب؟' and tpyid=77 and staff=0", "seen"));
        assertEquals(3, column("select text from studentmessages where tpyid=77", "text").size());
    }

    @Test
    public void syncDropsContactsTheServerNoLongerLists() throws Exception {
        Activity home = teacherHome("2001");
        // Contact 99 exists only locally; because the server does not list it, the next sync must
        // delete it and leave rows 10 and 11.
        DBHelper.getInstance(home).getWritableDatabase().execSQL(
                "insert into contacts (id, tpyid, fullName, classname, link, flag, isdeleted) values (99, 77, 'طالب منقول', 'صف', '', 1, 0)");
        relaunch();
        assertEquals("[10, 11]", column("select id from contacts where tpyid=77 order by id", "id").toString());
    }

    @Test
    public void studentOfTwoTeachersOnTheDeviceStaysAContactOfBoth() throws Exception {
        // A second teacher account, code 2002 (tpy 78), is added on top of the first, and both
        // teachers list student 10.
        addAccount(teacherHome("2001"), "2002");
        // Adding the account starts another sync, which has to finish before the rows are read.
        settle();
        // Person 10 keeps one contacts row per teacher, so syncing tpy 78 must not replace tpy
        // 77's row.
        assertEquals("[77, 78]", column("select tpyid from contacts where id=10 order by tpyid", "tpyid").toString());
        assertEquals("[10, 11]", column("select id from contacts where tpyid=77 order by id", "id").toString());
    }

    @Test
    public void readOnlyYearCannotComposeNotifications() throws Exception {
        Activity home = readOnlyHome(server, "2001");
        tap(home, "تبليغ علمي جديد");
        // The leading space belongs to the expected toast text.
        assertEquals(" عذرا لا تمتلك الصلاحية", ShadowToast.getTextOfLatestToast());
        // A null next activity proves the tap started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void disabledTileDoesNothing() throws Exception {
        Activity home = teacherHome("2001");
        // state 2 on menu 24 disables the tile; the server is then stopped so the relaunch cannot
        // refresh the menus and undo the change.
        DataBase.getInstance(home).getWritableDatabase().execSQL("update menus set state=2 where id=24");
        server.stop();
        home = relaunch();
        tap(home, "الرسائل");
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // ---- helpers shared by the staff tests ----

    /** Logs the teacher in from the launcher and waits for the staff home and its first sync. */
    protected static Activity teacherHome(String code) throws Exception {
        // login returns the activity reached after signing in from the freshly launched launcher.
        Activity home = login(launch(), code);
        assertEquals(MainActivity.class, home.getClass());
        settle();
        return home;
    }

    /** Starts the app again from the launcher, as after the user left it, and waits for its sync. */
    protected static Activity relaunch() throws Exception {
        Activity home = launch();
        settle();
        return home;
    }

    /**
     * Waits until the app's background tasks (AsyncTasks, run one after another) started so far
     * have finished and their results have reached the screen.
     */
    public static void settle() throws Exception {
        // The first pump lets work already posted to the main thread start its AsyncTasks before
        // the marker is queued.
        pump(100);
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
        // task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor("the background tasks", done::get);
        // The last pump delivers the onPostExecute results that finished tasks posted back to the
        // main looper.
        pump(200);
    }

    /** Runs the main looper until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // There is a 30-second deadline; the condition is checked before each 50 ms pump, so a
        // condition already true costs no pumping.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("waited in vain for " + what);
            pump(50);
        }
    }

    /**
     * The staff home of a teacher whose year the server had made read-only (app_state 3), opened
     * while the server cannot be reached, so the stored state is what counts.
     */
    protected static Activity readOnlyHome(SchoolServer server, String code) throws Exception {
        Activity home = teacherHome(code);
        // The update has no where clause, so every stored teacher year becomes read-only.
        DataBase.getInstance(home).getWritableDatabase().execSQL("update tpy set app_state=3");
        server.stop();
        return relaunch();
    }

    /** Taps the home tile or list row showing the text, as a user would. */
    protected static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the tile or list row under the root that shows the text. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no view shows " + text + " in " + texts(root), view != null);
        // Walks up from the text view toward the root. A ListView parent wins, because list rows
        // are clicked through the list rather than through their own listeners; otherwise the
        // first ancestor with a click listener is clicked.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof ListView) {
                ListView list = (ListView) v.getParent();
                // The row's adapter position and item id are what the list's OnItemClickListener
                // receives.
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
        }
        // Reached when neither the view nor any ancestor is a list row or has a click listener.
        throw new AssertionError("nothing to tap at " + text);
    }


    /** The values of one column of a query on the staff database (tesmartschool.db). */
    protected static List<String> column(String sql, String name) {
        List<String> out = new ArrayList<>();
        // Every value is read with getString, so integer columns come back as text such as "10",
        // matching the string lists the tests expect.
        Cursor c = DBHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) out.add(c.getString(c.getColumnIndex(name)));
        c.close();
        return out;
    }

    /** Posts a form to the replacement school server and returns its reply, to see what it holds. */
    protected static String post(SchoolServer server, String path, String... keysAndValues) throws Exception {
        // Every request starts with the system and version fields. The varargs must hold key/value
        // pairs: an odd count throws at i + 1.
        StringBuilder body = new StringBuilder("system=android&version=44");
        for (int i = 0; i < keysAndValues.length; i += 2)
            body.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        // getInputStream throws on an HTTP error status, so a failing endpoint fails the test
        // rather than returning an empty reply.
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Reads 8 KB chunks until read returns -1, the end of the response body.
            for (int n; (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
        }
        return new String(reply.toByteArray(), "UTF-8");
    }
}
