/*
 * Tests the student app's notification list, notification detail and wisdom-of-the-day screens
 * against the in-process server, reusing the helpers of StudentHomeTest and StudentRecordsTest.
 * New notifications are created on the server with teacherPostsNotification, which returns their
 * id. A detail screen is reached either by clicking a list row and following the started activity,
 * or by starting NotificationShowActivity directly with id and spy_id extras, as a push tap would.
 * Results are checked on screen, through toasts, and in the DBFlow Notification table, where a row
 * is found by notification id together with student id.
 */
package iq.alkafeel.smartschools.student;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.activities.NotificationShowActivity;
import iq.alkafeel.smartschools.student.activities.WisdomShowActivity;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.Notification_Table;
import iq.alkafeel.smartschools.student.utils.adapters.MainViewListAdapter;
import iq.alkafeel.smartschools.student.utils.adapters.NotificationListAdapter;
import iq.alkafeel.smartschools.utils.DataBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static iq.alkafeel.smartschools.student.StudentHomeTest.list;
import static iq.alkafeel.smartschools.student.StudentHomeTest.loginStudent;
import static iq.alkafeel.smartschools.student.StudentHomeTest.openMenu;
import static iq.alkafeel.smartschools.student.StudentHomeTest.teacherPostsNotification;
import static iq.alkafeel.smartschools.student.StudentHomeTest.waitFor;
import static iq.alkafeel.smartschools.student.StudentRecordsTest.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S9 notifications (list and detail), S13 wisdom of the day. */
@Config(shadows = StudentHomeTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StudentNotificationsTest extends AppTest {

    @Test
    public void scientificNotificationOpensFromTheList() throws Exception {
        MainActivity main = loginStudent("1001");
        // Menu 6 opens the list whose app bar title is the first expected text. Only the first
        // four texts are compared, which are the title and the sender, title and class of the top
        // row, so later rows do not matter.
        openMenu(main, 6);
        assertEquals(Arrays.asList("التبليغات العلمية", "أ. حسن كاظم", "واجب الرياضيات", "الأول المتوسط - أ"), section(main).subList(0, 4));
        RecyclerView notifications = list(main.findViewById(R.id.st_main_frame), NotificationListAdapter.class);
        // The top attached row is clicked, and follow returns the activity that click started.
        notifications.getChildAt(0).performClick();
        Activity detail = follow(main);
        assertEquals(NotificationShowActivity.class, detail.getClass());
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("واجب الرياضيات", "حل تمارين الصفحة 42",
                "من : أ. حسن كاظم", "الى : الأول المتوسط - أ")));
    }

    @Test
    public void administrativeNotificationsAreListedApart() throws Exception {
        MainActivity main = loginStudent("1001");
        // Menu 7 opens the other list. Because the scientific notification's title is absent, the
        // two lists must be filtered by kind.
        openMenu(main, 7);
        List<String> shown = section(main);
        assertEquals(Arrays.asList("التبليغات الإدارية", "إدارة المدرسة", "عطلة رسمية", "جميع الطلاب"), shown.subList(0, 4));
        assertFalse(shown.toString(), shown.contains("واجب الرياضيات"));
    }

    @Test
    public void aPushedNotificationNotYetStoredIsFetched() throws Exception {
        loginStudent("1001");
        // The notification is posted after login, so the app has not stored it; the detail screen
        // must fetch it by id for student 501.
        int id = teacherPostsNotification("77", "2001", "1", "2", "امتحان يوم الأحد");
        // tapping the push of the new notification
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), NotificationShowActivity.class)
                .putExtra("id", id).putExtra("spy_id", 501));
        waitFor(detail, "امتحان يوم الأحد");
        Notification posted = SQLite.select().from(Notification.class).where(Notification_Table.id.eq(id)).and(Notification_Table.spyId.eq(501)).querySingle();
        // Opening the fetched notification must store it already marked seen; a missing row fails
        // here with a NullPointerException.
        assertTrue(posted.isSeen());
    }

    @Test
    public void anOpenedNotificationStaysReadWhenARefreshBringsItAgain() throws Exception {
        MainActivity main = loginStudent("1001");
        int id = teacherPostsNotification("77", "2001", "1", "2", "امتحان يوم الأحد");
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), NotificationShowActivity.class)
                .putExtra("id", id).putExtra("spy_id", 501));
        waitFor(detail, "امتحان يوم الأحد");
        // The detail is closed before the refresh so only the home screen reacts to loadInfo.
        detail.finish();
        // the refresh brings everything sent since the last one, the opened notification too
        teacherPostsNotification("77", "2001", "1", "2", "رحلة مدرسية");
        main.loadInfo();
        waitFor(main, "رحلة مدرسية");
        // The refresh delivers the opened notification again, and its stored seen flag must
        // survive being overwritten by the server copy.
        assertTrue(SQLite.select().from(Notification.class).where(Notification_Table.id.eq(id)).and(Notification_Table.spyId.eq(501)).querySingle().isSeen());
    }

    @Test
    public void aNotificationOfAnotherClassIsRefused() throws Exception {
        loginStudent("1001");
        // notification 7 went to the teaching staff only
        Activity detail = start(new Intent(RuntimeEnvironment.getApplication(), NotificationShowActivity.class)
                .putExtra("id", 7).putExtra("spy_id", 501));
        // The screen gives up on a notification it may not load by finishing itself; until polls
        // for that, since the request answers asynchronously.
        until(detail::isFinishing);
        assertTrue(detail.isFinishing());
        // The refusal is reported with the same toast as a network failure.
        assertEquals("فشل تحميل التبليغ, تحقق من الاتصال بشبكة الانترنت", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wisdomCardOpensTheWisdomOfTheDay() throws Exception {
        MainActivity main = loginStudent("1001");
        RecyclerView cards = list(main.findViewById(R.id.st_main_frame), MainViewListAdapter.class);
        String card = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            List<String> shown = texts(cards.getChildAt(i));
            if (shown.contains("حكمة اليوم")) {
                // The content is taken as the text right after the heading within the card, so
                // this relies on texts returning the card's views in layout order. If no card has
                // the heading, card stays null and the checks below fail.
                card = shown.get(shown.indexOf("حكمة اليوم") + 1);
                cards.getChildAt(i).performClick();
            }
        }
        Activity wisdom = follow(main);
        assertEquals(WisdomShowActivity.class, wisdom.getClass());
        assertTrue(texts(wisdom).toString(), texts(wisdom).contains(card));
        Wisdom shown = DataBase.getInstance(wisdom).getWisdom();
        assertEquals(card, shown.getContent());
        // The stored seen value is the day of the year, computed in the default time zone; on 1
        // February, for example, it must be 32. The app must use the same calendar for the check
        // to hold near midnight.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), DataBase.getInstance(wisdom).getWisdom(shown.getId()).getSeen());
    }

    @Test
    public void wisdomMenuOpensTheWisdomOfTheDay() throws Exception {
        MainActivity main = loginStudent("1001");
        // Menu 13 leads to the same activity as the home card, and the screen must show the
        // content the database returns as the current wisdom.
        openMenu(main, 13);
        Activity wisdom = follow(main);
        assertEquals(WisdomShowActivity.class, wisdom.getClass());
        assertTrue(texts(wisdom).contains(DataBase.getInstance(wisdom).getWisdom().getContent()));
    }
}
