/*
 * Tests the android-job jobs by scheduling them through the app's own code. Each pending request
 * then runs through a JobProxy.Common bound to a Robolectric PlatformJobService, and the tests
 * check the notification it posts, the database rows it changes and the jobs left pending. runJob
 * is the shared driver: it requires exactly one pending request for a tag, clears earlier
 * notifications, runs the job on a worker thread while pumping the main looper, and returns the
 * single notification or null. sync and tags support the monthly exam tests, which read the
 * schedule from JobManager after an InfoGetter run.
 */
package iq.alkafeel.smartschools;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.student.activities.UpdateNotificationsActivity;
import iq.alkafeel.smartschools.student.activities.WisdomShowActivity;
import iq.alkafeel.smartschools.student.model.JobTag;
import iq.alkafeel.smartschools.student.model.JobTag_Table;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem;
import iq.alkafeel.smartschools.student.model.MonthlyTableItem_Table;
import iq.alkafeel.smartschools.student.utils.BirthDayService;
import iq.alkafeel.smartschools.student.utils.getters.InfoGetter;
import iq.alkafeel.smartschools.student.utils.getters.TokenSender;
import iq.alkafeel.smartschools.student.utils.getters.WisdomGetter;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import static iq.alkafeel.smartschools.PushTest.app;
import static iq.alkafeel.smartschools.PushTest.notificationManager;
import static iq.alkafeel.smartschools.PushTest.student;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B7-B10: the android-job jobs the app schedules, run as the platform runs them. */
public class JobsTest extends AppTest {


