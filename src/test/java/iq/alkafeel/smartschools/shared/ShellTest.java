/*
 * Tests of the drawer and app bar on a logged-in main screen, started through the shared AppTest
 * helpers `login` and `launch`. The first two compare the drawer list's texts, as one ordered
 * list, with the menus expected for a student code and a teacher code. The third opens the drawer
 * from the toolbar button, picks a section with `SessionTest.tapMenu`, checks the toolbar title
 * and then goes back to the home title. Each drawer move is followed by `settle`, which drives the
 * slide by hand.
 */
package iq.alkafeel.smartschools.shared;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;

import org.junit.Test;

import java.util.Arrays;

import static iq.alkafeel.smartschools.shared.SessionTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A8 the shell of the main screens: the drawer with the server's menus and the app bar. */
public class ShellTest extends AppTest {

    @Test
    public void studentDrawerShowsTheStudentAndSecondaryMenusInTheServersOrder() throws Exception {
        Activity main = login(launch(), "1001");

        // Comparing whole lists fixes both which items show and their order, so an added, dropped
        // or moved entry fails the test.
        assertEquals(Arrays.asList("معلوماتي", "الدرجات", "الغيابات", "الإجازات", "المراسلة", "التبليغات العلمية",
                "التبليغات الإدارية", "الأخبار", "الجدول الأسبوعي", "جدول الامتحانات الشهرية", "التقويم المدرسي",
                "المكتبة", "حكمة اليوم", "الإعدادات", "تسجيل الخروج"), texts(main.findViewById(R.id.base_nav_menu_list)));
    }

    @Test
    public void teacherDrawerShowsTheStaffMenus() throws Exception {
        Activity main = login(launch(), "2001");

        // The teacher's list has none of the student entries, so the role chosen by the login code
        // decides which menus fill the drawer.
        assertEquals(Arrays.asList("التبليغات العلمية المرسلة", "التبليغات الإدارية المرسلة", "التبليغات الواردة",
                "الأخبار", "الرسائل", "تبليغ علمي جديد", "تبليغ إداري جديد", "المكتبة", "حكمة اليوم", "الإعدادات",
                "تسجيل الخروج"), texts(main.findViewById(R.id.base_nav_menu_list)));
    }

    @Test
    public void menuButtonOpensTheDrawerAndASectionSetsTheTitleUntilBack() throws Exception {
        Activity main = login(launch(), "1001");
        DrawerLayout drawer = main.findViewById(R.id.base_drawer_layout);

        main.findViewById(R.id.st_toolbar_menu_toggle).performClick();
        // The click only starts the slide; `isDrawerOpen` turns true once `settle` has run the
        // animation to its end.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        tapMenu(main, "المكتبة");
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // `get(0)` takes the first text found under the title view, the title shown now.
        assertEquals("المكتبة", texts(main.findViewById(R.id.st_toolbar_title)).get(0));

        main.onBackPressed();
        // Back leaves the section; the 500 ms pump lets the home fragment return before the title
        // and the home texts are checked.
        pump(500);
        assertEquals("المدارس الذكية", texts(main.findViewById(R.id.st_toolbar_title)).get(0));
        assertTrue(texts(main).toString(), texts(main).contains("علي حسين جاسم"));
    }

    /** Runs the drawer's slide as the frames drawn meanwhile would (Robolectric draws none). */
    private static void settle(DrawerLayout drawer) {
        // Forty rounds of 20 ms give 800 ms of looper time, and each `computeScroll` moves the
        // drawer one step further toward its resting place.
        for (int i = 0; i < 40; i++) {
            drawer.computeScroll();
            pump(20);
        }
    }
}
