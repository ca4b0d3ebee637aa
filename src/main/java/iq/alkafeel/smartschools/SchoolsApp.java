package iq.alkafeel.smartschools;

import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;

import com.androidnetworking.AndroidNetworking;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;
import com.raizlabs.android.dbflow.config.FlowManager;

import iq.alkafeel.smartschools.student.utils.BirthDayService;
import iq.alkafeel.smartschools.student.utils.MonthlyExamService;
import iq.alkafeel.smartschools.student.utils.WisdomService;
import iq.alkafeel.smartschools.utils.LogoutSenderService;

/**
 * The application: keeps its context for code that has none, and sets up the student database,
 * the scheduled jobs and the upload library before any screen starts.
 */
public class SchoolsApp extends Application {

    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is set first, so code run by the setup below and by jobs can use it.
        applicationContext = getApplicationContext();

        // The student database must be set up before any screen or job queries it.
        FlowManager.init(this, new iq.alkafeel.smartschools.student.utils.GeneratedDatabaseHolder());

        // Each job is scheduled under a tag made of a fixed prefix and, except for the wisdom
        // job, an id (see the scheduleJob methods and MonthlyTableItem.getJobTag).
        JobManager.create(this).addJobCreator(new JobCreator() {
            @Override
            public Job create(@NonNull String tag) {
                // Only the wisdom tag is matched whole; the others are prefixes. For an unknown
                // tag, null means the library creates no job.
                if (tag.equals("wisdom"))
                    return new WisdomService();
                if (tag.startsWith("BD-"))
                    return new BirthDayService();
                if (tag.startsWith("logout"))
                    return new LogoutSenderService();
                if (tag.startsWith("monthly_exam_"))
                    return new MonthlyExamService();
                return null;
            }
        });

        AndroidNetworking.initialize(getApplicationContext());
    }
}
