/*
 * Drives the app under Robolectric to check the full-screen image viewer, the sliding article
 * gallery and the long-press copy and share sheet. Most tests log in, open an image from the main
 * screen, follow the activity it starts and tap the download icon. They then read the queued
 * request back from the shadow DownloadManager and check its source address and its destination
 * under the DCIM subfolder. Storage permission is granted on the application before the tap,
 * except in the test that checks the permission prompt. The launch, login, follow, until, pump,
 * top and texts helpers are inherited from AppTest; list, row and tapMenu come from SessionTest.
 */
package iq.alkafeel.smartschools.shared;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.ImageViewActivity;
import iq.alkafeel.smartschools.customs.SlidingImagesActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static iq.alkafeel.smartschools.shared.SessionTest.list;
import static iq.alkafeel.smartschools.shared.SessionTest.row;
import static iq.alkafeel.smartschools.shared.SessionTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G6 the full-screen image viewer, G7 the sliding gallery, G8 the copy/share bottom sheet. */
public class ImageViewerTest extends AppTest {

    /**
     * Tapping the profile image on the main screen must start ImageViewActivity, and its download
     * takes the image from the student's uploads path.
     */
    @Test
    public void profilePhotoOpensFullScreenAndDownloadsIntoThePicturesFolder() throws Exception {
        Activity main = login(launch(), "1001");
        // The permission is granted before the tap, so the viewer queues the download in the same
        // click instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        main.findViewById(R.id.st_main_profile_image).performClick();
        Activity viewer = follow(main);
        viewer.findViewById(R.id.download_icon).performClick();

        assertEquals(ImageViewActivity.class, viewer.getClass());
        assertEquals("جار التحميل", ShadowToast.getTextOfLatestToast());
        DownloadManager.Request request = downloads(viewer).getRequest(0);
        // Each assertion uses the actual value as its message, so a failure prints the address or
        // path the app produced.
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("/static/uploads/students/s501.png"));
        // The file name is only required to be digits followed by .png, because the test does not
        // fix the number the app chooses.
        assertTrue(shadowOf(request).getDestination().getPath(), shadowOf(request).getDestination().getPath().matches(".*/DCIM/المدارس الذكية/\\d+\\.png"));
    }

    @Test
    public void photoWhoseAddressCarriesAQueryIsSavedWithTheExtensionOfItsFileName() throws Exception {
        // Ali's year record
        schoolData().getJSONArray("persons").getJSONObject(0).getJSONArray("years").getJSONObject(0)
                .put("image", "students/s501.png?v=2");
        // The record is edited before logging in, so the data the app loads already carries the
        // query. Worked case: the address "students/s501.png?v=2" keeps its query in the URL, but
        // the saved file still ends in ".png" and not ".png?v=2".
        Activity main = login(launch(), "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        main.findViewById(R.id.st_main_profile_image).performClick();
        Activity viewer = follow(main);
        viewer.findViewById(R.id.download_icon).performClick();

        DownloadManager.Request request = downloads(viewer).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("/students/s501.png?v=2"));
        assertTrue(shadowOf(request).getDestination().getPath(), shadowOf(request).getDestination().getPath().matches(".*/DCIM/المدارس الذكية/\\d+\\.png"));
    }

    /**
     * Permission is not granted here, so the first tap must ask for it rather than download.
     */
    @Test
    public void viewerAsksForTheStoragePermissionBeforeDownloading() throws Exception {
        Activity main = login(launch(), "1001");
        main.findViewById(R.id.st_main_profile_image).performClick();
        Activity viewer = follow(main);

        viewer.findViewById(R.id.download_icon).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(viewer).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Feeding PERMISSION_DENIED straight into onRequestPermissionsResult stands in for the
        // user refusing, which must show the refusal toast and queue nothing.
        viewer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("يجب السماح للتطبيق بالوصول لملفات الجهاز", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(viewer).getRequestCount());

        // Replaying the same request code with PERMISSION_GRANTED must finish the pending download
        // without another tap, so the count goes from 0 to 1.
        viewer.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads(viewer).getRequestCount());
    }

    @Test
    public void galleryOfAnArticleOpensAtTheTappedImageAndDownloadsIt() throws Exception {
        Activity gallery = downloadSecondImageOfTheFirstArticle();

        assertEquals(SlidingImagesActivity.class, gallery.getClass());
        // The pager index is zero-based, so 1 is the second image, matching the child tapped in
        // the article's image list.
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.container)).getCurrentItem());
        DownloadManager.Request request = downloads(gallery).getRequest(0);
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("/static/uploads/news/a1_2.png"));
        assertTrue(shadowOf(request).getDestination().getPath(), shadowOf(request).getDestination().getPath().matches(".*/DCIM/المدارس الذكية/\\d+\\.png"));
    }

    @Test
    public void galleryImageWithoutAnExtensionIsSavedAsPng() throws Exception {
        JSONArray articles = schoolData().getJSONObject("news").getJSONArray("articles");
        // The article is found by its id rather than by its position, and its image list is
        // replaced so that the second entry has no extension.
        for (int i = 0; i < articles.length(); i++)
            if (articles.getJSONObject(i).getInt("id") == 1) articles.getJSONObject(i).put("imgs", new JSONArray().put("news/a1.png").put("news/a1_2"));
        Activity gallery = downloadSecondImageOfTheFirstArticle();

        DownloadManager.Request request = downloads(gallery).getRequest(0);
        // The address keeps the bare name, yet the destination still ends in .png, so the app
        // falls back to png when the name has no extension.
        assertTrue(shadowOf(request).getUri().toString(), shadowOf(request).getUri().toString().endsWith("/static/uploads/news/a1_2"));
        assertTrue(shadowOf(request).getDestination().getPath(), shadowOf(request).getDestination().getPath().matches(".*/DCIM/المدارس الذكية/\\d+\\.png"));
    }

    /** Opens the gallery of the first article at its second image and taps its download. */
    private static Activity downloadSecondImageOfTheFirstArticle() throws Exception {
        Activity main = login(launch(), "1001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapMenu(main, "الأخبار");
        // The news list loads asynchronously, so the row is polled for before it is tapped.
        until(() -> list(main) != null && row(list(main), "بدء العام الدراسي") != null);
        row(list(main), "بدء العام الدراسي").performClick();
        // The pause gives the article fragment time to bind its image list before the second image
        // is tapped.
        pump(500);
        ((RecyclerView) top(main).getView().findViewById(R.id.st_article_read_images_list)).getChildAt(1).performClick();

        Activity gallery = follow(main);
        // The pause lets the gallery's pager settle before its download icon is tapped.
        pump(500);
        gallery.findViewById(R.id.download_icon).performClick();
        return gallery;
    }

    @Test
    public void longPressOnAVacationOffersToCopyOrShareIt() throws Exception {
        Activity main = login(launch(), "1001");
        tapMenu(main, "الإجازات");
        // The vacations list is expected to hold exactly one row before the long press.
        until(() -> list(main) != null && list(main).getChildCount() == 1);

        list(main).getChildAt(0).performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("الاجازة", texts(sheet.findViewById(R.id.st_list_popup_title)).get(0));
        sheet.findViewById(R.id.st_list_popup_copy).performClick();

        // Tapping copy must also dismiss the sheet.
        assertFalse(sheet.isShowing());
        String copied = ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // Only the first two lines of the copied text are pinned; the rest is left free.
        assertTrue(copied, copied.startsWith("اجازة \nإجازة سفر\n"));

        // The first sheet was dismissed, so a second long press opens a fresh one, which
        // getLatestDialog then returns.
        list(main).getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.st_list_popup_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share action starts a chooser that wraps the ACTION_SEND intent as EXTRA_INTENT, and
        // its text must equal what copy put on the clipboard.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(copied, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Returns the shadow of the activity's DownloadManager service, through which the tests count
     * queued requests and read them back.
     */
    private static ShadowDownloadManager downloads(Activity activity) {
        return shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }
}
