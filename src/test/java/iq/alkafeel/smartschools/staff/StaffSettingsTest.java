/*
 * Robolectric tests of the settings screen: two sound toggles that must persist across a new
 * SettingActivity, and a lock toggle whose code dialog decides whether the launcher asks for a
 * code. settings opens the screen through the drawer and builds the started intent with an
 * ActivityController, so a test can destroy it and open a fresh one to see what was stored.
 * setLock and unlock fill the dialog or lock-screen fields and press save, and toasts report each
 * outcome. launchLock starts LockActivity alone to check that it goes straight to SplashActivity
 * when no code is set.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import iq.alkafeel.smartschools.AppTest;
import iq.alkafeel.smartschools.LockActivity;
import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static iq.alkafeel.smartschools.shared.SessionTest.tapMenu;
import static iq.alkafeel.smartschools.staff.StaffHomeTest.teacherHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T8: the settings, reached from either side's drawer, their sound switches and the app lock code that the launcher then asks for. */
public class StaffSettingsTest extends AppTest {

    @Test
    public void soundSwitchesAreKept() throws Exception {
        Activity home = teacherHome("2001");
        ActivityController<SettingActivity> settings = settings(home);
        // A freshly logged-in teacher starts with the first sound switch on.
        assertTrue(toggle(settings, R.id.toggleButton1).isChecked());
        toggle(settings, R.id.toggleButton1).performClick();
        toggle(settings, R.id.toggleButton2).performClick();
        // Destroying the screen and opening a new one means the unchecked states must come from
        // storage, not from the old views.
        settings.pause().stop().destroy();
        settings = settings(home);
        assertFalse(toggle(settings, R.id.toggleButton1).isChecked());
        assertFalse(toggle(settings, R.id.toggleButton2).isChecked());
    }

    @Test
    public void lockCodeIsAskedOnTheNextStart() throws Exception {
        // A student login (1001) shows that the same settings are reached from the student side's
        // drawer too.
        ActivityController<SettingActivity> settings = settings(login(launch(), "1001"));
        setLock(settings, "2580", "2580");
        assertEquals("تم حفظ رمز الحماية", ShadowToast.getTextOfLatestToast());
        // A matching pair saves the code and leaves the lock toggle checked.
        assertTrue(toggle(settings, R.id.toggleButton3).isChecked());

        Activity lock = launch();
        assertEquals(LockActivity.class, lock.getClass());
        // A wrong code shows an error toast and starts nothing; the right one then starts
        // SplashActivity.
        unlock(lock, "1111");
        assertEquals("رمز الحماية غير صحيح", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(lock).getNextStartedActivity());
        unlock(lock, "2580");
        Intent next = shadowOf(lock).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void differingCodesDoNotLockTheApp() throws Exception {
        ActivityController<SettingActivity> settings = settings(teacherHome("2001"));
        setLock(settings, "2580", "2581");
        assertEquals("رمز الحماية غير متطابق", ShadowToast.getTextOfLatestToast());
        // After a mismatch the dialog stays open; cancelling it must leave the lock switched off.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelsetting).performClick();
        pump(100);
        assertFalse(toggle(settings, R.id.toggleButton3).isChecked());
        // With no code stored, LockActivity forwards straight to SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(launchLock()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockIsRemovedOnlyWithTheRightCode() throws Exception {
        ActivityController<SettingActivity> settings = settings(teacherHome("2001"));
        setLock(settings, "2580", "2580");
        // Clicking the checked lock toggle opens the removal dialog, which has a single code field
        // and its own save button.
        toggle(settings, R.id.toggleButton3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pw_textView1)).setText("0000");
        // A wrong code keeps the lock, so the same dialog can be retried with the right one.
        dialog.findViewById(R.id.savesetting1).performClick();
        assertEquals("رمز الحماية غير صحيح", ShadowToast.getTextOfLatestToast());
        ((TextView) dialog.findViewById(R.id.pw_textView1)).setText("2580");
        dialog.findViewById(R.id.savesetting1).performClick();
        pump(100);
        assertEquals("تم الغاء رمز الحماية", ShadowToast.getTextOfLatestToast());
        assertFalse(toggle(settings, R.id.toggleButton3).isChecked());
        // Once the lock is removed, the launcher again goes straight to the splash.
        assertEquals(SplashActivity.class.getName(), shadowOf(launchLock()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the settings from a main screen through the drawer's settings row (menu 14). */
    private static ActivityController<SettingActivity> settings(Activity home) {
        tapMenu(home, "الإعدادات");
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views hold the
        // stored settings.
        return Robolectric.buildActivity(SettingActivity.class, next).setup();
    }

    private static ToggleButton toggle(ActivityController<SettingActivity> settings, int id) {
        return settings.get().findViewById(id);
    }

    /** Switches the lock on and types the code and its repetition into the dialog. */
    private static void setLock(ActivityController<SettingActivity> settings, String code, String again) {
        toggle(settings, R.id.toggleButton3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.pw_textView1)).setText(code);
        ((TextView) dialog.findViewById(R.id.rpw_textView1)).setText(again);
        // savesetting is the set-code button; the pump lets the toast and the dialog's dismissal
        // happen.
        dialog.findViewById(R.id.savesetting).performClick();
        pump(100);
    }

    private static void unlock(Activity lock, String code) {
        ((TextView) lock.findViewById(R.id.pw_textView1)).setText(code);
        // The lock screen uses the same field and button ids as the removal dialog.
        lock.findViewById(R.id.savesetting1).performClick();
    }

    /** Starts the launcher activity alone. */
    private static Activity launchLock() {
        return Robolectric.buildActivity(LockActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }
}
