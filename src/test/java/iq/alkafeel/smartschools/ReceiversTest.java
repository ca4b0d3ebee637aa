/*
 * Checks the app's run-time receiver for finished downloads. A student opens a library file and
 * taps its download button. The test then marks the queued download successful in Robolectric's
 * DownloadManager and broadcasts ACTION_DOWNLOAD_COMPLETE, and the button's label must change to
 * the open label.
 */
package iq.alkafeel.smartschools;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.student.activities.MainActivity;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.model.LibraryDocument;
import iq.alkafeel.smartschools.student.model.LibraryDocument_Table;
import iq.alkafeel.smartschools.student.model.LibraryFile;
import iq.alkafeel.smartschools.student.model.LibraryFile_Table;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import static iq.alkafeel.smartschools.PushTest.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** B12: the receivers the app registers at run time (the chat's is in PushTest). */
public class ReceiversTest extends AppTest {


    @Test
    public void finishedDownloadTurnsTheFileButtonToOpen() throws Exception {
        Activity main = login(launch(), "1001");
        // The storage permission is granted before the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((MainActivity) main).onNavMenuItemClick(12);
        ((BaseActivity) main).onLibraryCatClicked(new LibraryCat(1, "الكتب المنهجية", 1726358400));
        // Document 8 arrives from the server in the background, so the test waits for its row
        // before opening it.
        until(() -> SQLite.select().from(LibraryDocument.class).where(LibraryDocument_Table.id.eq(8)).querySingle() != null);
        ((BaseActivity) main).onLibraryItemClicked(8);
        pump(500);

        // The first button in layout order is the file's download button; its parent row holds the
        // file's title and the download label.
        FancyButton button = buttons(PushTest.top(main).getView()).get(0);
        assertEquals("[الرياضيات - الجزء الأول, تحميل]", texts(((View) button.getParent())).toString());
        DownloadManager downloads = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // a device's download ids start at 1, Robolectric's at 0: this one takes the 0
        downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other.pdf")));
        // The click queues the file's download and stores the DownloadManager id on LibraryFile
        // 81.
        button.performClick();
        // the download the app queued for the file finishes
        long download = SQLite.select().from(LibraryFile.class).where(LibraryFile_Table.id.eq(81)).querySingle().getDownloadReference();
        // Marking the request successful makes a status query for that id report success.
        shadowOf(shadowOf(downloads).getRequest(download)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The broadcast carries the id the app stored, as the system would send it.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        pump(500);
        // The button is looked up again in the current top fragment, which now shows the open
        // label.
        assertEquals("[فتح]", texts(buttons(PushTest.top(main).getView()).get(0)).toString());
    }

    protected static List<FancyButton> buttons(View view) {
        // Depth-first with children in index order, so get(0) is the first button in layout order.
        // A FancyButton's own children are not searched.
        List<FancyButton> out = new ArrayList<>();
        if (view instanceof FancyButton) out.add((FancyButton) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(buttons(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
