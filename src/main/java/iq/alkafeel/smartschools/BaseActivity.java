package iq.alkafeel.smartschools;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.ShareCopyBottomSheetDialog;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.LoginResponse;
import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.staff.DBHelper;
import iq.alkafeel.smartschools.staff.SettingActivity;
import iq.alkafeel.smartschools.student.activities.WisdomShowActivity;
import iq.alkafeel.smartschools.student.fragments.ArticleReadFragment;
import iq.alkafeel.smartschools.student.fragments.ArticlesFragment;
import iq.alkafeel.smartschools.student.fragments.LibraryFragment;
import iq.alkafeel.smartschools.student.fragments.LibraryReadFragment;
import iq.alkafeel.smartschools.student.fragments.MessagingFragment;
import iq.alkafeel.smartschools.student.interfaces.FragmentsInterface;
import iq.alkafeel.smartschools.student.interfaces.MainCallbacks;
import iq.alkafeel.smartschools.student.model.Article;
import iq.alkafeel.smartschools.student.model.ArticleCat;
import iq.alkafeel.smartschools.student.model.LibraryCat;
import iq.alkafeel.smartschools.student.model.ObservableValue;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.student.utils.adapters.ChoseAccountListAdapter;
import iq.alkafeel.smartschools.student.utils.adapters.NavMenuAdapter;
import iq.alkafeel.smartschools.student.utils.ui.AppBarManager;
import iq.alkafeel.smartschools.student.utils.ui.BaseMenuDividerDecoration;
import iq.alkafeel.smartschools.utils.LoginResponseChecker;
import iq.alkafeel.smartschools.utils.LogoutSenderService;
import iq.alkafeel.smartschools.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shell of the student and staff main screens: app bar, fragment frame (st_main_frame), drawer
 * with the stored accounts and the menu, and the copy/share bottom sheet. Subclasses fill in the
 * person's view through the hooks; onCreate runs preOnCreate, then initNavMenuItems, then
 * initSpyView (student) or initTpyView (staff), and afterGetLoginPassed once the background login
 * has answered (null when it failed, e.g. offline).
 */
public class BaseActivity extends AppCompatActivity implements MainCallbacks {

    /**
     * Back stack name of screens opened from a section; the menu icon shows back while one is on
     * top.
     */
    private static final String SUB_SCREEN = "sub_screen";

    protected FragmentManager fragmentManager;
    protected AppBarManager appBarManager;

