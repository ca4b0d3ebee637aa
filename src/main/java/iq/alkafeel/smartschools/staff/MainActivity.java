/*
 * Staff home screen on top of BaseActivity. Each time a tpy view is set up, it may start a
 * ServerSync for the teacher's data, and it sends the device's Firebase token to the server. It
 * then shows a MainFragment for that tpy. Navigation items get their icons from
 * SharedData.navIcons. Clicking an item opens the notification lists, the messengers screen, the
 * articles or library fragments, or, only when Globals.appState is 1, the notification composer.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.SparseIntArray;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import iq.alkafeel.smartschools.BaseActivity;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.student.fragments.ArticlesFragment;
import iq.alkafeel.smartschools.student.fragments.LibraryCatsFragment;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    HashMap<Integer, Integer> menupic = new HashMap<>();
    MainFragment mainFragment;
    ServerSync serverSync;
    List<MenuItem> menuItems;
    String uid, token;
    SparseIntArray navIcons;

    @Override
    protected void preOnCreate() {
        super.preOnCreate();
    }

    @Override
    protected void initTpyView(Tpy tpy) {
        // The sync runs only while SharedData.synchronize is 0, so later tpy views reuse the loaded
        // data.
        if (SharedData.synchronize == 0) {
            // Stores the teacher's photo URL and name in SharedData before the sync starts.
            SharedData.profile = "https://school.example/static/uploads/teaching_staff/" + tpy.getImageUrl();
            SharedData.teachername = tpy.getPerson().getName();
            // The r query parameter comes from SharedData.random.
            serverSync = new ServerSync(this, "https://school.example/mobile/teacher/getTeacherInfo?f1=1&f2=1&f3=1&f4=1&f5=1&f6=1&r=" + SharedData.random, true) {
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            };
            serverSync.execute();
        }
        // Scoping the listener to this activity means the Tasks API removes it when the activity
        // stops, so a late token result does not start the upload.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                // uid and token are set before update_token starts, because its background thread
                // reads these fields.
                uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                token = instanceIdResult.getToken();
                new update_token().execute();
            }

        });
        // Runs on every initTpyView, whether or not a sync started, so the fragment always matches
        // the tpy passed in.
        mainFragment = MainFragment.newInstance(tpy.getId());
        replaceFragment(mainFragment);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a sync still running when the screen is destroyed; cancel(true) also interrupts
        // its worker thread.
        if (serverSync != null)
            serverSync.cancel(true);
    }

    /**
     * Posts the token, the ANDROID_ID, the current Globals.tpyId and Globals.m_date to setToken.
     * The response is ignored.
     */
    private class update_token extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Map<String, String> p = new HashMap<>();
            p.put("token", token);
            p.put("deviceid", uid);
            p.put("tpyid", Globals.tpyId + "");
            p.put("m_date", Globals.m_date);
            RequestHandler.request("https://school.example/mobile/teacher/setToken", p);
            return null;
        }


    }

    @Override
    protected void initNavMenuItems() {
        super.initNavMenuItems();
        menuItems = getBaseViewModel().getMenuItems();
        for (MenuItem item : menuItems) {
            // SparseIntArray.get returns 0 for an id with no entry, so such items get icon 0.
            item.setIcon(SharedData.navIcons.get(item.getId()));
        }
    }
    @Override
    public void onNavMenuItemClick(MenuItem item) {
        super.onNavMenuItemClick(item);
        // Items with a state above 1 are ignored after the base class has handled the click.
        if (item.getState() > 1) {
            return;
        }
        switch (item.getId()) {
            // Ids 20 and 21 open the same screen and differ only in the type extra, "2" or "1".
            case 20:
                Intent outcommingnotification = new Intent(this, OutcomingNotificationsActivity.class);
                outcommingnotification.putExtra("type", "2");
                startActivity(outcommingnotification);
                break;
            case 21:
                Intent outcommingnotification2 = new Intent(this, OutcomingNotificationsActivity.class);
                outcommingnotification2.putExtra("type", "1");
                startActivity(outcommingnotification2);
                break;
            case 22:
                startActivity(new Intent(this, IncommingNotificationsActivity.class));
                break;

            case 23:
                addFragment(ArticlesFragment.newInstance(), true);
                break;
            case 24:
                Intent m = new Intent(this, MessengersActivity.class);
                startActivity(m);

                break;
            case 25:
                // Composing needs Globals.appState to be exactly 1; any other state only shows a
                // toast.
                if (Globals.appState == 1) {
                    Intent newnotification = new Intent(this, NewNotificationActivity.class);
                    newnotification.putExtra("type", "2");
                    startActivity(newnotification);
                } else {
                    Tools.toast(this, " عذرا لا تمتلك الصلاحية");
                }

                break;
            case 26:
                if (Globals.appState == 1) {
                    Intent newnotification2 = new Intent(this, NewNotificationActivity.class);
                    newnotification2.putExtra("type", "1");
                    startActivity(newnotification2);
                } else {
                    Tools.toast(this, " عذرا لا تمتلك الصلاحية");
                }
                break;

            case 27:
                addFragment(LibraryCatsFragment.newInstance(), true);
                break;
        }



    }
}
