/*
 * Hosts one student section opened from an update notification. onCreate works in a fixed order.
 * It first ensures the BaseViewModel holds a session spy and that it matches the spyId extra. Only
 * then does it inflate the layout, title the toolbar from the menu item of that type and build the
 * bottom sheet. On a fresh start it adds the fragment chosen by type. The hosted fragments call
 * back through the two callback interfaces, and the single dialog is shared by showBottomSheet,
 * hideBottomSheet and onDestroy.
 */
package iq.alkafeel.smartschools.student.activities;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import iq.alkafeel.smartschools.BaseViewModel;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.ShareCopyBottomSheetDialog;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.student.fragments.InfoFragment;
import iq.alkafeel.smartschools.student.fragments.MonthlyTimetableFragment;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.interfaces.StudentMainCallbacks;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Course;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.utils.ui.AppBarManager;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

/**
 * Opened by update notifications (extras type and spyId): shows the section of menu id type (10
 * the monthly timetable, sent by MonthlyExamService; 1 the info) of the student whose session is
 * current. The sections load themselves here; they are not re-inited, so no app bar manager is
 * given and only the bottom sheet of the callbacks is served.
 */
public class UpdateNotificationsActivity extends AppCompatActivity implements MainCallbacks, StudentMainCallbacks {

    private ShareCopyBottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 0);
        int spyId = getIntent().getIntExtra("spyId", 0);

        // The view model outlives configuration changes, so the session is loaded only when no spy
        // is held yet. If loading still yields none, there is no signed-in student and the screen
        // closes before any layout is set.
        BaseViewModel baseViewModel = ViewModelProviders.of(this).get(BaseViewModel.class);
        if (baseViewModel.getSpy() == null) baseViewModel.loadSessionData();
        if (baseViewModel.getSpy() == null) {
            finish();
            return;
        }
        // The sections read the session's student; a notification of another account is not shown
        // with their data.
        if (baseViewModel.getSpy().getId() != spyId) {
            Tools.toast(this, getString(R.string.st_update_notifications_other_account));
            finish();
            return;
        }

        setContentView(R.layout.st_activity_update_notifications);
        Toolbar toolbar = findViewById(R.id.st_update_notifications_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When no menu item exists for type, the title is left unchanged.
        MenuItem menuItem = DataBase.getInstance(this).getSparseMenuItems(1).get(type);
        if (menuItem != null) setTitle(menuItem.getName());

        // Created before the saved-state return, so the dialog also exists after recreation, when
        // restored fragments may call showBottomSheet.
        bottomSheetDialog = new ShareCopyBottomSheetDialog(this, R.id.st_list_popup_title, R.id.st_list_popup_copy, R.id.st_list_popup_share);

        // After recreation the fragment manager restores the fragment already added; adding it
        // again would stack a second copy.
        if (savedInstanceState != null) return;
        Fragment fragment;
        switch (type) {
            case MenuItem.INFO:
                fragment = InfoFragment.newInstance();
                break;
            case MenuItem.MONTHLY_TIMETABLE:
                fragment = MonthlyTimetableFragment.newInstance();
                break;
            default:
                // Any type other than these two has no section here, so the screen closes without
                // content.
                finish();
                return;
        }
        // replace clears whatever the frame holds before adding the chosen section.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.st_update_notifications_frame, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Dismissing releases the dialog window when the activity ends while the sheet is open.
        // The field is null if onCreate returned before building it.
        if (bottomSheetDialog != null) bottomSheetDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void showBottomSheet(String title, String bodyText) {
        // The same dialog instance is reused; each call replaces its title and text before showing
        // it.
        bottomSheetDialog.setTitleText(title);
        bottomSheetDialog.setText(bodyText);
        bottomSheetDialog.show();
    }

    @Override
    public void hideBottomSheet() {
        // hide keeps the dialog for reuse instead of dismissing it; it is dismissed only in
        // onDestroy.
        bottomSheetDialog.hide();
    }

    @Override
    public AppBarManager getAppBarManager() {
        // Callers receive null here and must cope with having no app bar manager.
        return null;
    }

    // The hosted sections do not navigate further; the rest of the callbacks have nothing to do
    // here.

    @Override
    public void onAccountClicked(Person person) {
    }

    @Override
    public void onNavMenuItemClick(MenuItem menuItem) {
    }

    @Override
    public void onLibraryItemClicked(int itemId) {
    }

    @Override
    public void onLibraryCatClicked(LibraryCat libraryCat) {
    }

    @Override
    public void onArticleCatClicked(ArticleCat articleCat) {
    }

    @Override
    public void onArticleClicked(Article article) {
    }

    @Override
    public void onContactClicked(Contact contact) {
    }

    @Override
    public void onCourseClicked(Course course) {
    }

    @Override
    public void onMenuItemClicked(int itemId) {
    }

    @Override
    public void loadInfo() {
    }
}