    private BaseViewModel baseViewModel;
    private DrawerLayout drawerLayout;
    private RecyclerView navMenuList;
    private RecyclerView accountsList;
    private ShareCopyBottomSheetDialog bottomSheet;
    private ObservableValue<LoginResponse> observedLogin;
    private Runnable onLoginChanged;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // preOnCreate runs before super.onCreate and before the layout is inflated, so a subclass
        // can change anything that must be set before the activity is created.
        preOnCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.st_activity_base);

        fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                int count = fragmentManager.getBackStackEntryCount();
                // Only the name of the top entry counts. A section added by viewSection has no
                // name, so going back to it turns the icon back into the toggle. A count of 0 is
                // the home screen.
                boolean subScreen = count > 0 && SUB_SCREEN.equals(fragmentManager.getBackStackEntryAt(count - 1).getName());
                // State 1 is the toggle and 2 the back arrow, as onMenuClick reads them. Checking
                // the current state keeps an animation from running when the icon already shows
                // the wanted state.
                if (subScreen && appBarManager.getMenuIconState() == 1)
                    appBarManager.animMenuToBack();
                else if (!subScreen && appBarManager.getMenuIconState() == 2)
                    appBarManager.animMenuToToggle();
                // This runs on every back stack change, so the fragment a pop uncovers reloads its
                // data and title.
                reInitTopFragment();
            }
        });

        drawerLayout = findViewById(R.id.base_drawer_layout);
        appBarManager = new AppBarManager(this, (Toolbar) findViewById(R.id.base_toolbar));
        appBarManager.setOnMenuIconClick(new AppBarManager.OnMenuIconClick() {
            @Override
            public void onMenuClick(int menuIconState) {
                // State 2 means a sub screen is on top, so the icon acts as back instead of
                // opening the drawer.
                if (menuIconState == 2)
                    onBackPressed();
                else
                    drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        navMenuList = findViewById(R.id.base_nav_menu_list);
        navMenuList.setLayoutManager(new LinearLayoutManager(this));
        navMenuList.addItemDecoration(new BaseMenuDividerDecoration(this, DividerItemDecoration.VERTICAL));
        ViewCompat.setNestedScrollingEnabled(navMenuList, false);
        accountsList = findViewById(R.id.base_accounts_list);
        accountsList.setLayoutManager(new LinearLayoutManager(this));
        ViewCompat.setNestedScrollingEnabled(accountsList, false);
        findViewById(R.id.base_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginForm();
            }
        });

        // The view model outlives a rotation, but loadSessionData reloads its data each time
        // anyway.
        baseViewModel = ViewModelProviders.of(this).get(BaseViewModel.class);
        // Without a person the login form has been opened and this activity is finishing, so no
        // notification is opened and no login listener is attached.
        if (!initSession())
            return;
        // This happens only on first creation, so a rotation does not open the notification's
        // screen again. It must come after initSession, which fills the menu items that
        // openNotification looks up.
        if (savedInstanceState == null)
            openNotification();

        // The splash screen started the login in the background; its result may already be in.
        observedLogin = Globals.loginResponseObservableValue;
        // A null value means no background login was started; this is treated like a failed login,
        // so afterGetLoginPassed gets null. isInited means the result came in before this screen.
        if (observedLogin == null || observedLogin.isInited()) {
            onLoginReported(observedLogin == null ? null : observedLogin.getValue());
        } else {
            onLoginChanged = new Runnable() {
                @Override
                public void run() {
                    // The listener is removed before the result is handled, so it fires once;
                    // onDestroy removes it if it never fired.
                    observedLogin.setOnChanged(null);
                    onLoginReported(observedLogin.getValue());
                }
            };
            observedLogin.setOnChanged(onLoginChanged);
        }
    }

    /**
     * Loads the session's person into the view model and builds the drawer and the person's view.
     * Without a stored person the login form opens instead and false is returned.
     */
    private boolean initSession() {
        baseViewModel.loadSessionData();
        Person person = baseViewModel.getPerson();
        if (person == null) {
            openLoginForm();
            return false;
        }

        initNavMenuItems();

        // place 1 is the drawer, 2 the home screen, 3 both
        List<MenuItem> drawerItems = new ArrayList<>();
        for (MenuItem item : baseViewModel.getMenuItems())
            if (item.getPlace() == 1 || item.getPlace() == 3)
                drawerItems.add(item);
        navMenuList.setAdapter(new NavMenuAdapter(this, drawerItems));
        accountsList.setAdapter(new ChoseAccountListAdapter(this, baseViewModel.getDataBase().getPersons(true), person));

        // Type 1 is a student; every other type gets the staff view.
        if (person.getType() == 1)
            initSpyView(baseViewModel.getSpy());
        else
            initTpyView(baseViewModel.getTpy());
        return true;
    }

    private void onLoginReported(LoginResponse loginResponse) {
        // The result can arrive while this screen is already closing, for example after the login
        // form was opened; it is then ignored.
        if (isFinishing())
            return;
        if (loginResponse == null) {
            afterGetLoginPassed(null);
            return;
        }
        // The checker decides. nextActivity means the login stands and the hook gets the checker;
        // closeActivity also finishes this screen.
        new LoginResponseChecker(this, loginResponse) {
            @Override
            protected void nextActivity(LoginResponse loginResponse) {
                super.nextActivity(loginResponse);
                afterGetLoginPassed(this);
            }

            @Override
            protected void closeActivity() {
                super.closeActivity();
                finish();
            }
        }.check();
    }

    /**
     * Opens the screen of the notification this activity was started from (extras handed on by
     * LockActivity and SplashActivity): type 8 an article, and for a student 5 the chat with the
     * sender and 1 to 4 the menu section of the same id.
     */
    private void openNotification() {
        Intent intent = getIntent();
        // Only intents marked fromNotification = 1 open anything; any other start stays on the
        // home screen.
        if (intent.getIntExtra("fromNotification", 0) != 1)
            return;
        int type = intent.getIntExtra("type", 0);
        if (type == 8) {
            // Type 8 is checked before the person type, so articles open for staff as well.
            addFragment(ArticleReadFragment.newInstance(intent.getIntExtra("id", 0), true), true, R.anim.slide_from_right, R.anim.slide_to_right);
        } else if (baseViewModel.getPerson().getType() == 1) {
            if (type == 5) {
                try {
                    JSONObject payload = new JSONObject(intent.getStringExtra("payload"));
                    // The keys differ in case ("tpyid", "spyId") and must match the payload
                    // exactly.
                    addFragment(MessagingFragment.newInstance(payload.getInt("tpyid"), payload.getInt("spyId")), true, R.anim.slide_from_right, R.anim.slide_to_right);
                } catch (JSONException e) {
                    // A payload that does not parse is logged, and nothing opens.
                    Tools.logCrash(e);
                }
            } else if (baseViewModel.getSparseMenuItems().get(type) != null) {
                onNavMenuItemClick(baseViewModel.getSparseMenuItems().get(type));
            }
        }
    }

    protected void preOnCreate() {
    }

    protected void initSpyView(Spy spy) {
    }

    protected void initTpyView(Tpy tpy) {
    }

    /**
     * Called after the session is loaded; subclasses give the items of getMenuItems their icons.
     */
    protected void initNavMenuItems() {
    }

    /**
     * @param responseChecker the checker of the passed background login, or null when it failed
     */
    protected void afterGetLoginPassed(LoginResponseChecker responseChecker) {
    }

    public BaseViewModel getBaseViewModel() {
        return baseViewModel;
    }

    protected void replaceFragment(Fragment fragment) {
        // This may run after the state was saved; the change can then be lost instead of throwing
        // IllegalStateException.
        fragmentManager.beginTransaction().replace(R.id.st_main_frame, fragment).commitAllowingStateLoss();
    }

    protected void addFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(R.id.st_main_frame, fragment);
        // The entry has no name, so it does not count as a sub screen and the icon stays the
        // toggle.
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Adds a screen opened from a section; it enters with enterAnim and leaves with exitAnim.
     */
    protected void addFragment(Fragment fragment, boolean addToBackStack, int enterAnim, int exitAnim) {
        // The pop animations repeat enter and exit, so on back the screen leaves with exitAnim.
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
                .add(R.id.st_main_frame, fragment);
        if (addToBackStack)
            transaction.addToBackStack(SUB_SCREEN);
        transaction.commit();
    }

    /**
     * Shows a menu section over the home screen, closing any section or screen shown before.
     */
    protected void viewSection(Fragment fragment) {
        // Every entry is popped first, so at most one section is on the back stack and back from
        // it returns home.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.st_main_frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Lets the fragment on top reload its data and set its title.
     */
    protected void reInitTopFragment() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.st_main_frame);
        if (fragment instanceof FragmentsInterface)
            ((FragmentsInterface) fragment).reInit();
    }

    /**
     * Removes the current account from the device (its push token is removed on the server by a
     * job) and goes on with the next stored account, or with the login form when none is left.
     */
    protected void logoutCurrent() {
        Person person = baseViewModel.getPerson();
        // The job gets only the id, so it does not need the stored person that is deleted below.
        LogoutSenderService.scheduleJob(person.getId());
        if (person.getType() == 1)
            StudentDB.deletePerson(this, person.getId());
        else
            DBHelper.deletePerson(this, person.getId());
        // The person is also removed from the shared DataBase, so getPersons below no longer
        // returns them.
        baseViewModel.getDataBase().removePerson(person);

        List<Person> persons = baseViewModel.getDataBase().getPersons(false);
        if (persons.size() > 0)
            switchAccount(persons.get(0));
        else
            openLoginForm();
    }

    /**
     * Makes the person the session's one. The same kind of main screen (student or staff) shows
     * them in place; the other kind is opened through the splash screen.
     */
    private void switchAccount(Person person) {
        // This compares against the person still in the view model; initSession below replaces
        // that person.
        boolean sameScreen = (person.getType() == 1) == (baseViewModel.getPerson().getType() == 1);
        Globals.setGlobals(this, person);
        // The session must be saved before initSession, because loadSessionData reads the person
        // from SharedSession.
        SharedSession.setInstance(person.getId(), person.getType(), person.getCode()).saveShared();
        if (sameScreen) {
            // This clears the sections and screens the previous person had open.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            initSession();
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtra("someKey", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Back to the login form, to add an account or after the last one was removed. The session is
     * forgotten, so a new login makes the new person the current one.
     */
    private void openLoginForm() {
        SharedSession.clear();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("someKey", true);
        intent.putExtra("addAccount", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void showBottomSheet(String title, String bodyText) {
        // The sheet is created once and reused for every later call.
        if (bottomSheet == null)
            bottomSheet = new ShareCopyBottomSheetDialog(this, R.id.st_list_popup_title, R.id.st_list_popup_copy, R.id.st_list_popup_share);
        bottomSheet.setTitleText(title);
        bottomSheet.setText(bodyText);
        bottomSheet.show();
    }

    @Override
    public void hideBottomSheet() {
        if (bottomSheet != null)
            bottomSheet.hide();
    }

    @Override
    public void onAccountClicked(Person person) {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Tapping the current account only closes the drawer.
        if (person.getId() != baseViewModel.getPerson().getId())
            switchAccount(person);
    }

    /**
     * Handles the menu ids both main screens leave to it: 13 wisdom, 14 settings, 15 logout.
     * Items with a state above 1 do nothing.
     */
    @Override
    public void onNavMenuItemClick(MenuItem menuItem) {
        drawerLayout.closeDrawer(GravityCompat.START);
        if (menuItem.getState() > 1)
            return;
        switch (menuItem.getId()) {
            case MenuItem.WISDOM:
                // Without a stored wisdom, nothing opens.
                Wisdom wisdom = baseViewModel.getDataBase().getWisdom();
                if (wisdom != null) {
                    Intent wisdomIntent = new Intent(this, WisdomShowActivity.class);
                    wisdomIntent.putExtra("id", wisdom.getId());
                    startActivity(wisdomIntent);
                }
                break;
            case MenuItem.SETTINGS:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case MenuItem.LOGOUT:
                logoutCurrent();
                break;
        }
    }

    @Override
    public void onLibraryItemClicked(int itemId) {
        addFragment(LibraryReadFragment.newInstance(itemId), true, R.anim.slide_from_right, R.anim.slide_to_right);
    }

    @Override
    public void onLibraryCatClicked(LibraryCat libraryCat) {
        addFragment(LibraryFragment.newInstance(libraryCat), true, R.anim.slide_from_right, R.anim.slide_to_right);
    }

    @Override
    public void onArticleCatClicked(ArticleCat articleCat) {
        addFragment(ArticlesFragment.newInstance(articleCat.getId(), articleCat.getTitle()), true, R.anim.slide_from_right, R.anim.slide_to_right);
    }

    @Override
    public void onArticleClicked(Article article) {
        addFragment(ArticleReadFragment.newInstance(article.getId()), true, R.anim.slide_from_right, R.anim.slide_to_right);
    }

    @Override
    public AppBarManager getAppBarManager() {
        return appBarManager;
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The listener is cleared only if it is still this activity's own, so a listener set by a
        // later screen stays in place.
        if (observedLogin != null && onLoginChanged != null && observedLogin.getOnChanged() == onLoginChanged)
            observedLogin.setOnChanged(null);
        // A dialog still showing when its activity is destroyed leaks its window.
        if (bottomSheet != null)
            bottomSheet.dismiss();
        super.onDestroy();
    }
}
