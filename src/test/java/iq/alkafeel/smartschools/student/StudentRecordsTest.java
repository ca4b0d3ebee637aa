package iq.alkafeel.smartschools.student;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.Course_Table;
import iq.alkafeel.smartschools.student.utils.adapters.MarkTypesListAdapter;
import iq.alkafeel.smartschools.student.utils.adapters.MonthlyTableTypesListAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static iq.alkafeel.smartschools.student.StudentHomeTest.addSecondStudent;
import static iq.alkafeel.smartschools.student.StudentHomeTest.list;
import static iq.alkafeel.smartschools.student.StudentHomeTest.loginStudent;
import static iq.alkafeel.smartschools.student.StudentHomeTest.openMenu;
import static iq.alkafeel.smartschools.student.StudentHomeTest.serverRecord;
import static iq.alkafeel.smartschools.student.StudentHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S2-S6, S10-S12: the student's read-only sections, filled by the info refresh. */
@Config(shadows = StudentHomeTest.PlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class StudentRecordsTest extends AppTest {

    @Test
    public void infoShowsTheProfileRatingAndBehaviour() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 1);
        List<String> shown = section(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("معلوماتي", "علي حسين جاسم", "الأول المتوسط - أ",
                "أ. حسن كاظم", "ممتاز", "ملتزم بالنظام", "750000 دينار", "كربلاء - حي الحسين", "07700000001", "ذكر", "طالب مجتهد")));
    }

    @Test
    public void marksShowDailyMarksAndExamsByType() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 2);
        assertTrue(section(main).toString(), section(main).containsAll(Arrays.asList("اليومية", "الامتحانات", "المواد", "الرياضيات : 95")));
        // the exams tab: a mark type opens the marks of each course
        RecyclerView types = list(main.findViewById(R.id.st_main_frame), MarkTypesListAdapter.class);
        types.getChildAt(0).performClick();
        pump(300);
        assertTrue(section(main).toString(), section(main).contains("اللغة العربية : 88"));
    }

    @Test
    public void marksOfOneCourse() throws Exception {
        MainActivity main = loginStudent("1001");
        Course arabic = SQLite.select().from(Course.class).where(Course_Table.id.eq(12)).querySingle();
        main.onCourseClicked(arabic);
        pump(500);
        List<String> shown = section(main);
        assertEquals(Arrays.asList("الدرجات", "اللغة العربية", "امتحان الشهر الأول تشرين الثاني : 88"), shown);
        // a daily mark shows in the daily tab, not among the marks of its course
        Course math = SQLite.select().from(Course.class).where(Course_Table.id.eq(11)).querySingle();
        main.onCourseClicked(math);
        pump(500);
        assertEquals(Arrays.asList("الدرجات", "الرياضيات"), section(main));
    }

    @Test
    public void absencesShowTheRangeOfDays() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 3);
        List<String> shown = section(main);
        assertEquals(shown.toString(), "الغيابات", shown.get(0));
        assertEquals("غياب بسبب المرض", shown.get(1));
        assertTrue(shown.get(2), shown.get(2).contains(" - "));
    }

    @Test
    public void vacationsShowASingleDay() throws Exception {
        MainActivity main = loginStudent("1002");
        openMenu(main, 4);
        List<String> shown = section(main);
        assertEquals(shown.toString(), Arrays.asList("الإجازات", "إجازة مرضية"), shown.subList(0, 2));
        assertTrue(shown.get(2), shown.get(2).startsWith("يوم "));
    }

    @Test
    public void weeklyTimetableHasTheDaysOfTheShownStudentOnly() throws Exception {
        // Ali's class has lessons on Friday too, Zainab's has not
        serverRecord(server, "classes", 31).getJSONObject("timetable").put("6", new JSONArray().put("التربية الفنية"));
        MainActivity main = addSecondStudent();
        openMenu(main, 9);
        TabLayout days = main.findViewById(R.id.st_timetable_tablayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < days.getTabCount(); i++) names.add(days.getTabAt(i).getText().toString());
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
        assertEquals(Arrays.asList("1", "العلوم", "2", "الرياضيات"), shown);
    }

    @Test
    public void monthlyTimetableShowsTheExamsOfTheClass() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 10);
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
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("جدول امتحانات الشهر الأول", texts(sheet.findViewById(R.id.st_list_popup_title)).get(0));
        sheet.findViewById(R.id.st_list_popup_copy).performClick();
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("امتحانات الشهر الأول\n"));
        assertTrue(copied, copied.contains("الرياضيات"));
    }

    @Test
    public void schoolCalendarShowsTheOccasions() throws Exception {
        MainActivity main = loginStudent("1001");
        openMenu(main, 11);
        List<String> shown = section(main);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("بداية العام الدراسي", "عطلة نصف السنة", "عيد نوروز")));
    }

    /** The texts of the app bar and of the screen on top under it. */
    protected static List<String> section(MainActivity main) {
        List<String> out = texts(main.findViewById(R.id.base_toolbar));
        out.addAll(texts(main.getSupportFragmentManager().findFragmentById(R.id.st_main_frame).getView()));
        return out;
    }
}
