package iq.alkafeel.smartschools;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import iq.alkafeel.smartschools.staff.SettingActivity;

/**
 * Entry point of the app and target of its notifications. When the app lock of the settings screen
 * is on, the stored code must be entered first. Then the splash screen opens with the extras of
 * the start intent (a tapped notification's type, payload and id), which it hands on to the main
 * screen.
 */
public class LockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This reads the lock flag and code into SettingActivity's static fields, which are
        // checked below.
        SettingActivity.restorePassInfo(this);
        // With the lock off, no layout is shown and the splash opens at once.
        if (!SettingActivity.isLock) {
            openSplash();
            return;
        }

        setContentView(R.layout.te_unlock_dialog);
        final EditText passwordText = findViewById(R.id.pw_textView1);

        findViewById(R.id.savesetting1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code must match exactly; the input is not trimmed.
                if (passwordText.getText().toString().equals(SettingActivity.Lockpass)) {
                    openSplash();
                } else {
                    Toast.makeText(LockActivity.this, "رمز الحماية غير صحيح", Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.cancelsetting1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes this screen, so the splash never opens.
                finish();
            }
        });
    }

    private void openSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        // All extras are copied, so a tapped notification's data reaches the main screen.
        intent.putExtras(getIntent());
        // SplashActivity closes at once unless this extra is present; its value is not read.
        intent.putExtra("someKey", true);
        startActivity(intent);
        finish();
    }
}
