package iq.alkafeel.smartschools;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.server.SchoolServer;
import iq.alkafeel.smartschools.staff.ChatActivity;
import iq.alkafeel.smartschools.staff.DBHelper;
import iq.alkafeel.smartschools.utils.DataBase;

import com.evernote.android.job.JobManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh replacement school server that the app is pointed at, the app's
 * process-wide singletons reset as in a new process, and helpers that drive the app's activities
 * as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected SchoolServer server;

    @Before
    public void startServer() throws Exception {
        // Done first, so that no singleton left by an earlier test in the same JVM leaks into this
        // one.
        newProcess();
        // each test is a new device, but android-job's JobManager lives on with an earlier test's jobs
        JobManager.instance().cancelAll();
        if (System.getenv("APP_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
        // a device has an id; Robolectric's has none until one is set
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        // The port is read back from the server, so start(0) does not fix one. The property below
        // must be set before the app reads it.
        server = SchoolServer.start(0);
        System.setProperty("smartschools.server", "http://127.0.0.1:" + server.getPort());
    }

    /** Forgets what the app and its libraries hold in memory, as a new process of the app would. */
    protected static void newProcess() throws Exception {
        set(DataBase.class, "dataBase", null);
        set(DBHelper.class, "dataBase", null);
        set(SharedSession.class, "instance", null);
        // These match the values a freshly started process has, so they must follow any change to
        // the defaults in Globals.
        Globals.personId = 0;
        Globals.tpyId = 0;
        Globals.m_date = "0";
        Globals.appState = 1;
        Globals.code = null;
        Globals.type = 2;
        Globals.logged = false;
        Globals.loginResponseObservableValue = null;
        ChatActivity.personid = null;
        // the receivers of chats left open
        set(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopServer() {
        // Cancelled again after the test, so that jobs it scheduled do not fire during the next
        // test.
        JobManager.instance().cancelAll();
        server.stop();
        System.clearProperty("smartschools.server");
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on this exact class, not inherited ones.
        // set(null, ...) works only on static fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The records the school server answers from (school-data.json), changed in place. */
    protected JSONObject schoolData() {
        return ReflectionHelpers.getField(server, "data");
    }

    /** Runs the main looper for about the given time while background work goes on. */
    public static void pump(long millis) {
        // Each step advances the looper clock by 50 ms but sleeps only 10 ms of real time, which
        // lets background threads make progress. For example, 2500 ms is 50 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after about 30 s of app time. */
    public static void until(BooleanSupplier condition) {
        // 300 rounds of 100 ms is about 30 s of looper time. The condition is checked once more,
        // for the assertion message.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) pump(100);
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component; an implicit intent has no component and throws
        // NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible in that order.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity that the given one started last; null when it started none. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** Starts the app from its launcher, LockActivity, and returns the screen it reaches. */
    public static Activity launch() throws ClassNotFoundException {
        Activity lock = Robolectric.buildActivity(LockActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Activity splash = follow(lock);
        // No splash was started, so the lock screen kept the user.
        if (splash == null) return lock;
        // Gives the splash 2.5 s of looper time to start its follower; if it starts none, the
        // splash itself is returned.
        pump(2500);
        Activity main = follow(splash);
        return main == null ? splash : main;
    }

    /** Types the code into the login form of the splash screen and returns the screen reached. */
    public static Activity login(Activity splash, String code) throws ClassNotFoundException {
        ((TextView) splash.findViewById(R.id.splash_login_code_field)).setText(code);
        splash.findViewById(R.id.splash_login_btn).performClick();
        // Up to 100 rounds of 100 ms, about 10 s. After that the splash is returned, for example
        // when the code is refused.
        for (int i = 0; i < 100; i++) {
            pump(100);
            Activity next = follow(splash);
            if (next != null) {
                // Lets the reached screen finish loading before it is returned.
                pump(1500);
                return next;
            }
        }
        return splash;
    }

    /** Adds an account from the drawer of the main screen: the login form, then the code typed. */
    public static Activity addAccount(Activity main, String code) throws Exception {
        main.findViewById(R.id.base_add_account).performClick();
        Activity splash = follow(main);
        pump(2500);
        return login(splash, code);
    }

    /** The section shown in the fragment frame of the main screen. */
    public static Fragment top(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.st_main_frame);
    }

    /** The first shown text view under the view whose text is the given one, or null. */
    public static View find(View view, String text) {
        // Only the view's own visibility is checked, and a hidden view's children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly, including case and spaces.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
