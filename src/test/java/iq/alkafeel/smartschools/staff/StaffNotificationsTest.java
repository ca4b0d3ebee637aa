/*
 * Robolectric tests of the notification screens reached from the teacher's home: the two sent
 * lists filtered by kind, the received list, the detail view with its copy, share and image strip,
 * and the image viewer. Every test starts from teacherHome. Most tap tiles and rows by their text
 * with the shared tap helper and open each started activity with follow, pumping so that list
 * loads arrive. Dates are compared through day so they match the screens' format. One test holds
 * the serial AsyncTask queue with latches to show that the image list changes only when the main
 * looper runs.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.SlidingImagesActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static iq.alkafeel.smartschools.staff.StaffHomeTest.column;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.relaunch;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.settle;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.tap;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.teacherHome;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T2, T3, T4, T9: the sent and received notification lists, the notification detail with its images, the image viewer. */
public class StaffNotificationsTest extends AppTest {

    @Test
    public void sentListsShowTheTeachersNotificationsOfTheirKind() throws Exception {
        Activity home = teacherHome("2001");
        tap(home, "التبليغات العلمية المرسلة");
        // follow builds the activity that the tap on home just asked to start.
        Activity scientific = follow(home);
        pump(200);
        assertTrue(texts(scientific).toString(), texts(scientific).containsAll(Arrays.asList(
                "التبليغات العلمية المرسلة", "واجب الرياضيات", day(1731369600))));
        tap(home, "التبليغات الإدارية المرسلة");
        Activity administrative = follow(home);
        pump(200);
        // The administrative list must not contain the scientific notification, which shows the
        // lists filter by kind.
        assertFalse(texts(administrative).toString(), texts(administrative).contains("واجب الرياضيات"));
    }

    @Test
    public void receivedListShowsWhatCameToTheStaffAndOpensIt() throws Exception {
        Activity home = teacherHome("2001");
        tap(home, "التبليغات الواردة");
        Activity received = follow(home);
        pump(200);
        tap(received, "اجتماع الكادر");
        Activity detail = follow(received);
        pump(200);
        // The detail shows title, body, source and destination with their screen prefixes, and the
        // date formatted through day.
        assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("اجتماع الكادر",
                "اجتماع الكادر التدريسي يوم الخميس الساعة العاشرة", "من : إدارة المدرسة", "الى : الكادر التدريسي", day(1734220800))));
    }

    @Test
    public void detailCopiesAndSharesItsText() throws Exception {
        Activity detail = sentDetail();
        tap(detail, "نسخ");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the title, a blank line and the body into the clipboard as one text.
        assertEquals("واجب الرياضيات\n\nحل تمارين الصفحة 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tap(detail, "مشاركة");
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // Share starts a chooser; the wrapped intent under EXTRA_INTENT carries the same
        // title-and-body text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("واجب الرياضيات\n\nحل تمارين الصفحة 42",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void detailLoadsTheNotificationsImagesAndOpensThemInTheGallery() throws Exception {
        Activity detail = sentDetail();
        String link = "http://127.0.0.1:" + server.getPort() + "/static/uploads/notifications/n5_0.png";
        // Opening the detail stored the one image link of notification 5, pointing at the test
        // server.
        assertEquals(Arrays.asList(link), column("select link from imagelink where id=5", "link"));
        RecyclerView images = detail.findViewById(R.id.noti_images_list);
        assertEquals(1, images.getAdapter().getItemCount());
        // Clicking the first image cell should open the gallery on the list of every link.
        images.getChildAt(0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(SlidingImagesActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList(link), gallery.getStringArrayListExtra("urls"));
    }

    @Test
    public void detailChangesItsImageListOnlyOnTheMainThread() throws Exception {
        Activity home = teacherHome("2001");
        tap(home, "التبليغات العلمية المرسلة");
        Activity list = follow(home);
        pump(200);
        tap(list, "واجب الرياضيات");
        // the image request waits behind other background work until the screen is up
        CountDownLatch busy = new CountDownLatch(1);
        // This blocking task occupies the serial executor, so the detail's image request, queued
        // after it, cannot run before the detail exists and its RecyclerView has been captured.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        Activity detail = follow(list);
        RecyclerView images = detail.findViewById(R.id.noti_images_list);
        // Releasing the latch lets the image request run; the answered marker below runs only
        // after that request has finished in the background.
        busy.countDown();
        CountDownLatch answered = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        // The test thread waits here without pumping the main looper, so no onPostExecute has been
        // delivered yet.
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        // the server's answer is in, but the list on screen changes only with the main thread
        assertEquals(0, images.getAdapter().getItemCount());
        // Only pumping the main looper delivers the result to the adapter, raising the count from
        // 0 to 1.
        pump(200);
        assertEquals(1, images.getAdapter().getItemCount());
    }

    @Test
    public void detailKeepsTheCachedImagesWhenOffline() throws Exception {
        sentDetail();
        // The first visit cached the link; after the server stops, the reopened detail can get its
        // one image only from the imagelink table.
        server.stop();
        Activity detail = sentDetail(relaunch());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.noti_images_list)).getAdapter().getItemCount());
    }

    @Test
    public void imageViewerShowsTheLinkedPicture() throws Exception {
        Activity home = teacherHome("2001");
        // Starts the viewer directly with the avatar's URL under the "link" extra, without any
        // tap.
        Activity viewer = start(new Intent(home, ImageViewerActivity.class)
                .putExtra("link", "http://127.0.0.1:" + server.getPort() + "/static/uploads/teaching_staff/t77.png"));
        waitFor("the picture", () -> ((ImageView) viewer.findViewById(R.id.imageviwer)).getDrawable() instanceof BitmapDrawable);
    }

    private Activity sentDetail() throws Exception {
        return sentDetail(teacherHome("2001"));
    }

    /** Opens the teacher's sent scientific notification from the home screen. */
    private static Activity sentDetail(Activity home) throws Exception {
        // After a relaunch the home tiles need this pump to appear before tap can find them by
        // text.
        pump(300);
        tap(home, "التبليغات العلمية المرسلة");
        Activity list = follow(home);
        pump(200);
        tap(list, "واجب الرياضيات");
        Activity detail = follow(list);
        // settle lets the detail's image request finish before tests inspect the list.
        settle();
        assertEquals(NotificationActivity.class, detail.getClass());
        return detail;
    }

    /** A date in seconds as the lists and the detail show it. */
    protected static String day(long seconds) {
        // Multiplying by 1000 turns seconds into the milliseconds Date expects; the JVM default
        // time zone decides which day is printed.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(new Date(seconds * 1000));
    }
}
