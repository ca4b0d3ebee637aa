/*
 * Exercises several accounts on one device: logging a second one in through the drawer's add row,
 * switching by tapping a row of the drawer's account list, and logging out. Logout removes the
 * person's records and moves on to the next stored account, or back to the login form. Codes 1001
 * and 1002 are students (persons 10 and 11, spy ids 501 and 502), and 2001 is a teacher (person
 * 20, tpy 77). A teacher's logout also leaves a job that deletes the device's push token on the
 * school server, and serverTokens reads that server's token map by reflection to see it go.
 */
package iq.alkafeel.smartschools.shared;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.JobsTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.SplashActivity;
import iq.alkafeel.smartschools.customs.model.Account;
import iq.alkafeel.smartschools.customs.views.AccountManagerView;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.model.Vacation;
import iq.alkafeel.smartschools.student.model.Vacation_Table;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static iq.alkafeel.smartschools.shared.SessionTest.db;
import static iq.alkafeel.smartschools.shared.SessionTest.row;
import static iq.alkafeel.smartschools.shared.SessionTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A6 several accounts on one device (list, add, switch), A7 logging one out. */
public class AccountsTest extends AppTest {

    /**
     * Display names of students 1001 and 1002 and of teacher 2001, as the screens show them.
     */
    private static final String ALI = "علي حسين جاسم", ZAINAB = "زينب عباس محمد", HASSAN = "حسن كاظم عبد الله";

    @Test
    public void addedAccountIsLoggedInThroughTheFormAndListedInTheDrawer() throws Exception {
        Activity first = login(launch(), "1001");

        Activity second = addAccount(first, "1002");

        // Adding an account finishes the old main screen and opens a new one.
        assertTrue(first.isFinishing());
        assertEquals(MainActivity.class, second.getClass());
        assertTrue(texts(second).toString(), texts(second).contains(ZAINAB));
        // The drawer lists the accounts in login order.
        assertEquals(Arrays.asList(ALI, ZAINAB), texts(second.findViewById(R.id.base_accounts_list)));
    }

    @Test
    public void accountListOpenedAgainRightAfterClosingStaysOpen() throws Exception {
        Activity main = login(launch(), "1001");
        ViewGroup content = main.findViewById(android.R.id.content);
        // The view is built and attached by hand, with its own two-account adapter, rather than
        // taken from the drawer.
        AccountManagerView manager = new AccountManagerView(main);
        content.addView(manager);
        manager.setParent(content);
        manager.setDefaultAdapter(main, Arrays.asList(new Account(ALI, true), new Account(ZAINAB, false)));
        pump(500);
        // The first toggle opens the list, and the pump lets its animation end.
        manager.toggle();
        pump(500);

        // closed and opened again at once, while the closing still runs
        manager.toggle();
        // This second toggle reopens the list while the closing is still running.
        manager.toggle();
        pump(500);

        View list = manager.findViewById(R.id.account_view_container);
        assertTrue(manager.isOpen());
        // An open list has WRAP_CONTENT height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, list.getLayoutParams().height);
        assertTrue(texts(list).toString(), texts(list).containsAll(Arrays.asList(ALI, ZAINAB)));
    }

    @Test
    public void switchingToAnotherStudentShowsAndRefreshesTheirData() throws Exception {
        Activity main = addAccount(login(launch(), "1001"), "1002");

        // Tapping the first student's row switches back to 1001 from 1002.
        row(accounts(main), ALI).performClick();
        // The toast checked here marks the info refresh, and so the switch, as done.
        until(() -> "تم تحديث المعلومات".equals(ShadowToast.getTextOfLatestToast()));

        // Between two students the same main screen stays and shows the other student's data.
        assertFalse(main.isFinishing());
        assertTrue(texts(main).toString(), texts(main).contains(ALI));
        assertTrue(texts(main).toString(), texts(main).contains("الأول المتوسط - أ"));
        assertEquals("تم تحديث المعلومات", ShadowToast.getTextOfLatestToast());
        assertEquals(10, SharedSession.getInstance().getPersonId());
        // After the switch Globals.tpyId holds 501, the spy id of 1001.
        assertEquals(501, Globals.tpyId);
    }

    @Test
    public void switchingFromAStudentToATeacherOpensTheStaffScreen() throws Exception {
        Activity student = addAccount(login(launch(), "2001"), "1001");

        row(accounts(student), HASSAN).performClick();
        // From the student side the switch goes through the splash screen; 2500 ms lets it move on
        // to the staff main screen.
        Activity splash = follow(student);
        pump(2500);
        Activity staff = follow(splash);

        assertTrue(student.isFinishing());
        assertEquals(iq.alkafeel.smartschools.staff.MainActivity.class, staff.getClass());
        assertTrue(texts(staff).toString(), texts(staff).contains("الأستاذ: " + HASSAN));
        // 77 is the teacher's tpy id.
        assertEquals(77, Globals.tpyId);
    }

