package iq.alkafeel.smartschools.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import iq.alkafeel.smartschools.student.utils.getters.RemoveToken;

import java.util.concurrent.TimeUnit;

public class LogoutSenderService extends Job {
    private int id;

    @NonNull
    @Override
    protected Result onRunJob(@NonNull final Params params) {

        id = params.getExtras().getInt("id", 0);
        Log.e("logout", "runnnnnnn");
        // The job runs on a background thread, so it waits here for the instance id and for the
        // RemoveToken result; a failed lookup throws and a failed removal gives false, and either
        // reschedules the job.
        Boolean success = true;
        try {
            // four runs of this job (the first and three rescheduled ones) at most
            if (params.getFailureCount() > 3) {
                return Result.FAILURE;
            }


            InstanceIdResult instanceIdResult = Tasks.await(FirebaseInstanceId.getInstance().getInstanceId());
            final String token = instanceIdResult.getToken();
            success = new RemoveToken(id, token).execute().get();
        }catch (Exception e){
            Crashlytics.logException(e);
            return Result.RESCHEDULE;
        }

        return success ? Result.SUCCESS : Result.RESCHEDULE;
    }

    public static void scheduleJob(int id) {
        Log.e("logout", "scheduled");
        PersistableBundleCompat extra = new PersistableBundleCompat();
        extra.putInt("id", id);
        // The tag includes the id, and setUpdateCurrent makes a new request for the same id
        // replace the pending one.
        new JobRequest.Builder("logout" + id)
                .setUpdateCurrent(true)
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setRequirementsEnforced(true)
                .setExecutionWindow(1, 1)
                .setBackoffCriteria(TimeUnit.SECONDS.toMillis(5), JobRequest.BackoffPolicy.LINEAR)
                .setExtras(extra)
                .build()
                .schedule();
    }
}