    @Test
    public void birthdayJobGreetsTheParentsAndMarksTheStudentCongratulated() throws Exception {
        student("1001");
        Person person = DataBase.getInstance(app()).getPerson(10);
        // a birthday still to come this year (31 December 2011)
        person.setBirthDate(1325289600L);
        // android-job returns the new request's job id, so a positive value shows a request was
        // made before the test runs it.
        assertTrue(BirthDayService.scheduleJob(app(), person) > 0);

        Notification notification = runJob("BD-1001");
        assertEquals("تهنئة", shadowOf(notification).getContentTitle());
        assertEquals("تهنئكم ادارة " + app().getString(R.string.app_name) + " بعيد ميلاد ابنكم علي حسين جاسم متمنين له دوام الصحة و العافية.",
                shadowOf(notification).getContentText());
        assertEquals("up_id", notification.getChannelId());
        assertEquals(LockActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The person is read again from the database, so this proves the job stored the year
        // rather than only changing an object in memory.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), DataBase.getInstance(app()).getPerson(10).getCongratulatedYear());
    }

    @Test
    public void monthlyExamJobRemindsTheDayBefore() throws Exception {
        student("1001");
        // MonthlyTableItem dates are in seconds. Three days ahead keeps a reminder for the day
        // before still in the future, so sync should schedule it.
        long inThreeDays = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
        // The spy id 501 comes back below as the spyId extra of the notification's intent.
        new MonthlyTableItem(99, "الفيزياء", inThreeDays, 501, 31, "امتحانات الشهر الثاني").save();
        sync();
        // the exams of the data file are past: only the coming one is scheduled
        assertEquals("[monthly_exam_99]", tags("monthly_exam_").toString());
        // A JobTag row with the same tag must exist alongside the pending request.
        assertNotNull(SQLite.select().from(JobTag.class).where(JobTag_Table.tag.eq("monthly_exam_99")).querySingle());

        // runJob executes the request at once, whatever its due time, so the reminder can be
        // checked without waiting two days.
        Notification notification = runJob("monthly_exam_99");
        assertEquals("امتحانات الشهر الثاني", shadowOf(notification).getContentTitle());
        assertTrue(shadowOf(notification).getContentText().toString().startsWith("امتحان الفيزياء غدا يوم "));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UpdateNotificationsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(10, open.getIntExtra("type", 0));
        assertEquals(501, open.getIntExtra("spyId", 0));
        // A state of 2 marks the reminder as shown. It is read from the table, so the job must
        // have saved it.
        assertEquals(2, SQLite.select().from(MonthlyTableItem.class).where(MonthlyTableItem_Table.id.eq(99)).querySingle().getState());
    }

    @Test
    public void remindedExamIsNotScheduledAgain() throws Exception {
        student("1001");
        long inThreeDays = System.currentTimeMillis() / 1000 + 3 * 24 * 3600;
        new MonthlyTableItem(98, "الكيمياء", inThreeDays, 501, 31, "امتحانات الشهر الثاني").save();
        // Item 98 is set to state 2 directly in the table before the sync. It has the same course
        // date as 99, so only this state can keep it from being scheduled.
        SQLite.update(MonthlyTableItem.class).set(MonthlyTableItem_Table.state.eq(2)).where(MonthlyTableItem_Table.id.eq(98)).execute();
        new MonthlyTableItem(99, "الفيزياء", inThreeDays, 501, 31, "امتحانات الشهر الثاني").save();
        sync();
        assertEquals("[monthly_exam_99]", tags("monthly_exam_").toString());
    }

    @Test
    public void wisdomSyncSchedulesTheDailyWisdom() throws Exception {
        // the student's main screen syncs the wisdom after the login
        student("1001");
        // The wisdom job is scheduled by background work after the login, so the test waits for
        // exactly one pending request.
        until(() -> tags("wisdom").size() == 1);
        DataBase db = DataBase.getInstance(app());
        Wisdom dated = db.getWisdom(3);
        assertEquals("خير جليس في الزمان كتاب", dated.getContent());
        // its date, 1 December 2024 00:00 UTC, as a day of the device's calendar; the month counts from 1
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(1733011200000L);
        assertEquals(date.get(Calendar.DAY_OF_MONTH), dated.getDay());
        assertEquals(date.get(Calendar.MONTH) + 1, dated.getMonth());
        assertEquals(date.get(Calendar.YEAR), dated.getYear());
        // newProcess resets Globals.m_date to "0". A stored cursor other than "0" shows the sync
        // saved its progress.
        assertNotEquals("0", app().getSharedPreferences(Tools.class.getSimpleName(), Context.MODE_PRIVATE).getString("M_DATE", "0"));

        // the dated wisdom would be today's on its own day, and the job leaves dated ones out
        db.deleteWisdom(3);
        // The expected wisdom is read before the job runs, with the dated one already deleted.
        Wisdom today = db.getWisdom();
        Notification notification = runJob("wisdom");
        assertEquals("حكمة اليوم", shadowOf(notification).getContentTitle());
        assertEquals(today.getContent(), shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(WisdomShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(today.getId(), open.getIntExtra("id", 0));
        // the job schedules its next run
        assertEquals(1, tags("wisdom").size());
    }

    @Test
    public void wisdomIsShownOncePerDay() throws Exception {
        student("1001");
        until(() -> tags("wisdom").size() == 1);
        DataBase.getInstance(app()).deleteWisdom(3);
        assertNotNull(runJob("wisdom"));
        // runJob clears notifications before running, and the job scheduled its next run after the
        // first call, so exactly one request exists again. A null result means the second run on
        // the same day posted nothing.
        assertNull(runJob("wisdom"));
    }

    @Test
    public void wisdomSyncOfflineKeepsItsCursorAndSchedulesNothing() throws Exception {
        // The server is stopped before the getter runs, so its request fails.
        server.stop();
        new WisdomGetter(app()).execute();
        pump(1000);
        assertNull(DataBase.getInstance(app()).getWisdom());
        // The cursor staying at "0" means a failed sync does not advance it, and the next sync
        // asks for the same range again.
        assertEquals("0", app().getSharedPreferences(Tools.class.getSimpleName(), Context.MODE_PRIVATE).getString("M_DATE", "0"));
        assertTrue(tags("wisdom").isEmpty());
    }

    @Test
    public void logoutJobRemovesThePushTokenFromTheServer() throws Exception {
        Activity main = student("1001");
        // registered as the main screen does where Google Play services are present
        final String token = FirebaseInstanceId.getInstance().getToken();
        Spy spy = DataBase.getInstance(app()).getLastSpyByPersonId(10);
        new TokenSender(spy, token, iq.alkafeel.smartschools.student.utils.Tools.getDeviceId(app())).execute();
        // The token is owned by person 10 only once the sender's request has reached the server,
        // so the test waits for that before logging out.
        until(() -> Integer.valueOf(10).equals(server.tokenOwner(token)));

        ((BaseActivity) main).onNavMenuItemClick(new MenuItem(MenuItem.LOGOUT, "تسجيل الخروج", 1, "", 1, 3, 15));
        runJob("logout10");
        // The logout job's request to the server may still be in progress when runJob returns, so
        // the test waits until the token has no owner.
        until(() -> server.tokenOwner(token) == null);
    }

    @Test
    public void logoutJobRunsAgainWhileTheServerCannotBeReached() throws Exception {
        Activity main = student("1001");
        ((BaseActivity) main).onNavMenuItemClick(new MenuItem(MenuItem.LOGOUT, "تسجيل الخروج", 1, "", 1, 3, 15));
        // The server is stopped after the logout has scheduled the job, so only the job's own
        // request fails.
        server.stop();

        // RESCHEDULE is the result android-job uses to run the job again later.
        runJob("logout10", Job.Result.RESCHEDULE);
        // After a RESCHEDULE the request under the same tag is still pending rather than removed.
        assertEquals(1, tags("logout10").size());
    }

    // ---------------------------------------------------------------------------------------------

    /** Runs the student's data sync of the main screen against the server and waits for its end. */
    protected static void sync() {
        final Spy spy = DataBase.getInstance(app()).getLastSpyByPersonId(10);
        // An array is used so the anonymous class and the lambda can set and read the flag.
        final boolean[] done = {false};
        new InfoGetter(app(), spy) {
            // This override does not call super, so the getter's own onPostExecute step is
            // skipped. It runs on the main looper, which until pumps.
            @Override
            protected void onPostExecute(iq.alkafeel.smartschools.student.model.InfoResponse infoResponse) {
                done[0] = true;
            }
        }.execute();
        until(() -> done[0]);
    }

    /** The tags of the pending jobs that start with the prefix. */
    protected static List<String> tags(String prefix) {
        List<String> tags = new ArrayList<>();
        // The pending requests are read from JobManager, so jobs already run and not rescheduled
        // do not appear.
        for (JobRequest request : JobManager.instance().getAllJobRequests())
            if (request.getTag().startsWith(prefix)) tags.add(request.getTag());
        return tags;
    }

    /**
     * Runs the one pending job of the tag as android-job's platform service runs it when it is
     * due, and returns the notification it posted, or null.
     */
    public static Notification runJob(String tag) {
        return runJob(tag, Job.Result.SUCCESS);
    }

    /** Runs the job as runJob(tag) does, expecting the given result. */
    public static Notification runJob(String tag, Job.Result expected) {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
        // Exactly one request must exist for the tag, which is passed as the failure message,
        // because the job to run is picked as the set's first element.
        assertEquals(tag, 1, requests.size());
        // Clearing notifications first means the list read at the end holds only what this job
        // posts.
        notificationManager().cancelAll();
        JobProxy.Common common = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("JobsTest"),
                requests.iterator().next().getJobId());
        // on a thread of its own, as the service runs its jobs
        Job.Result[] result = new Job.Result[1];
        // executeJobRequest runs the job synchronously on the calling thread and returns its
        // result. The result is passed out through the array because the lambda cannot assign a
        // local variable.
        Thread worker = new Thread(() -> result[0] = common.executeJobRequest(common.getPendingRequest(true, true), null));
        worker.start();
        while (worker.isAlive()) pump(50);
        assertEquals(expected, result[0]);
        // The looper is pumped once more so work posted just before the job returned, such as a
        // notification, takes effect before the notifications are read.
        pump(200);
        List<Notification> posted = shadowOf(notificationManager()).getAllNotifications();
        // Each job is expected to post at most one notification.
        assertTrue(posted.size() <= 1);
        return posted.isEmpty() ? null : posted.get(0);
    }
}
