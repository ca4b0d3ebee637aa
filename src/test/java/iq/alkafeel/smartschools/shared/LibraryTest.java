/*
 * Checks the library screens: the list of categories, the documents of one category, and one
 * document whose files are downloaded and then opened, for a student (1001) and a teacher (2001),
 * with and without a working server. The app keeps each file's download reference on its
 * LibraryFile row, so tests read that reference from the database and look up the matching request
 * in the shadow DownloadManager. A finished download is simulated by setting the request's status
 * and broadcasting ACTION_DOWNLOAD_COMPLETE with its id. The helpers build on each other:
 * openDocument calls openCategory, and download presses a file's button and leaves the request
 * pending. The DeletedDownloads shadow is used by one test only, the one that needs the downloaded
 * copy to be missing.
 */
package iq.alkafeel.smartschools.shared;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.student.fragments.LibraryFragment;
import iq.alkafeel.smartschools.student.fragments.LibraryReadFragment;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.model.LibraryFile;
import iq.alkafeel.smartschools.student.model.LibraryFile_Table;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static iq.alkafeel.smartschools.shared.SessionTest.list;
import static iq.alkafeel.smartschools.shared.SessionTest.row;
import static iq.alkafeel.smartschools.shared.SessionTest.tapMenu;
import static iq.alkafeel.smartschools.shared.SessionTest.tapTile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G3 library categories, G4 the documents of one, G5 a document with its files to download and open. */
public class LibraryTest extends AppTest {

    /**
     * The title of file 81; it is used both to find the file's row and as the expected name of the
     * downloaded file.
     */
    private static final String PART_ONE = "الرياضيات - الجزء الأول";

    @Test
    public void studentLibraryListsTheCategoriesAndStoresThem() throws Exception {
        Activity main = login(launch(), "1001");

        tapMenu(main, "المكتبة");
        // The wait is for exactly two rows, one per category the server returns.
        until(() -> list(main) != null && list(main).getChildCount() == 2);

        assertEquals(Arrays.asList("القصص", "الكتب المنهجية"), texts(list(main)));
        // Each category shown must also be stored, one LibraryCat row each.
        assertEquals(2, SQLite.select().from(LibraryCat.class).queryList().size());
    }

    @Test
    public void teacherOpensTheLibraryFromTheHomeTile() throws Exception {
        Activity main = login(launch(), "2001");

        // Teachers reach the library from a home tile instead of the menu.
        tapTile(main, "المكتبة");
        until(() -> list(main) != null && list(main).getChildCount() == 2);

        assertEquals(Arrays.asList("القصص", "الكتب المنهجية"), texts(list(main)));
    }

    @Test
    public void categoryListsItsDocuments() throws Exception {
        Activity main = openCategory(login(launch(), "1001"), "الكتب المنهجية");

        // The category's documents are shown by LibraryFragment, which must be on top.
        assertEquals(LibraryFragment.class, top(main).getClass());
        assertEquals(Arrays.asList("كتاب الرياضيات"), texts(list(main)));
    }

