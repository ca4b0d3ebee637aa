package iq.alkafeel.smartschools.shared;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jude.easyrecyclerview.EasyRecyclerView;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.LoginResponse;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.model.ObservableValue;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.LoginResponseChecker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A3 resume a stored session with the login refreshed in the background, A4 the version gate of
 * that login, A5 the session kept across a restart of the app.
 */
public class SessionTest extends AppTest {

    @Test
    public void launchingAgainOpensTheMainScreenAndRefreshesTheStoredPerson() throws Exception {
        login(launch(), "1001");
        DataBase db = db();
        Person stored = db.getPerson(10);
        // A value the server never sends, so the background refresh shows up as a change back to
        // the server's phone.
        stored.setPhone("0");
        db.updatePerson(stored);

        Activity main = launch();

        assertEquals(MainActivity.class, main.getClass());
        // The refresh runs after the main screen is already up, so the test waits for it.
        until(() -> "07700000001".equals(db.getPerson(10).getPhone()));
        assertEquals("07700000001", db.getPerson(10).getPhone());
    }

    @Test
    public void offlineStartShowsTheStoredAccount() throws Exception {
        login(launch(), "1001");
        // Stopped after login, so the second start has only the stored account to show.
        server.stop();

        Activity main = launch();
        // the home list is filled from the database instead of waiting for the server
        EasyRecyclerView home = main.findViewById(R.id.st_main_list);
        until(() -> home.getRecyclerView().getVisibility() == View.VISIBLE);

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(texts(main).toString(), texts(main).contains("علي حسين جاسم"));
        assertTrue(texts(main).toString(), texts(main).contains("الأول المتوسط - أ"));
        assertEquals(View.VISIBLE, home.getRecyclerView().getVisibility());
    }

    @Test
    public void restartReturnsToTheLastLoggedInAccount() throws Exception {
        AccountsTest.addAccount(login(launch(), "1001"), "2001");

        // Clears what was held in memory, so the account has to be restored from storage.
        newProcess();
        Activity main = launch();

        assertEquals(iq.alkafeel.smartschools.staff.MainActivity.class, main.getClass());
        assertEquals("2001", SharedSession.getInstance().getCode());
        // The second account's value, which must come back together with its code.
        assertEquals(77, Globals.tpyId);
    }

    @Test
    public void optionalUpdateOffersTheStoreOverTheMainScreen() throws Exception {
        Activity main = studentHomeWithVersion(2, "يتوفر إصدار جديد من التطبيق");
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        View window = dialog.getWindow().getDecorView();
        assertTrue(texts(window).toString(), texts(window).contains("يتوفر إصدار جديد من التطبيق"));
        find(window, "تحديث").performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent store = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("market://details?id=com.example.schoolapp", store.getDataString());
        // Sending the user to the store also finishes the main screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void forcedUpdateCanOnlyCloseTheApp() throws Exception {
        Activity main = studentHomeWithVersion(3, "يجب تحديث التطبيق");
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        // A forced update must survive back; only "إغلاق" ends it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        find(dialog.getWindow().getDecorView(), "إغلاق").performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void optionalUpdateDoesNotStopTheMainScreen() throws Exception {
        Activity main = studentHomeWithVersion(2, "يتوفر إصدار جديد من التطبيق");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "التالي").performClick();
        EasyRecyclerView home = main.findViewById(R.id.st_main_list);
        until(() -> home.getRecyclerView().getVisibility() == View.VISIBLE);

        assertFalse(main.isFinishing());
        assertEquals(View.VISIBLE, home.getRecyclerView().getVisibility());
    }

    @Test
    public void optionalUpdateGoesOnOnceWhenNextIsTapped() throws Exception {
        Activity main = studentHomeWithVersion(2, "يتوفر إصدار جديد من التطبيق");
        // A one-slot array, because the anonymous class below cannot assign a local variable.
        int[] passed = {0};
        // the check the main screen makes of its background login
        new LoginResponseChecker(main, Globals.loginResponseObservableValue.getValue()) {
            @Override
            protected void nextActivity(LoginResponse loginResponse) {
                passed[0]++;
            }
        }.check();
        pump(200);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "التالي").performClick();

        assertEquals(1, passed[0]);
    }

    // ------------------------------------------------------------------ helpers shared by the tests of this package

    /**
     * Logs the student 1001 in, then starts the student main screen as the splash screen does once
     * its background login has answered, with the reply's version status set to the given one.
     */
    protected static Activity studentHomeWithVersion(int status, String message) throws Exception {
        login(launch(), "1001");
        LoginResponse reply = Globals.loginResponseObservableValue.getValue();
        // Changes the reply that login stored, then publishes it in a new holder so the main
        // screen reads the changed version status.
        reply.getVersionStatus().statusCode = status;
        reply.getVersionStatus().message = message;
        Globals.loginResponseObservableValue = new ObservableValue<>(reply, true);
        // Started directly, as the splash screen would, so the version check runs on the main
        // screen.
        Activity main = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fLk", "0"));
        pump(200);
        return main;
    }

    protected static DataBase db() {
        return DataBase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The row of the list that shows the given text, or null. */
    protected static View row(RecyclerView list, String text) {
        // Only the rows laid out are searched; a row scrolled off screen gives null.
        for (int i = 0; i < list.getChildCount(); i++)
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        return null;
    }

    /** Taps the item of the main screen's drawer menu with the given title. */
    public static void tapMenu(Activity main, String title) {
        // Throws if no laid-out drawer row shows the title.
        row((RecyclerView) main.findViewById(R.id.base_nav_menu_list), title).performClick();
    }

    /** Taps the tile of the staff home screen with the given title. */
    protected static void tapTile(Activity main, String title) {
        ((View) find(main.findViewById(R.id.st_main_frame), title).getParent()).performClick();
    }

    /** The fragment shown on top in the main screen. */
    /** The list of the fragment on top; null until that fragment shows one. */
    protected static RecyclerView list(Activity main) {
        // Null before the fragment has a view or when its list view is not an EasyRecyclerView.
        View list = top(main).getView() == null ? null : top(main).getView().findViewById(R.id.list);
        return list instanceof EasyRecyclerView ? ((EasyRecyclerView) list).getRecyclerView() : null;
    }
}
