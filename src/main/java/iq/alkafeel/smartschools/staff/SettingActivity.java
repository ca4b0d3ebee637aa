/*
 * Provides a settings screen for notification sound, message sound and a lock password. These are
 * kept in the default SharedPreferences under notiSound, msgSound, isLock and Lockpass, and
 * mirrored in static fields that other code fills through restoreSetting, restorePassInfo or
 * getSetting. The sound toggles are saved only in onPause, read from the static toggle buttons.
 * The lock toggle opens a dialog at once, and its new state is stored only when the dialog's check
 * passes; on dismiss the toggle is set back to the stored isLock.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.Button;
import iq.alkafeel.smartschools.customs.views.EditText;
import iq.alkafeel.smartschools.model.Globals;

public class SettingActivity extends AppCompatActivity {

	/**
	 * Static lock state shared with other screens. It is loaded from preferences by restoreSetting
	 * and restorePassInfo and changed only by the lock dialogs here.
	 */
	public static boolean isLock = false;
	public static String Lockpass = "";

	public static boolean notiSound = true;
	public static boolean msgSound = true;

	/**
	 * saveSetting reads these static views, so it needs onCreate to have assigned them first, or
	 * it throws NullPointerException.
	 */
	static ToggleButton msgButton;
	static ToggleButton notiButton;
	static ToggleButton lockButton;

	public Context context;

	/**
	 * Built from preferences on the first getSetting call and returned as the same object
	 * afterwards.
	 */
	private static Setting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		if (Globals.appState > 1) {
			setTheme(R.style.AppThemeDisabled);
		}
		
		setContentView(R.layout.te_activity_setting);

		// Preferences are loaded before the toggles are set, so the toggles show the saved values.
		SettingActivity.restoreSetting(this);

		setTitle("الإعدادات");

		notiButton = findViewById(R.id.toggleButton1);

		msgButton = findViewById(R.id.toggleButton2);

		lockButton = findViewById(R.id.toggleButton3);

		notiButton.setChecked(notiSound);
		msgButton.setChecked(msgSound);
		lockButton.setChecked(isLock);

		lockButton.setOnClickListener(new View.OnClickListener() {

			Button confirmButton, closeButton;

			@Override
			public void onClick(View v) {

				// The ToggleButton has already flipped when onClick runs. Checked means the user
				// is turning the lock on, and unchecked means turning it off.
				if (lockButton.isChecked() == true) {

					final Dialog dialog = new AppCompatDialog(context);
					dialog
							.setContentView(R.layout.te_lock_dialog);


					confirmButton = dialog
							.findViewById(R.id.savesetting);
					confirmButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							EditText passwordText = dialog
									.findViewById(R.id.pw_textView1);
							EditText rePasswordText = dialog
									.findViewById(R.id.rpw_textView1);

							// Both fields must hold the same text; two empty fields also count as
							// matching.
							if (passwordText.getText().toString()
									.equals(rePasswordText.getText().toString())) {
								isLock = true;
								Lockpass = passwordText.getText().toString();
								SharedPreferences.Editor editor = PreferenceManager
										.getDefaultSharedPreferences(context)
										.edit();
								// lockButton is checked on this path, so this writes true.
								editor.putBoolean("isLock",
										lockButton.isChecked());
								editor.putString("Lockpass", passwordText
										.getText().toString());
								editor.apply();

								dialog.dismiss();

								Toast.makeText(context,
										"تم حفظ رمز الحماية", Toast.LENGTH_LONG)
										.show();

							} else {

								Toast.makeText(context, "رمز الحماية غير متطابق",
										Toast.LENGTH_LONG).show();

							}
						}
					});

					closeButton = dialog
							.findViewById(R.id.cancelsetting);
					closeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// restore the toggle to the saved lock state
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							lockButton.setChecked(isLock);
						}
					});

					dialog.show();

				} else if (lockButton.isChecked() == false) {

					final Dialog dialog = new AppCompatDialog(context);
					dialog
							.setContentView(R.layout.te_unlock_dialog);


					confirmButton = dialog
							.findViewById(R.id.savesetting1);
					confirmButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							EditText passwordText = dialog
									.findViewById(R.id.pw_textView1);

							// The entered text must equal the stored Lockpass exactly.
							if (passwordText.getText().toString()
									.equals(Lockpass)) {
								isLock = false;
								Lockpass = "";
								SharedPreferences.Editor editor = PreferenceManager
										.getDefaultSharedPreferences(context)
										.edit();
								// lockButton is unchecked on this path, so this writes false.
								editor.putBoolean("isLock",
										lockButton.isChecked());
								editor.putString("Lockpass", "");
								editor.apply();
								dialog.dismiss();

								Toast.makeText(context,
										"تم الغاء رمز الحماية", Toast.LENGTH_LONG)
										.show();

							} else {
								Toast.makeText(context,
										"رمز الحماية غير صحيح", Toast.LENGTH_LONG)
										.show();
							}
						}
					});

					closeButton = dialog
							.findViewById(R.id.cancelsetting1);
					closeButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// If the dialog closes without a correct password, isLock is still true, so
					// the toggle returns to checked.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							lockButton.setChecked(isLock);
						}
					});

					dialog.show();

				}

			}
		});

	}

	private void setTitle( String value ) {
		((TextView)findViewById(R.id.toolbartitle)).setText(value);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The sound toggles are written on every pause, so leaving the screen saves them.
		saveSetting(this);
	}

	public static void saveSetting(Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();

		editor.putBoolean("notiSound", notiButton.isChecked());
		editor.putBoolean("msgSound", msgButton.isChecked());

		editor.apply();

	}

	public static void restoreSetting(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		notiSound = prefs.getBoolean("notiSound", true);
		msgSound = prefs.getBoolean("msgSound", true);
		isLock = prefs.getBoolean("isLock", false);
		Lockpass = prefs.getString("Lockpass", "");
	}

	/**
	 * Reloads only the two lock fields and leaves the sound fields as they are.
	 */
	public static void restorePassInfo(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		isLock = prefs.getBoolean("isLock", false);
		Lockpass = prefs.getString("Lockpass", "");
	}

	/**
	 * The static notiSound and msgSound are refreshed only on this first call, together with the
	 * cached object.
	 */
	public static Setting getSetting(Context context) {

		if (setting == null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

			notiSound = prefs.getBoolean("notiSound", true);
			msgSound = prefs.getBoolean("msgSound", true);

			setting = new Setting(notiSound, msgSound);
		}

		return setting;
	}
	
	public static class Setting {

		public boolean notiSound = true;
		public boolean msgSound = true;

		public Setting(boolean notiSound, boolean msgSound) {

			this.notiSound = notiSound;
			this.msgSound = msgSound;

		}
	}

}
