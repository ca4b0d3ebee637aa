/*
 * Displays a single notification. onCreate looks it up locally by the id and spy id pair, shows it
 * and marks it seen when found, then decides whether a network fetch is still needed. fetch
 * resolves the account through DataBase and runs a NotificationGetter whose result goes to the
 * same show method, so stored and fetched data fill the views the same way. The shown flag records
 * whether stored data is already on screen; that decides whether a failed fetch closes the screen
 * or leaves the stored copy visible. onDestroy cancels a pending getter.
 */
package iq.alkafeel.smartschools.student.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.fragments.NotificationsFragment;
import iq.alkafeel.smartschools.student.model.Notification;
import iq.alkafeel.smartschools.student.model.NotificationImage;
import iq.alkafeel.smartschools.student.model.Notification_Table;
import iq.alkafeel.smartschools.student.utils.getters.NotificationGetter;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.List;

/**
 * Shows one stored notification (extras id and spy_id) with its images and marks it seen. A
 * notification that is not stored, whose message came trimmed in the push, or whose images were
 * not stored with it is fetched whole with NotificationGetter.
 */
public class NotificationShowActivity extends AppCompatActivity {

    private TextView title, sender, topic, date, message;
    private RecyclerView images;
    private ProgressBar progress;
    private NotificationGetter notificationGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.st_activity_notification_show);
        Toolbar toolbar = findViewById(R.id.st_notification_show_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = findViewById(R.id.st_notification_show_title);
        sender = findViewById(R.id.st_notification_show_sender);
        topic = findViewById(R.id.st_notification_show_topic);
        date = findViewById(R.id.st_notification_show_date);
        message = findViewById(R.id.st_notification_show_message);
        images = findViewById(R.id.st_notification_show_images);
        images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        progress = findViewById(R.id.st_notification_show_progress);

        // Both extras default to 0 when absent; the lookup then finds a row only if one is stored
        // with those exact keys.
        int id = getIntent().getIntExtra("id", 0);
        int spyId = getIntent().getIntExtra("spy_id", 0);

        // Matching on spyId as well keeps a row of another account that has the same id from being
        // picked up.
        Notification notification = SQLite.select().from(Notification.class)
                .where(Notification_Table.id.eq(id))
                .and(Notification_Table.spyId.eq(spyId)).querySingle();

        if (notification != null) {
            show(notification);
            // Only rows found in storage are marked here; a notification that arrives only through
            // fetch is not marked seen.
            SQLite.update(Notification.class).set(Notification_Table.seen.eq(true))
                    .where(Notification_Table.id.eq(id))
                    .and(Notification_Table.spyId.eq(spyId)).execute();
        }

        // Example: a stored row with has_images true and an empty image list is first shown with
        // its text only, then fetched again so the images can appear. shown is true, so a failed
        // fetch keeps the stored text on screen.
        if (notification == null || notification.isTrimmed()
                || (notification.isHas_images() && notification.getImages().isEmpty()))
            fetch(id, spyId, notification != null);
    }

    /**
     * The anonymous getter refers to this activity until it completes; onDestroy cancels it rather
     * than letting it outlive the screen.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetch(int id, int spyId, final boolean shown) {
        Spy spy = DataBase.getInstance(this).getSpyById(spyId);
        // Without the account record no request can be built; the screen closes only when nothing
        // is displayed yet.
        if (spy == null) {
            if (!shown) finish();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        notificationGetter = new NotificationGetter(id, spy) {
            @Override
            protected void onPostExecute(Notification notification) {
                super.onPostExecute(notification);
                // The task can complete after the user has left; the views are then not touched.
                if (isFinishing()) return;
                progress.setVisibility(View.GONE);
                if (notification != null) {
                    show(notification);
                } else {
                    Tools.toast(NotificationShowActivity.this, getString(R.string.st_notification_show_failed));
                    // When the stored copy is already visible, the toast alone reports the failure
                    // and the screen stays open.
                    if (!shown) finish();
                }
            }
        };
        notificationGetter.execute();
    }

    private void show(Notification notification) {
        title.setText(notification.getTitle());
        sender.setText(getString(R.string.st_notification_show_from, notification.getName()));
        topic.setText(getString(R.string.st_notification_show_to, notification.getTopicName()));
        date.setText(iq.alkafeel.smartschools.student.utils.Tools.parseDateTime(notification.getDate()));
        message.setText(notification.getMessage());
        List<NotificationImage> notificationImages = notification.getImages();
        // The strip is made visible only when images exist; a later call with no images leaves it
        // as it was.
        if (notificationImages.size() > 0) {
            images.setAdapter(new NotificationsFragment.ImagesAdapter(this, notificationImages));
            images.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the running task, and a cancelled task does not deliver
        // onPostExecute.
        if (notificationGetter != null) notificationGetter.cancel(true);
        super.onDestroy();
    }
}
