/*
 * Runs the student main screen: it maps menu ids to navigation icons, shows MainFragment for the
 * account and opens the section fragment matching a menu id. After login, or when asked, it starts
 * an InfoGetter and a WisdomGetter. When online with Google Play services it also sends the
 * Firebase instance token through a TokenSender. On reloads, the InfoGetter result drives status
 * handling keyed on the larger of status_code and person_state: it toasts, unsubscribes topics,
 * clears stored persons or logs out. StudentViewModel's inited flag decides whether initSpyView
 * reloads info.
 */
package iq.alkafeel.smartschools.student.activities;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseIntArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import iq.alkafeel.smartschools.BaseActivity;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.student.fragments.AbsenceFragment;
import iq.alkafeel.smartschools.student.fragments.ArticlesFragment;
import iq.alkafeel.smartschools.student.fragments.ContactsFragment;
import iq.alkafeel.smartschools.student.fragments.InfoFragment;
import iq.alkafeel.smartschools.student.fragments.LibraryCatsFragment;
import iq.alkafeel.smartschools.student.fragments.MainFragment;
import iq.alkafeel.smartschools.student.fragments.MarksCoursesFragment;
import iq.alkafeel.smartschools.student.fragments.MarksTabsFragment;
import iq.alkafeel.smartschools.student.fragments.MessagingFragment;
import iq.alkafeel.smartschools.student.fragments.MonthlyTimetableFragment;
import iq.alkafeel.smartschools.student.fragments.NotificationsFragment;
import iq.alkafeel.smartschools.student.fragments.SchoolCalendarFragment;
import iq.alkafeel.smartschools.student.fragments.TimeTableFragment;
import iq.alkafeel.smartschools.student.fragments.VacationsFragment;
import iq.alkafeel.smartschools.student.interfaces.StudentMainCallbacks;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.InfoResponse;
import iq.alkafeel.smartschools.student.model.Topic;
import iq.alkafeel.smartschools.student.model.viewModels.StudentViewModel;
import iq.alkafeel.smartschools.student.utils.getters.InfoGetter;
import iq.alkafeel.smartschools.student.utils.getters.TokenSender;
import iq.alkafeel.smartschools.student.utils.getters.WisdomGetter;
import iq.alkafeel.smartschools.utils.LoginResponseChecker;
import iq.alkafeel.smartschools.utils.Tools;

public class MainActivity extends BaseActivity implements StudentMainCallbacks {
    private StudentViewModel studentViewModel;
    // fragments
    private MainFragment mainFragment;


    private SparseIntArray navIcons;
    private InfoGetter infoGetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The view model is assigned before super.onCreate, so any hook the base onCreate calls
        // that reads it, like initSpyView, finds it set.
        studentViewModel = ViewModelProviders.of(this).get(StudentViewModel.class);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void preOnCreate() {
        super.preOnCreate();
        // keys are menu item ids
        navIcons = new SparseIntArray();
        navIcons.put(MenuItem.INFO, R.drawable.ic_nav_info);
        navIcons.put(MenuItem.MARKS, R.drawable.ic_nav_marks);
        navIcons.put(MenuItem.ABSENCES, R.drawable.ic_nav_absences);
        navIcons.put(MenuItem.VACATIONS, R.drawable.ic_nav_vacations);
        navIcons.put(MenuItem.MESSAGING, R.drawable.ic_nav_messaging);
        navIcons.put(MenuItem.NOTIFICATIONS_SCIENTIFIC, R.drawable.ic_nav_noti);
        navIcons.put(MenuItem.NOTIFICATIONS_ADMINISTRATIVE, R.drawable.ic_nav_noti2);
        navIcons.put(MenuItem.NEWS, R.drawable.ic_news);
        navIcons.put(MenuItem.TIMETABLE, R.drawable.ic_nav_timetable);
        navIcons.put(MenuItem.MONTHLY_TIMETABLE, R.drawable.ic_nav_monthly_table);
        navIcons.put(MenuItem.CALENDAR, R.drawable.ic_nav_school_calendar);
        navIcons.put(MenuItem.LIBRARY, R.drawable.ic_nav_library);
        navIcons.put(MenuItem.WISDOM, R.drawable.ic_nav_wise);
        navIcons.put(MenuItem.SETTINGS, R.drawable.te_setting);
        navIcons.put(MenuItem.LOGOUT, R.drawable.st_ic_logout);
        navIcons.put(MenuItem.ABOUT, R.drawable.ic_nav_about);
        navIcons.put(MenuItem.OLD_YEARS, R.drawable.st_ic_old_years);
        // Negative ids -1 to -3 are extra keys beyond the MenuItem constants, mapped to the
        // logout, setting and about icons.
        navIcons.put(-1, R.drawable.st_ic_logout);
        navIcons.put(-2, R.drawable.ic_nav_setting);
        navIcons.put(-3, R.drawable.ic_nav_about);
    }

