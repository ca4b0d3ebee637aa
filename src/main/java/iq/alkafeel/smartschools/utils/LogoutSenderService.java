package iq.alkafeel.smartschools.utils;

import android.support.annotation.NonNull;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import iq.alkafeel.smartschools.student.utils.getters.RemoveToken;

import java.util.concurrent.TimeUnit;

public class LogoutSenderService extends Job {
    private int id;
    /**
     * The counter is static, so it is shared by every job and is never reset; after four runs in a
     * process, every later run fails at once.
     */
    private static int tries = 0;

    @NonNull
    @Override
    protected Result onRunJob(@NonNull final Params params) {

        id = params.getExtras().getInt("id", 0);
        Log.e("logout", "runnnnnnn");
        // The Firebase listeners run asynchronously, so the return statement normally reads the
        // initial true; the failure flag and the RemoveToken result arrive too late to affect it.
        Boolean[] success = new Boolean[]{true};
        try {
            if (tries > 3) {
                return Result.FAILURE;
            }
            tries += 1;


            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            final String token = instanceIdResult.getToken();
                            new RemoveToken(id, token).execute();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            success[0] = false;
                        }
                    });
        }catch (Exception e){
            Crashlytics.logException(e);
            return Result.RESCHEDULE;
        }

        return success[0] ? Result.SUCCESS : Result.RESCHEDULE;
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
