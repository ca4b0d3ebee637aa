/*
 * Tests of a teacher composing a scientific notification: `compose` opens
 * `NewNotificationActivity` from the home tile, checks the class spinner, picks a position and
 * fills the title and message. `pickImage` and `askForTheGallery` run the storage permission and
 * the gallery pick, with `Gallery` answering the picture's file path and the content resolver
 * giving its bytes. `sendAndWait` taps send and waits until the sending toast is replaced.
 * Outcomes are checked in the toast, the form fields, the `outcomenotifications` table and the
 * students' info replies from the fake server, including the image downloaded back from its URL.
 */
package iq.alkafeel.smartschools.staff;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static iq.alkafeel.smartschools.staff.StaffHomeTest.column;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.post;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.tap;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.teacherHome;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** T7: composing a notification with a gallery image and sending it to the students of a class. */
public class StaffComposeTest extends AppTest {

    /**
     * TITLE is also the key used to find the notification in the students' replies and its row in
     * the table.
     */
    private static final String TITLE = "رحلة علمية", MESSAGE = "تجمع الطلاب يوم الخميس الساعة الثامنة";

    @Test
    public void composedNotificationWithAnImageReachesTheStudentsOfTheClass() throws Exception {
        // Position 1 is the first real class; position 0 is the prompt entry of the spinner.
        Activity compose = compose(teacherHome("2001"), 1);
        // The bytes only have to come back unchanged after the upload and download.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 26, '\n', 1, 2, 3, 4};
        // This uri is under the MediaStore authority, so `Gallery` answers a file path for it.
        pickImage(compose, photo, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));
        sendAndWait(compose);
        assertEquals("تم ارسال التبليغ بنجاح", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) compose.findViewById(R.id.editText4)).getText().toString());
        // A second tap after success meets an emptied form, so the check on the class and the
        // fields fails.
        compose.findViewById(R.id.sendnotification).performClick();
        pump(100);
        assertEquals("يرجى أختيار الصف وكتابة معلومات التنبيه", ShadowToast.getTextOfLatestToast());
        // Exactly one row for this title and year: the class name as destination, type 2 and one
        // image.
        assertEquals(Arrays.asList(TITLE + "|الأول المتوسط - أ|2|1"),
                column("select title || '|' || destination || '|' || type || '|' || imagenumber as row from outcomenotifications where tpyid=77 and title='" + TITLE + "'", "row"));
        // the students of the class (topic 1) get it with the picture, the other class does not
        JSONObject sent = notification(post(server, "/mobile/student/info", "code", "1001", "spy", "501", "m_date", "0"));
        assertEquals(MESSAGE, sent.getString("message"));
        assertArrayEquals(photo, read(sent.getString("images")));
        // Code 1002 belongs to the other class, so its info reply must not hold the notification.
        assertEquals(null, notification(post(server, "/mobile/student/info", "code", "1002", "spy", "502", "m_date", "0")));
    }

    @Test
    public void imageFromAnAlbumThatGivesNoFilePathIsSentToo() throws Exception {
        Activity compose = compose(teacherHome("2001"), 1);
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 5, 6, 7, 8};
        // Under any authority other than MediaStore, `Gallery` answers a null path, so the only
        // source of the bytes left is the resolver's stream.
        pickImage(compose, photo, Uri.parse("content://photos.example/picture/7"));
        sendAndWait(compose);
        assertEquals("تم ارسال التبليغ بنجاح", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(photo, read(notification(post(server, "/mobile/student/info", "code", "1001", "spy", "501", "m_date", "0")).getString("images")));
    }

    @Test
    public void sendingNeedsAClassToBeChosen() throws Exception {
        // Position 0 is the prompt, so no class is chosen even though the title and message are
        // filled.
        Activity compose = compose(teacherHome("2001"), 0);
        compose.findViewById(R.id.sendnotification).performClick();
        pump(100);
        assertEquals("يرجى أختيار الصف وكتابة معلومات التنبيه", ShadowToast.getTextOfLatestToast());
        // The failed check must stop the send before anything reaches the server.
        assertEquals(null, notification(post(server, "/mobile/student/info", "code", "1001", "spy", "501", "m_date", "0")));
    }

    @Test
    public void offlineSendKeepsTheFormAndSaysItWasNotSent() throws Exception {
        Activity compose = compose(teacherHome("2001"), 1);
        server.stop();
        sendAndWait(compose);
        // Offline, the form keeps its title and no outgoing row is stored, so the teacher can try
        // again.
        assertEquals("لم يتم ارسال التبليغ \n يرجى التحقق من حالة الاتصال بالانترنيت", ShadowToast.getTextOfLatestToast());
        assertEquals(TITLE, ((EditText) compose.findViewById(R.id.editText4)).getText().toString());
        assertEquals(0, column("select title from outcomenotifications where title='" + TITLE + "'", "title").size());
    }

    @Test
    public void galleryStaysClosedWithoutTheStoragePermission() throws Exception {
        Activity compose = compose(teacherHome("2001"), 1);
        // The permission is refused, so the app must show its toast instead of opening the
        // gallery.
        askForTheGallery(compose, PackageManager.PERMISSION_DENIED);
        pump(100);
        assertEquals("يجب السماح للتطبيق بالوصول الى الصور", ShadowToast.getTextOfLatestToast());
        // Drains every activity started for result, and none of them may be a pick intent.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(compose).getNextStartedActivityForResult()) != null; )
            assertFalse(Intent.ACTION_PICK.equals(started.intent.getAction()));
    }

    /** Taps send and waits for the upload's answer. */
    private static void sendAndWait(Activity compose) throws Exception {
        compose.findViewById(R.id.sendnotification).performClick();
        // The sending toast appears at once on the click; the upload's answer replaces it, which
        // is what `waitFor` watches.
        assertEquals("جاري الارسال ..", ShadowToast.getTextOfLatestToast());
        waitFor("the upload", () -> !"جاري الارسال ..".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the new scientific notification screen, chooses the class at the position and fills the form. */
    private static Activity compose(Activity home, int classPosition) throws Exception {
        tap(home, "تبليغ علمي جديد");
        Activity compose = follow(home);
        pump(300);
        assertEquals(NewNotificationActivity.class, compose.getClass());
        Spinner classes = compose.findViewById(R.id.spinner);
        List<String> choices = new ArrayList<>();
        // Builds each spinner row through the adapter's `getView`, so the list includes the prompt
        // and keeps the spinner's order.
        for (int i = 0; i < classes.getCount(); i++) choices.addAll(texts(classes.getAdapter().getView(i, null, classes)));
        assertEquals("[أختر الصف, الأول المتوسط - أ, الثاني المتوسط - ب]", choices.toString());
        classes.setSelection(classPosition);
        ((EditText) compose.findViewById(R.id.editText4)).setText(TITLE);
        ((EditText) compose.findViewById(R.id.editText3)).setText(MESSAGE);
        pump(300);
        // `subList(p, p + 1)` is a one-element list; for position 1 it is the first class, which
        // the selected view must show.
        assertEquals(choices.subList(classPosition, classPosition + 1), texts(classes.getSelectedView()));
        return compose;
    }

    /** Taps the image button and picks, in the gallery, the picture at the uri, holding the bytes. */
    private static void pickImage(Activity compose, byte[] bytes, Uri picked) throws Exception {
        // The bytes go into a real file so the MediaStore path answered by `Gallery` points at
        // readable data.
        File file = new File(compose.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The path is keyed by the uri's last segment, for example "1" for the MediaStore uri.
        Gallery.files.put(picked.getLastPathSegment(), file.getPath());
        // Registers a `Gallery` instance under the uri's authority, so queries on that uri reach
        // it.
        Robolectric.setupContentProvider(Gallery.class, picked.getAuthority());
        // Each `openInputStream` on this uri gets a fresh stream over the same bytes, so it can be
        // read more than once.
        shadowOf(compose.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        askForTheGallery(compose, PackageManager.PERMISSION_GRANTED);
        // The granted permission must have led to a pick intent started for result.
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the gallery's answer as the result of that same intent, carrying the picked uri
        // as data.
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        pump(300);
    }

    /**
     * Taps the image button; the app asks for the storage permission and the user answers. A
     * granted permission also counts for later taps.
     */
    private static void askForTheGallery(Activity compose, int answer) {
        ((NewNotificationActivity) compose).selectImge(null);
        // The request must use code 3 and ask only for `READ_EXTERNAL_STORAGE`; the answer below
        // is sent back under the same code.
        ShadowActivity.PermissionsRequest request = shadowOf(compose).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // Only a grant is recorded in the application, so later permission checks pass; a denial
        // leaves the permission missing.
        if (answer == PackageManager.PERMISSION_GRANTED)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Calls the result callback by hand with the one answer, as the system would after the
        // dialog.
        compose.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{answer});
    }

    /** The composed notification in a student's info reply, or null. */
    private static JSONObject notification(String info) throws Exception {
        // The reply nests the notifications as an array at `info.notification`.
        JSONArray all = new JSONObject(info).getJSONObject("info").getJSONArray("notification");
        for (int i = 0; i < all.length(); i++)
            if (all.getJSONObject(i).getString("title").equals(TITLE)) return all.getJSONObject(i);
        return null;
    }

    private static byte[] read(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until `read` returns no bytes.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The device's picture gallery (MediaStore): answers the file path of a picked picture, whose
     * bytes the content resolver also gives. Under another authority it is an album that gives
     * its pictures' bytes but no file paths.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the paths put in by `pickImage` are seen by the instance Robolectric creates;
         * it is keyed by the uri's last path segment.
         */
        static final Map<String, String> files = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One `DATA` column with one row, the shape of a MediaStore lookup of a picture's
            // path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // The path comes back only for the MediaStore authority; under any other authority the
            // row holds null.
            cursor.addRow(new Object[]{MediaStore.AUTHORITY.equals(uri.getAuthority()) ? files.get(uri.getLastPathSegment()) : null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Reports the same type for every uri.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are never expected here: insert returns null, and delete and update report
            // zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
