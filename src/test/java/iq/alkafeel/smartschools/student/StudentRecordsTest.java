/*
 * Checks the student's read-only sections, which are filled by the info refresh at login: profile,
 * marks, absences, vacations, weekly and monthly timetables and the school calendar. Most tests
 * log in, open a section with openMenu and read it through section, which other student test
 * classes also import. Where the fixture is not enough, the server's records are changed through
 * serverRecords before login, so the app's first load already sees them. The last test calls the
 * standalone record getters after stopping the server and expects each to give null. scrollThrough
 * scrolls a list step by step and checks at each step that no row but the expanded one shows its
 * mark.
 */
package iq.alkafeel.smartschools.student;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.Course_Table;
import iq.alkafeel.smartschools.student.model.TimeTableItem;
import iq.alkafeel.smartschools.student.model.TimeTableItem_Table;
import iq.alkafeel.smartschools.student.utils.adapters.CoursesListAdapter;
import iq.alkafeel.smartschools.student.utils.adapters.MarkTypesListAdapter;
import iq.alkafeel.smartschools.student.utils.adapters.MonthlyTableTypesListAdapter;
import iq.alkafeel.smartschools.student.utils.getters.AbsencesGetter;
import iq.alkafeel.smartschools.student.utils.getters.BehaviorsGetter;
import iq.alkafeel.smartschools.student.utils.getters.CalendarGetter;
import iq.alkafeel.smartschools.student.utils.getters.ContactsGetter;
import iq.alkafeel.smartschools.student.utils.getters.CoursesGetter;
import iq.alkafeel.smartschools.student.utils.getters.RatingsGetter;
import iq.alkafeel.smartschools.student.utils.getters.TimeTableGetter;
import iq.alkafeel.smartschools.student.utils.getters.TopicsGetter;
import iq.alkafeel.smartschools.student.utils.getters.VacationsGetter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static iq.alkafeel.smartschools.student.StudentHomeTest.addSecondStudent;
import static iq.alkafeel.smartschools.student.StudentHomeTest.list;
import static iq.alkafeel.smartschools.student.StudentHomeTest.loginStudent;
import static iq.alkafeel.smartschools.student.StudentHomeTest.openMenu;
import static iq.alkafeel.smartschools.student.StudentHomeTest.serverRecords;
import static iq.alkafeel.smartschools.student.StudentHomeTest.teacherPostsNotification;
import static iq.alkafeel.smartschools.student.StudentHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** S2-S6, S10-S12: the student's read-only sections, filled by the info refresh. */
@Config(shadows = StudentHomeTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StudentRecordsTest extends AppTest {

    @Test
    public void infoShowsTheProfileRatingAndBehaviour() throws Exception {
        MainActivity main = loginStudent("1001");
        // containsAll leaves order and extra text free; only the listed profile, rating and
        // behaviour values must appear somewhere in the section.
        openMenu(main, 1);
        List<String> shown = section(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("معلوماتي", "علي حسين جاسم", "الأول المتوسط - أ",
                "أ. حسن كاظم", "ممتاز", "ملتزم بالنظام", "750000 دينار", "كربلاء - حي الحسين", "07700000001", "ذكر", "طالب مجتهد")));
    }

    @Test
    public void marksShowDailyMarksAndExamsByType() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 2);
        // The section opens on the daily tab; clicking the top mark type row then shows the marks
        // of each course for that type, within the same section.
        assertTrue(section(main).toString(), section(main).containsAll(Arrays.asList("اليومية", "الامتحانات", "المواد", "الرياضيات : 95")));
        // the exams tab: a mark type opens the marks of each course
        RecyclerView types = list(main.findViewById(R.id.st_main_frame), MarkTypesListAdapter.class);
        types.getChildAt(0).performClick();
        pump(300);
        assertTrue(section(main).toString(), section(main).contains("اللغة العربية : 88"));
    }

    @Test
    public void markRowsScrolledIntoViewStartCollapsed() throws Exception {
        // a quiz in each of twelve more courses
        for (int i = 1; i <= 12; i++) {
            // Twelve courses with ids 21 to 32 are added to class 31, and student 501 gets one
            // mark in each: ids 301 to 312, types 31 to 42, and marks "71" to "712". That makes
            // the marks list long enough that rows are recycled while it scrolls.
            serverRecords(server, "courses").put(20 + i, new JSONObject().put("id", 20 + i).put("title", "المادة " + i));
            serverRecords(server, "classes").get(31).getJSONArray("courses").put(20 + i);
            serverRecords(server, "spies").get(501).getJSONArray("marks").put(new JSONObject().put("id", 300 + i).put("type_id", 30 + i)
                    .put("type_title", "اختبار " + i).put("course_id", 20 + i).put("mark", "7" + i).put("month_id", 11)
                    .put("month_title", "تشرين الثاني").put("date", 1731369600));
        }
        MainActivity main = loginStudent("1001");
        openMenu(main, 2);
        RecyclerView types = list(main.findViewById(R.id.st_main_frame), MarkTypesListAdapter.class);
        types.getChildAt(0).performClick();
        pump(300);
        // With the first mark type expanded, no other row may show a mark while the list is
        // scrolled and its rows are rebound.
        scrollThrough(types, "امتحان الشهر الأول تشرين الثاني");

        TabLayout tabs = main.findViewById(R.id.st_timetable_tablayout);
        // The third tab holds the list bound to CoursesListAdapter. The name of its top course is
        // read before the click so scrollThrough knows which row may show marks.
        tabs.getTabAt(2).select();
        pump(500);
        RecyclerView courses = list(main.findViewById(R.id.st_main_frame), CoursesListAdapter.class);
        String first = ((TextView) courses.getChildAt(0).findViewById(R.id.st_course_item_name)).getText().toString();
        courses.getChildAt(0).performClick();
        pump(300);
        scrollThrough(courses, first);
    }

    @Test
    public void marksOfOneCourse() throws Exception {
        MainActivity main = loginStudent("1001");
        Course arabic = SQLite.select().from(Course.class).where(Course_Table.id.eq(12)).querySingle();
        // onCourseClicked is called directly with courses loaded from the local database, so
        // courses 11 and 12 must have been stored at login.
        main.onCourseClicked(arabic);
        pump(500);
        List<String> shown = section(main);
        assertEquals(Arrays.asList("الدرجات", "اللغة العربية", "امتحان الشهر الأول تشرين الثاني : 88"), shown);
        // a daily mark shows in the daily tab, not among the marks of its course
        Course math = SQLite.select().from(Course.class).where(Course_Table.id.eq(11)).querySingle();
        main.onCourseClicked(math);
        pump(500);
        // Exact equality means the course whose only mark is a daily one shows nothing beyond the
        // app bar title and its name.
        assertEquals(Arrays.asList("الدرجات", "الرياضيات"), section(main));
    }

    @Test
    public void absencesShowTheRangeOfDays() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 3);
        List<String> shown = section(main);
        // Index 0 is the app bar title, because section puts the toolbar's texts first.
        assertEquals(shown.toString(), "الغيابات", shown.get(0));
        assertEquals("غياب بسبب المرض", shown.get(1));
        // A multi-day absence is shown as a range of two dates joined by " - ".
        assertTrue(shown.get(2), shown.get(2).contains(" - "));
    }

    @Test
    public void vacationsShowASingleDay() throws Exception {
        // Code 1002 is used because that student's fixture holds the vacation.
        MainActivity main = loginStudent("1002");
        openMenu(main, 4);
        List<String> shown = section(main);
        assertEquals(shown.toString(), Arrays.asList("الإجازات", "إجازة مرضية"), shown.subList(0, 2));
        // A single-day vacation is shown as one day, prefixed with the day word, rather than as a
        // range.
        assertTrue(shown.get(2), shown.get(2).startsWith("يوم "));
    }

    @Test
    public void weeklyTimetableHasTheDaysOfTheShownStudentOnly() throws Exception {
        // Ali's class has lessons on Friday too, Zainab's has not
        serverRecords(server, "classes").get(31).getJSONObject("timetable").put("6", new JSONArray().put("التربية الفنية"));
        // The Friday lessons are added before both logins, so the first student's stored timetable
        // includes Friday while the second student's does not.
        MainActivity main = addSecondStudent();
        openMenu(main, 9);
        TabLayout days = main.findViewById(R.id.st_timetable_tablayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < days.getTabCount(); i++) names.add(days.getTabAt(i).getText().toString());
        // The tabs must be exactly the second student's five days, in this order, so Friday's
        // absence shows that the tabs are built from the shown student's timetable only.
        assertEquals(Arrays.asList("الخميس", "الاربعاء", "الثلاثاء", "الاثنين", "الاحد"), names);
    }

    @Test
    public void weeklyTimetableShowsTheCoursesOfTheChosenDay() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 9);
        TabLayout days = main.findViewById(R.id.st_timetable_tablayout);
        for (int i = 0; i < days.getTabCount(); i++)
            if ("الاثنين".contentEquals(days.getTabAt(i).getText())) days.getTabAt(i).select();
        pump(300);
        List<String> shown = texts(main.findViewById(R.id.st_timetable_list));
        // Each lesson shows its period number and then its course, so this is Monday's two lessons
        // in order.
        assertEquals(Arrays.asList("1", "العلوم", "2", "الرياضيات"), shown);
    }

    @Test
    public void refreshWithoutATimetableKeepsTheStoredOne() throws Exception {
        MainActivity main = loginStudent("1001");
        // the school has taken the class's timetable down: the server sends it as null
        serverRecords(server, "classes").get(31).put("timetable", JSONObject.NULL);
        teacherPostsNotification("77", "2001", "1", "2", "امتحان يوم الأحد");
        main.loadInfo();
        waitFor(main, "امتحان يوم الأحد");
        // The notification posted above gives waitFor something to detect once the refresh has
        // finished. The stored timetable for student 501 must then still hold 12 entries.
        assertEquals(12, SQLite.select().from(TimeTableItem.class).where(TimeTableItem_Table.spyId.eq(501)).queryList().size());
    }

    @Test
    public void monthlyTimetableShowsTheExamsOfTheClass() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 10);
        // The exam tables load after the section opens, so the test waits for the first table's
        // title before reading.
        waitFor(main, "امتحانات الشهر الأول");
        List<String> shown = section(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("الرياضيات", "اللغة العربية")));
    }

    @Test
    public void longPressOnAMonthlyTableCopiesItsTypeAndExams() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 10);
        waitFor(main, "امتحانات الشهر الأول");
        list(main.findViewById(R.id.st_main_frame), MonthlyTableTypesListAdapter.class).getChildAt(0).performLongClick();
        // The long click on the top table opens a dialog, and the latest dialog shown is taken as
        // that sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("جدول امتحانات الشهر الأول", texts(sheet.findViewById(R.id.st_list_popup_title)).get(0));
        sheet.findViewById(R.id.st_list_popup_copy).performClick();
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must start with the table's type and a newline, followed by its exams.
        assertTrue(copied, copied.startsWith("امتحانات الشهر الأول\n"));
        assertTrue(copied, copied.contains("الرياضيات"));
    }

    @Test
    public void schoolCalendarShowsTheOccasions() throws Exception {
        MainActivity main = loginStudent("1001");
        // Menu 11 opens the school calendar, and the listed occasions must appear anywhere in it.
        openMenu(main, 11);
        List<String> shown = section(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("بداية العام الدراسي", "عطلة نصف السنة", "عيد نوروز")));
    }

    /** The requests that fetch one kind of record on its own, with no network. */
    @Test
    public void recordRequestsWithoutAnAnswerGiveNoResult() throws Exception {
        // The Spy is read from the logged-in view model before the server stops, so the getters
        // get real ids.
        Spy spy = loginStudent("1001").getBaseViewModel().getSpy();
        server.stop();
        // Each get waits at most 10 seconds; null is the result expected on failure. A timeout
        // would throw and fail the test instead.
        assertNull(new RatingsGetter(1, spy.getId()).execute().get(10, TimeUnit.SECONDS));
        assertNull(new BehaviorsGetter(1, spy.getId()).execute().get(10, TimeUnit.SECONDS));
        assertNull(new AbsencesGetter(1, spy.getId()).execute().get(10, TimeUnit.SECONDS));
        assertNull(new VacationsGetter(1, spy.getId()).execute().get(10, TimeUnit.SECONDS));
        assertNull(new ContactsGetter(spy.getId()).execute().get(10, TimeUnit.SECONDS));
        assertNull(new CoursesGetter(spy.getId()).execute().get(10, TimeUnit.SECONDS));
        assertNull(new TopicsGetter(1, spy).execute().get(10, TimeUnit.SECONDS));
        assertNull(new TimeTableGetter(spy.getId()).execute().get(10, TimeUnit.SECONDS));
        assertNull(new CalendarGetter(spy.getId()).execute().get(10, TimeUnit.SECONDS));
    }

    /**
     * Scrolls the list of mark rows to its end, checking on the way that no row but the expanded
     * one shows marks.
     */
    private static void scrollThrough(RecyclerView list, String expanded) {
        // Forty steps of 60 px scroll up to 2400 px, and each 50 ms pump lets recycled rows bind.
        // Once the end is reached, further scrolls do not move, so the extra steps only repeat the
        // check.
        for (int step = 0; step < 40; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Every attached row is checked at each step; a visible mark is allowed only on
                // the row whose name equals expanded.
                if (row.findViewById(R.id.st_course_item_mark).getVisibility() == View.VISIBLE)
                    assertEquals(expanded, ((TextView) row.findViewById(R.id.st_course_item_name)).getText().toString());
            }
            list.scrollBy(0, 60);
            pump(50);
        }
    }

    /** The texts of the app bar and of the screen on top under it. */
    protected static List<String> section(MainActivity main) {
        // The toolbar texts come first, so callers can take index 0 as the section title.
        List<String> out = texts(main.findViewById(R.id.base_toolbar));
        // This throws if no fragment sits in st_main_frame, or if that fragment has no view yet.
        out.addAll(texts(main.getSupportFragmentManager().findFragmentById(R.id.st_main_frame).getView()));
        return out;
    }
}