    @Test
    public void documentShowsItsFilesAndDownloadsOneIntoDownloads() throws Exception {
        Activity main = openDocument(login(launch(), "1001"));
        View document = top(main).getView();
        // containsAll is used because the document view also holds other texts beyond these four.
        assertTrue(texts(document).toString(), texts(document).containsAll(Arrays.asList(
                "كتاب الرياضيات", "كتاب الرياضيات للأول المتوسط", PART_ONE, "الرياضيات - الجزء الثاني")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 81 is the id of the LibraryFile row with this title, used to read back the reference the
        // app saved.
        long reference = download(main, PART_ONE, 81);
        DownloadManager.Request request = downloads(main).getRequest(reference);
        // A non-null request proves the reference stored on the row is the id of a download that
        // was really queued.
        assertNotNull(request);
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("/static/uploads/books/b8_1.pdf"));
        // The destination is the public Download folder, and the file is named by its title plus
        // .pdf. Worked case: PART_ONE gives "/Download/" + PART_ONE + ".pdf".
        assertTrue(shadowOf(request).getDestination().getPath(),
                shadowOf(request).getDestination().getPath().endsWith("/Download/" + PART_ONE + ".pdf"));
        // While the download is pending, the button shows the downloading label instead of the
        // download label.
        assertEquals(Arrays.asList("جار التحميل"), texts(downloadButton(main, PART_ONE)));
    }

    @Test
    public void downloadedFileOpensInAPdfViewer() throws Exception {
        Activity main = openDocument(login(launch(), "1001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long reference = download(main, PART_ONE, 81);
        // what DownloadManager does when the file is in
        shadowOf(downloads(main).getRequest(reference)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // (the file itself needs no writing: Robolectric makes every public directory path asked for
        // exist; it keeps those directories apart from the external storage, unlike a device)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // The app learns that a download finished only from this broadcast, and the pause lets its
        // receiver update the row.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, reference));
        pump(200);

        // Once the download is complete, the same button shows the open label.
        assertEquals(Arrays.asList("فتح"), texts(downloadButton(main, PART_ONE)));
        downloadButton(main, PART_ONE).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Opening goes through a chooser that wraps an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file is handed over as a content URI under the app's provider authority, with the
        // pdf MIME type.
        assertEquals("iq.alkafeel.smartschools.sampleschool.provider", view.getData().getAuthority());
    }

    @Test
    @Config(shadows = LibraryTest.DeletedDownloads.class)
    public void openingAFileWhoseCopyWasDeletedDownloadsItAgain() throws Exception {
        Activity main = openDocument(login(launch(), "1001"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first download is completed as in the previous test, so the button shows open before
        // the copy is found missing.
        long first = download(main, PART_ONE, 81);
        shadowOf(downloads(main).getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        pump(200);
        assertEquals(Arrays.asList("فتح"), texts(downloadButton(main, PART_ONE)));

        // the copy in Download/ is gone
        downloadButton(main, PART_ONE).performClick();
        // With DeletedDownloads active, no copy exists at the saved path, so tapping open shows
        // this toast and queues the file again instead of opening it.
        assertEquals("الملف غير موجود, جاري تحميل الملف", ShadowToast.getTextOfLatestToast());
        // The reference is read again from the row, because the new download replaced it there.
        long again = file(81).getDownloadReference();
        assertNotNull(downloads(main).getRequest(again));
        // A different id proves that a second request was queued rather than the first one being
        // reused.
        assertTrue(again != first);
        shadowOf(downloads(main).getRequest(again)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, again));
        // Completing the second download must bring the open label back.
        pump(200);

        assertEquals(Arrays.asList("فتح"), texts(downloadButton(main, PART_ONE)));
    }

    @Test
    public void downloadWithoutTheStoragePermissionAsksForItAndExplainsARefusal() throws Exception {
        Activity main = openDocument(login(launch(), "1001"));

        // No permission was granted, so the tap must request it.
        downloadButton(main, PART_ONE).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Refusing must show the toast and leave the download queue empty.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("يجب السماح للتطبيق بالوصول لملفات الجهاز", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(main).getRequestCount());
    }

    @Test
    public void offlineLibraryShowsTheStoredCategoriesAndDocuments() throws Exception {
        // Opening a category online first stores both the categories and its documents for the
        // offline visit that follows.
        Activity main = openCategory(login(launch(), "1001"), "الكتب المنهجية");
        // A null active network makes the app see no connection, so it must fall back to the
        // stored rows.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        tapMenu(main, "المكتبة");
        until(() -> list(main) != null && list(main).getChildCount() == 2);
        assertTrue(texts(list(main)).toString(), texts(list(main)).containsAll(Arrays.asList("القصص", "الكتب المنهجية")));
        row(list(main), "الكتب المنهجية").performClick();
        // The wait is for LibraryFragment on top with exactly the one stored document.
        until(() -> top(main) instanceof LibraryFragment && list(main) != null && list(main).getChildCount() == 1);

        assertEquals(Arrays.asList("كتاب الرياضيات"), texts(list(main)));
    }

    @Test
    public void failedRequestsShowTheStoredCategoriesAndDocuments() throws Exception {
        Activity main = openCategory(login(launch(), "1001"), "الكتب المنهجية");
        // Stopping the server makes requests fail while the network still looks connected, unlike
        // the offline test.
        server.stop();

        tapMenu(main, "المكتبة");
        // The failure toast is awaited first, so the list is checked only after the app has given
        // up on the server.
        until(() -> "حدث خطأ في تحميل المكتبة, تحقق من الاتصال بالانترنت".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(list(main)).toString(), texts(list(main)).containsAll(Arrays.asList("القصص", "الكتب المنهجية")));
        row(list(main), "الكتب المنهجية").performClick();
        until(() -> top(main) instanceof LibraryFragment && list(main) != null && list(main).getChildCount() == 1);

        assertEquals(Arrays.asList("كتاب الرياضيات"), texts(list(main)));
    }

    // ------------------------------------------------------------------ helpers

    private static Activity openCategory(Activity main, String category) {
        tapMenu(main, "المكتبة");
        until(() -> list(main) != null && list(main).getChildCount() == 2);
        row(list(main), category).performClick();
        // More than zero rows is enough here, because callers check the exact contents themselves.
        until(() -> top(main) instanceof LibraryFragment && list(main) != null && list(main).getChildCount() > 0);
        return main;
    }

    private static Activity openDocument(Activity main) {
        openCategory(main, "الكتب المنهجية");
        row(list(main), "كتاب الرياضيات").performClick();
        // The document counts as open once LibraryReadFragment is on top and the text of the first
        // file is bound in its view.
        until(() -> top(main) instanceof LibraryReadFragment && find(top(main).getView(), PART_ONE) != null);
        return main;
    }

    private static View downloadButton(Activity main, String file) {
        android.support.v7.widget.RecyclerView files = top(main).getView().findViewById(R.id.st_library_read_list);
        // The button is found inside the file's bound row, so this works only while that row is a
        // child of the RecyclerView.
        return row(files, file).findViewById(R.id.st_library_btn_download);
    }

    /**
     * Taps the download button of the file and returns the reference of the download it started;
     * the download stays pending, as DownloadManager reports a new one (Robolectric's reports none).
     */
    private static long download(Activity main, String title, int fileId) {
        // DownloadManager's ids are row ids, from 1 on; Robolectric's start at 0
        ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
        downloadButton(main, title).performClick();
        // The app stores the reference on the file's row, so reading it here ties the test to the
        // request the app queued.
        long reference = file(fileId).getDownloadReference();
        shadowOf(downloads(main).getRequest(reference)).setStatus(DownloadManager.STATUS_PENDING);
        // The pause lets the app react to the pending download, for example the button label.
        pump(200);
        return reference;
    }

    private static LibraryFile file(int id) {
        // Looks up one LibraryFile row by its id.
        return SQLite.select().from(LibraryFile.class).where(LibraryFile_Table.id.eq(id)).querySingle();
    }

    private static ShadowDownloadManager downloads(Activity main) {
        // Returns the shadow of the activity's DownloadManager service, from which the tests read
        // queued requests and set their status.
        return shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Storage where a public directory holds only what was put there; Robolectric's makes every
     * path asked for exist, so a downloaded copy there could never be missing.
     */
    @Implements(Environment.class)
    public static class DeletedDownloads extends ShadowEnvironment {
        /**
         * Builds the path from the stock shadow's root without creating anything. Calling the
         * superclass statically avoids re-entering this shadow. Worked case: a null type gives the
         * root itself, and DIRECTORY_DOWNLOADS gives root/Download, which exists only if something
         * made it.
         */
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            File root = ShadowEnvironment.getExternalStoragePublicDirectory(null);
            return type == null ? root : new File(root, type);
        }
    }
}
