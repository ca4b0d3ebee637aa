package iq.alkafeel.smartschools.student;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.server.SchoolServer;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.utils.adapters.MainViewListAdapter;
import iq.alkafeel.smartschools.student.utils.getters.RemoveToken;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * S1 (and the info reload of sendLoadInfo): the student home dashboard, its refresh and the push
 * token. The student tests run on a device with Google Play services (see {@link PlayServices}).
 */
@Config(shadows = StudentHomeTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StudentHomeTest extends AppTest {

    @Test
    public void homeShowsTheStudentsNewRecords() throws Exception {
        MainActivity main = loginStudent("1001");
        List<String> home = texts(main);
        assertTrue(home.toString(), home.containsAll(Arrays.asList("علي حسين جاسم", "الأول المتوسط - أ",
                "درجات مضافة حديثا", "اللغة العربية : 88", "رسائل جديدة", "أ. حسن كاظم", "حكمة اليوم")));
        assertTrue(home.toString(), home.contains("التقييم العلمي : ممتاز\nتقييم السلوك : ملتزم بالنظام"));
        // the footer grid: the student menus placed on the home screen
        assertTrue(home.toString(), home.containsAll(Arrays.asList("معلوماتي", "الدرجات", "الغيابات", "المراسلة")));
    }

    @Test
    public void homeShowsSaturdaysTimetableAsTheNextDay() throws Exception {
        // Class 31 gets a lesson under key "7", the value of Calendar.SATURDAY.
        serverRecords(server, "classes").get(31).put("timetable", new JSONObject().put("7", new JSONArray().put("التربية الرياضية")));
        TimeZone zone = TimeZone.getDefault();
        // a day other than Saturday, whose own timetable the home leaves out
        boolean saturday = Calendar.getInstance(TimeZone.getTimeZone("GMT+14:00")).get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
        // GMT+14 and GMT-12 are 26 hours apart, so their dates never match. When it is Saturday in
        // one zone, it is not Saturday in the other.
        TimeZone.setDefault(TimeZone.getTimeZone(saturday ? "GMT-12:00" : "GMT+14:00"));
        try {
            MainActivity main = loginStudent("1001");
            waitFor(main, "جدول يوم السبت");
            assertTrue(texts(main).contains("1 - التربية الرياضية"));
        } finally {
            // The default zone is global to the JVM, so it is restored even when the test fails,
            // or later tests would run in the shifted zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void anAbsenceShowsOnTheHomeOfItsStudentOnly() throws Exception {
        // Server times are in seconds. This absence runs from now to one day later, so it counts
        // as current.
        long now = System.currentTimeMillis() / 1000;
        serverRecords(server, "spies").get(501).getJSONArray("absences").put(new JSONObject()
                .put("id", 2).put("details", "غياب لظرف عائلي").put("fromDate", now).put("toDate", now + 86400).put("date", now));
        // The absence belongs to record 501, which is not the second student's, so the second
        // student's home must not show it.
        MainActivity second = addSecondStudent();
        for (String shown : texts(second)) assertFalse(shown, shown.contains("غياب لظرف عائلي"));
        // Switching to person 10 must bring the absence in.
        second.onAccountClicked(second.getBaseViewModel().getDataBase().getPerson(10));
        waitFor(second, "غياب لظرف عائلي");
    }

    @Test
    public void refreshShowsWhatTheServerGotSince() throws Exception {
        MainActivity main = loginStudent("1001");
        teacherPostsNotification("77", "2001", "1", "2", "امتحان يوم الأحد");
        main.loadInfo(); // what pull-to-refresh calls
        waitFor(main, "امتحان يوم الأحد");
        // The new notification also brings its heading card.
        assertTrue(texts(main).contains("اشعارات علمية جديدة"));
    }

    @Test
    public void cardsRefreshedAgainKeepTheirTitlesAndSpacing() throws Exception {
        MainActivity main = loginStudent("1001");
        // an exam the day after tomorrow: a text card with a title, where the other text cards have none
        new MonthlyTableItem(99, "الفيزياء", System.currentTimeMillis() / 1000 + 2 * 24 * 3600, 501, 31, "امتحانات الشهر الثاني").save();
        // Each refresh waits for a new notification, so it is known to have finished. Two
        // refreshes make the cards rebind after they were already shown once.
        refresh(main, "امتحان يوم الأحد");
        refresh(main, "رحلة مدرسية");
        assertTrue(texts(main).toString(), texts(main).contains("الفيزياء"));
        RecyclerView cards = list(main.findViewById(R.id.st_main_frame), MainViewListAdapter.class);
        for (int i = 0; i < cards.getChildCount(); i++) {
            RecyclerView items = cards.getChildAt(i).findViewById(R.id.st_main_list_item_list);
            // Each shown inner list keeps exactly one decoration. A rebind that added another
            // would count 2.
            if (items.isShown()) assertEquals(1, items.getItemDecorationCount());
        }
    }

    @Test
    public void registersThePushTokenForTheStudent() throws Exception {
        loginStudent("1001");
        // the server drops a token only for the person it was registered for
        String token = FirebaseInstanceId.getInstance().getToken();
        // The server drops a token only for the person it was registered for, so true proves that
        // the login registered it for person 10.
        assertTrue(new RemoveToken(10, token).execute().get(10, TimeUnit.SECONDS));
    }

    @Test
    public void startsFromTheStoredRecordsWhenTheServerIsDown() throws Exception {
        Activity first = loginStudent("1001");
        // The first home is finished so that launch() starts anew. With the server stopped,
        // everything shown must come from the stored records.
        first.finish();
        server.stop();
        Activity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        waitFor(main, "رسائل جديدة");
        assertTrue(texts(main).contains("علي حسين جاسم"));
    }

    @Test
    public void switchingBackToAStudentReloadsTheirInfo() throws Exception {
        MainActivity second = addSecondStudent();
        second.onAccountClicked(second.getBaseViewModel().getDataBase().getPerson(10));
        waitFor(second, "علي حسين جاسم");
        // The stored text can show before the reload ends, so the toast is waited for on its own.
        until(() -> "تم تحديث المعلومات".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("تم تحديث المعلومات", ShadowToast.getTextOfLatestToast());
        // Nothing of the second student may remain after the switch.
        assertFalse(texts(second).contains("زينب عباس محمد"));
    }

    @Test
    public void aStudentWhoseCodeTheSchoolRevokedIsLoggedOutOnReturn() throws Exception {
        MainActivity second = addSecondStudent();
        // The code is revoked before switching back, so the reload made by the switch is refused.
        revokeCode(server, "1001");
        second.onAccountClicked(second.getBaseViewModel().getDataBase().getPerson(10));
        // The refused account is deleted from the local database.
        until(() -> second.getBaseViewModel().getDataBase().getPerson(10) == null);
        assertEquals(null, second.getBaseViewModel().getDataBase().getPerson(10));
        assertTrue(ShadowToast.showedToast("رمز الدخول غير صحيح"));
        // The app falls back to the account that is still logged in.
        waitFor(second, "زينب عباس محمد");
        assertFalse(texts(second).contains("علي حسين جاسم"));
    }

    // ---- helpers shared by the student tests ----

    /** Logs in as Ali, then adds Zainab's account from the drawer; returns Zainab's home. */
    protected static MainActivity addSecondStudent() throws Exception {
        MainActivity first = loginStudent("1001");
        first.findViewById(R.id.base_add_account).performClick();
        Activity splash = follow(first);
        // This gives the splash screen app time to move on before the code is typed.
        pump(2500);
        MainActivity second = (MainActivity) login(splash, "1002");
        // This card is taken as the sign that the home cards are in.
        waitFor(second, "حكمة اليوم");
        return second;
    }

    /** One of the server's maps of its records by id ("spies", "tpys", "classes", "courses"). */
    @SuppressWarnings("unchecked")
    protected static Map<Integer, JSONObject> serverRecords(SchoolServer server, String map) throws Exception {
        // Reflection hands back the server's live map, so changes made to it alter what the server
        // replies next.
        Field records = SchoolServer.class.getDeclaredField(map);
        records.setAccessible(true);
        return (Map<Integer, JSONObject>) records.get(server);
    }

    /** The school disables a login code on the server. */
    @SuppressWarnings("unchecked")
    private static void revokeCode(SchoolServer server, String code) throws Exception {
        Field byCode = SchoolServer.class.getDeclaredField("byCode");
        byCode.setAccessible(true);
        ((Map<String, ?>) byCode.get(server)).remove(code);
    }

    /** Refreshes the home as pull-to-refresh does, with the given notification new on the server. */
    private static void refresh(MainActivity main, String notification) {
        teacherPostsNotification("77", "2001", "1", "2", notification);
        main.loadInfo();
        waitFor(main, notification);
        // the cards shown before leave
        pump(1000);
    }

    /** Logs in from the launcher with the code and returns the student home once its cards are in. */
    protected static MainActivity loginStudent(String code) throws Exception {
        MainActivity main = (MainActivity) login(launch(), code);
        waitFor(main, "حكمة اليوم");
        return main;
    }

    /** Opens a section as the drawer and the home footer do. */
    protected static void openMenu(MainActivity main, int menuId) {
        // Menu ids are keys of the sparse menu items; an id that is not there yields null.
        main.onNavMenuItemClick(main.getBaseViewModel().getSparseMenuItems().get(menuId));
        pump(300);
    }

    /** Runs the app until a shown text contains the given one (fails after about 20 s of app time). */
    protected static void waitFor(Activity activity, String text) {
        // The loop runs 200 rounds of 100 ms, about 20 s of app time.
        for (int i = 0; i < 200; i++) {
            for (String shown : texts(activity)) if (shown.contains(text)) return;
            pump(100);
        }
        throw new AssertionError("\"" + text + "\" not shown in " + texts(activity));
    }

    /** The shown list whose adapter is of the given type. */
    protected static RecyclerView list(View root, Class<?> adapterType) {
        // The search is depth-first and takes the first match. Hidden lists are skipped, so a list
        // left in a hidden section is not picked.
        if (root instanceof RecyclerView && adapterType.isInstance(((RecyclerView) root).getAdapter())
                && root.isShown()) return (RecyclerView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) root).getChildAt(i), adapterType);
                if (found != null) return found;
            }
        // Null means no shown list has that adapter, and callers check for it.
        return null;
    }

    /** The teacher (tpy, code) sends a notification to a topic, as the staff app does; returns its id. */
    protected static int teacherPostsNotification(String tpy, String code, String topic, String type, String title) {
        Map<String, String> form = new HashMap<>();
        form.put("tpyid", tpy);
        form.put("code", code);
        form.put("topicid", topic);
        form.put("type", type);
        form.put("title", title);
        // The message body repeats the title.
        form.put("message", title);
        form.put("imagenumber", "0");
        // The cast holds because the form is built as a HashMap.
        String reply = RequestHandler.request("https://school.example/mobile/teacher/sendNotification2", (HashMap<String, String>) form);
        // A null reply fails here too, with "null" as the message.
        assertTrue(reply, reply != null && reply.startsWith("ok"));
        // Reply fields are split by "<0>" and the id is the third. For example, "ok<0>a<0>12"
        // gives 12.
        return Integer.parseInt(reply.split("<0>")[2].trim());
    }

    /** A device with Google Play services, which Robolectric's is not. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // SUCCESS sends the app down its Play services path, which includes the push token.
            return ConnectionResult.SUCCESS;
        }
    }
}