    @Override
    protected void initSpyView(Spy spy) {

        mainFragment = MainFragment.newInstance();
        try {
            fragmentManager.beginTransaction().replace(R.id.st_main_frame, mainFragment, "mainFragment")
                    .commit();
        } catch (Exception e) {
            Tools.logCrash(e);
        }
        // Info is reloaded with reInit true only once the view model has been marked inited.
        if (studentViewModel.isInited())
            loadInfo(true);
    }

    @Override
    protected void initNavMenuItems() {
        super.initNavMenuItems();
        for (MenuItem item : getBaseViewModel().getMenuItems()) {
            // SparseIntArray.get returns 0 for an id with no entry, so an unmapped item gets icon
            // resource 0.
            item.setIcon(navIcons.get(item.getId()));
            // Also indexes each item by id in the view model's sparse map; a repeated id keeps the
            // last item.
            getBaseViewModel().getSparseMenuItems().put(item.getId(), item);
        }
    }

    @Override
    protected void afterGetLoginPassed(LoginResponseChecker responseChecker) {
        super.afterGetLoginPassed(responseChecker);
        // A non-null checker starts a load with reInit false, which shows no status toasts. With
        // none, an existing MainFragment is refreshed if already created. Otherwise it gets
        // network=false and the view model is marked inited, so a later initSpyView reloads info.
        if (responseChecker != null)
            loadInfo(false);
        else if (mainFragment != null) {
            if (mainFragment.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED))
                mainFragment.reInit();
            else {
                Bundle b = new Bundle();
                b.putBoolean("network", false);
                mainFragment.setArguments(b);
                studentViewModel.setInited(true);
            }
        }
    }

    void loadInfo(boolean reInit) {
        sendLoadInfo(reInit);
        new WisdomGetter(getApplicationContext()).execute();
        // The token is fetched only when the network is up and Google Play services report
        // SUCCESS; the info and wisdom loads run regardless.
        if (Tools.isNetworkOnline(this) && isGooglePlayServicesAvailable(this))
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String newToken = instanceIdResult.getToken();
                            String deviceId = iq.alkafeel.smartschools.student.utils.Tools.getDeviceId(MainActivity.this);
                            // On success the new token, the device id and the current spy are sent
                            // together.
                            new TokenSender(getBaseViewModel().getSpy(), newToken, deviceId).execute();
                        }
                    });
    }

    public boolean isGooglePlayServicesAvailable(Context context) {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return result == ConnectionResult.SUCCESS;
    }

    @SuppressLint("StaticFieldLeak")
    void sendLoadInfo(boolean reInit) {
        // Cancelling the previous getter with interruption keeps only the newest request active;
        // the logout step below also checks that infoGetter is this instance.
        if (infoGetter != null) {
            infoGetter.cancel(true);
        }
        infoGetter = new InfoGetter(this, getBaseViewModel().getSpy()) {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(InfoResponse infoResponse) {
                super.onPostExecute(infoResponse);
                // Inited is set before the isCancelled check, so a cancelled load that reaches
                // here still marks the view model.
                studentViewModel.setInited(true);
                if (this.isCancelled())
                    return;
                if (infoResponse != null) {
                    infoResponse.isAccepted();
                }
                // The top fragment is refreshed even when the response is null.
                reInitTopFragment();
                if (infoResponse != null) {

                    // Status handling runs only for reInit loads and switches on the larger status
                    // value. For example, status_code 1 with person_state 3 gives 3, which
                    // unsubscribes only this person's topics because status_code is below 2.
                    if (reInit)
                        switch (Math.max(infoResponse.getStatus().status_code, infoResponse.getStatus().person_state)) {
                            case 1:
                                Tools.toast(MainActivity.this, "تم تحديث المعلومات");

                                break;

                            case 2:
                                // Status_code 2 drops every topic, while person_state 2 alone
                                // drops only this person's topics for the current year.
                                if (infoResponse.getStatus().status_code == 2)
                                    Topic.unSubscribeFromAllTopics();
                                else
                                    Topic.unSubscribeFromMyTopics(MainActivity.this, getBaseViewModel().getSpy().getYearId(), getBaseViewModel().getPerson().getId()); // topic unsubscribe
                                Tools.toast(MainActivity.this, "تم تحديث المعلومات");

                                break;

                            // Case 4 deletes stored persons only when status_code itself is 4,
                            // then falls through default and case 3. For example, status_code 4
                            // with person_state 0 removes persons, logs out, unsubscribes from all
                            // topics and shows the reason.
                            case 4:
                                if (infoResponse.getStatus().status_code == 4)
                                    getBaseViewModel().getDataBase().removeAllPersons();
                            // Default catches values other than 1 to 4, such as both fields 0; it
                            // logs out only if this getter is still current, then continues into
                            // case 3.
                            default:
                                if (infoGetter == this)
                                    logoutCurrent();
                            case 3:
                                if (infoResponse.getStatus().status_code >= 2)
                                    Topic.unSubscribeFromAllTopics();
                                else
                                    Topic.unSubscribeFromMyTopics(MainActivity.this, getBaseViewModel().getSpy().getYearId(), getBaseViewModel().getPerson().getId()); // topic unsubscribe
                                if (infoResponse.getStatus().reason != null) {
                                    Tools.uiToast(MainActivity.this, infoResponse.getStatus().reason);
                                }
                                break;
                        }
                }
                // When spy is non-null it is passed to setMDate, even if the response was null or
                // not a reload.
                if (spy != null)
                    getBaseViewModel().getDataBase().setMDate(spy);
            }


        };
        infoGetter.execute();
    }

    @Override
    public void onNavMenuItemClick(MenuItem menuItem) {
        super.onNavMenuItemClick(menuItem);
        // Items with a state above 1 stop after the base handling and open no section.
        if (menuItem.getState() > 1)
            return;
        onNavMenuItemClick(menuItem.getId());
    }

    public void onNavMenuItemClick(int mid) {

        // Ids with no case here, such as SETTINGS or LOGOUT, open nothing from this method.
        switch (mid) {
            case MenuItem.INFO:
                viewSection(InfoFragment.newInstance());
                break;
            case MenuItem.MARKS:
                viewSection(MarksTabsFragment.newInstance());
                break;
            case MenuItem.ABSENCES:
                viewSection(AbsenceFragment.newInstance());
                break;
            case MenuItem.VACATIONS:
                viewSection(VacationsFragment.newInstance());
                break;
            case MenuItem.MESSAGING:
                viewSection(ContactsFragment.newInstance());
                break;
            case MenuItem.NOTIFICATIONS_SCIENTIFIC:
                // Scientific notifications pass 2 and administrative ones pass 1 to the same
                // fragment.
                viewSection(NotificationsFragment.newInstance(2));
                break;
            case MenuItem.NOTIFICATIONS_ADMINISTRATIVE:
                viewSection(NotificationsFragment.newInstance(1));
                break;
            case MenuItem.NEWS:
                viewSection(ArticlesFragment.newInstance());
                break;
            case MenuItem.TIMETABLE:
                viewSection(TimeTableFragment.newInstance());
                break;
            case MenuItem.MONTHLY_TIMETABLE:
                viewSection(MonthlyTimetableFragment.newInstance());

                break;
            case MenuItem.CALENDAR:
                viewSection(SchoolCalendarFragment.newInstance());
                break;
            case MenuItem.LIBRARY:
                viewSection(LibraryCatsFragment.newInstance());
                break;

        }

    }

    @Override
    public void onCourseClicked(Course course) {
        addFragment(MarksCoursesFragment.newInstance(course.getId()), true, R.anim.slide_from_right, R.anim.slide_to_right);
        appBarManager.animMenuToBack();
    }


    @Override
    public void onContactClicked(Contact contact) {
        Tools.crashlyticsLog("onContactClicked contact:" + contact);
        addFragment(MessagingFragment.newInstance(contact, false), true, R.anim.slide_from_right, R.anim.slide_to_right);
        appBarManager.animMenuToBack();
    }


    @Override
    public void onMenuItemClicked(int menuId) {
        // Menu clicks from fragments reuse the id switch and skip the state check of the MenuItem
        // overload.
        onNavMenuItemClick(menuId);
    }

    @Override
    public void loadInfo() {
        // Uses reInit false, so the result refreshes data without the status toasts or logout
        // handling.
        loadInfo(false);
    }

    @Override
    protected void onDestroy() {
        // cancel(false) lets a running request finish without interruption, unlike cancel(true) in
        // sendLoadInfo.
        if (infoGetter != null)
            infoGetter.cancel(false);
        super.onDestroy();
    }
}
