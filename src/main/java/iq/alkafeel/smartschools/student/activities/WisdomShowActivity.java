/*
 * Loads the wisdom by the id extra before inflating anything, closing at once when none is stored.
 * It then shows the text and saves today's day of year as its seen value through DataBase.
 */
package iq.alkafeel.smartschools.student.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.model.Wisdom;
import iq.alkafeel.smartschools.utils.DataBase;

import java.util.Calendar;

/**
 * Shows the stored wisdom of the extra id and marks it seen today, as WisdomService does after
 * notifying it.
 */
public class WisdomShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataBase db = DataBase.getInstance(this);
        Wisdom wisdom = db.getWisdom(getIntent().getIntExtra("id", 0));
        // A missing extra gives id 0, which resolves only if a row with that id is stored.
        if (wisdom == null) {
            finish();
            return;
        }
        setContentView(R.layout.st_activity_wisdom_show);
        Toolbar toolbar = findViewById(R.id.st_wisdom_show_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.st_wisdom_show_content)).setText(wisdom.getContent());

        // Only the day of year is saved, not the year; for example, 14 February gives 31 + 14 =
        // 45.
        wisdom.setSeen(Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
        db.seenWisdom(wisdom);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