    @Test
    public void logoutRemovesTheAccountAndGoesOnWithTheNextOne() throws Exception {
        Activity staff = addAccount(login(launch(), "1001"), "2001");
        // Waits until the server holds the teacher's token, so its later removal is a real change.
        until(() -> serverTokens().containsValue(20));

        tapMenu(staff, "تسجيل الخروج");
        Activity splash = follow(staff);
        pump(2500);
        Activity student = follow(splash);

        // Person 20 and its last tpy record are gone from the local database.
        assertNull(db().getPerson(20));
        assertNull(db().getLastTpyByPersonId(20));
        assertEquals(MainActivity.class, student.getClass());
        assertTrue(texts(student).toString(), texts(student).contains(ALI));
        assertEquals(Arrays.asList(ALI), texts(student.findViewById(R.id.base_accounts_list)));
        // the job removes the device's push token of the teacher on the server
        JobsTest.runJob("logout20");
        until(() -> !serverTokens().containsValue(20));
        assertFalse(serverTokens().toString(), serverTokens().containsValue(20));
    }

    @Test
    public void logoutOfAStudentRemovesTheirRecordsAndShowsTheNextStudent() throws Exception {
        Activity main = addAccount(login(launch(), "1001"), "1002");
        // Waits until 1002's vacation is stored, so its removal can be seen.
        until(() -> vacations(502) == 1);

        tapMenu(main, "تسجيل الخروج");
        // Between students the logout happens in place: the same screen shows 1001 once spy 502's
        // rows are deleted.
        until(() -> vacations(502) == 0 && texts(main).contains(ALI));

        assertNull(db().getPerson(11));
        assertEquals(0, vacations(502));
        // 1001's vacation is kept.
        assertEquals(1, vacations(501));
        assertFalse(main.isFinishing());
        assertTrue(texts(main).toString(), texts(main).contains(ALI));
        assertEquals(Arrays.asList(ALI), texts(main.findViewById(R.id.base_accounts_list)));
    }

    @Test
    public void logoutOfTheLastAccountReturnsToTheLoginForm() throws Exception {
        Activity staff = login(launch(), "2001");
        until(() -> serverTokens().containsValue(20));

        tapMenu(staff, "تسجيل الخروج");
        Activity splash = follow(staff);
        pump(2500);

        // No persons remain.
        assertEquals(0, db().getPersons(false).size());
        assertEquals(SplashActivity.class, splash.getClass());
        // The splash screen leads nowhere further, since no account is left.
        assertNull(follow(splash));
        JobsTest.runJob("logout20");
        until(() -> !serverTokens().containsValue(20));
        assertFalse(serverTokens().toString(), serverTokens().containsValue(20));
    }

    @Test
    public void removingAllAccountsKeepsTheSchoolsWisdom() throws Exception {
        // what the student main screen does when the server answers that the account is gone
        login(launch(), "1001");
        until(() -> db().getWisdom(3) != null);

        db().removeAllPersons();

        assertEquals(0, db().getPersons(false).size());
        assertNull(db().getLastSpyByPersonId(10));
        // The wisdom row with id 3 survives the removal of every person.
        assertEquals("خير جليس في الزمان كتاب", db().getWisdom(3).getContent());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps "add account" in the drawer and logs in with the code on the form it opens. */
    private static int vacations(int spyId) {
        // The number of Vacation rows stored for the spy id.
        return SQLite.select().from(Vacation.class).where(Vacation_Table.spyId.eq(spyId)).queryList().size();
    }

    private static RecyclerView accounts(Activity main) {
        return main.findViewById(R.id.base_accounts_list);
    }

    /** The push tokens the school server holds, with the person each belongs to. */
    @SuppressWarnings("unchecked")
    private Map<String, Integer> serverTokens() {
        try {
            // The server's tokens field is private, so it is read by reflection on its concrete
            // class.
            Field tokens = server.getClass().getDeclaredField("tokens");
            tokens.setAccessible(true);
            // the server answers one request at a time, holding its own lock
            synchronized (server) {
                // A copy is returned, taken under the server's lock, so later requests do not
                // change the caller's map.
                return new HashMap<>((Map<String, Integer>) tokens.get(server));
            }
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test with an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
