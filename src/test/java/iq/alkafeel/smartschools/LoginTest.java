package iq.alkafeel.smartschools;

import android.app.Activity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A1, A2: the app starts from its launcher, shows the login form and logs in with a code. */
public class LoginTest extends AppTest {

    @Test
    public void studentLogsInFromTheLauncher() throws Exception {
        Activity splash = launch();
        assertEquals(SplashActivity.class, splash.getClass());
        Activity main = login(splash, "1001");
        assertEquals(iq.alkafeel.smartschools.student.activities.MainActivity.class, main.getClass());
        assertTrue(texts(main).toString(), texts(main).contains("علي حسين جاسم"));
    }

    @Test
    public void teacherLogsInToTheStaffSide() throws Exception {
        Activity main = login(launch(), "2001");
        assertEquals(iq.alkafeel.smartschools.staff.MainActivity.class, main.getClass());
        assertTrue(texts(main).toString(), texts(main).toString().contains("حسن كاظم عبد الله"));
    }

    @Test
    public void unknownCodeStaysOnTheLoginForm() throws Exception {
        Activity splash = launch();
        assertEquals(SplashActivity.class, login(splash, "9999").getClass());
        assertEquals("رمز الدخول غير صحيح", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
