/*
 * Shows one staff-to-contact conversation and sends new messages to the server. onCreate reads the
 * user_id and optional tpyid extras, loads the person, year and contact records, then replays
 * stored messages through insert_chat_row, which adds a day header whenever the day changes.
 * Typing keeps a trimmed copy of the text; sendNewMessage hands it to the send_message task, which
 * posts it, appends the row and saves it locally on success, or puts the text back on failure.
 * Incoming messages arrive through a local "newmessage" broadcast that is listened to only between
 * onResume and onPause.
 */
package iq.alkafeel.smartschools.staff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.OpenImageView;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChatActivity extends AppCompatActivity {
    /**
     * True only while this screen is resumed; onResume and onPause keep it in step.
     */
    static boolean active = false;
    Person maPerson;

    String class_name;
    String fullName;
    ListView list;
    String link = "";
    BroadcastReceiver mReceivingBroadcastReceiver;
    /**
     * Static user_id of the chat on screen while resumed; onPause clears it to null.
     */
    public static String personid;
    Tpy maTpy;
    /**
     * Day label of the last row added; "" means no rows yet, so the first row always gets a day
     * header.
     */
    String today;

    // New Message
    EditText message;
    /**
     * Written by send_message.doInBackground and read by its onPostExecute, so they must not be
     * reused between the two steps.
     */
    String sendmessageid;
    ImageButton send_btn;
    /**
     * mMessage2 is the live trimmed text kept by the text watcher; mMessage is the snapshot taken
     * when sending.
     */
    String mMessage,mMessage2;
    String tpyid,user_id,mdate;

    DBHelper db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        user_id = getIntent().getStringExtra("user_id");
        Tools.crashlyticsLog("user_id='" + user_id + "'");
        // Without the extra, the global tpyId is used, turned into a string because the database
        // calls below take it as text or parse it.
        if (getIntent().hasExtra("tpyid"))
            tpyid = getIntent().getStringExtra("tpyid");
        else tpyid = Globals.tpyId + "";
        db = DBHelper.getInstance(this);
        maPerson = DataBase.getInstance(this)
                .getPersonByTpyId(tpyid);
        // tpyid must be a numeric string, or parseInt throws and the screen fails to open.
        maTpy = DataBase.getInstance(this).getTpyById(Integer.parseInt(tpyid));

        // The theme must be set before setContentView for it to apply to the inflated layout.
        if (Globals.appState > 1) {
            setTheme(R.style.AppThemeDisabled);
        }
        setContentView(R.layout.te_activity_chat);

        // In this same state the sending controls are hidden, so nothing can be composed.
        if (Globals.appState > 1)
            findViewById(R.id.sendLayout).setVisibility(View.GONE);


        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // user_id must be a numeric string; a missing extra makes parseInt throw.
        Cursor name_cursor = db.getContactByid(Integer.parseInt(user_id),tpyid);

        // With no matching contact row, the header keeps its layout defaults and fullName and
        // class_name stay null, which is what send_message then stores with sent messages.
        if (name_cursor.moveToFirst()) {
            fullName = name_cursor.getString(name_cursor.getColumnIndex("fullName"));
            class_name = name_cursor.getString(name_cursor.getColumnIndex("classname"));
            link = name_cursor.getString(name_cursor.getColumnIndex("link"));
            personid = user_id;
            TextView name = findViewById(R.id.name);
            TextView classname = findViewById(R.id.classname);
            OpenImageView profile_image = findViewById(R.id.profile_image);

            // link comes from the cursor and may be null there, as for a contact without a picture.
            if (link != null && !link.isEmpty())
                Tools.loadCircleImage(this,link,profile_image,0,0,0,R.drawable.te_user);
            else profile_image.setImageResource(R.drawable.te_user);

            if (link != null && !link.isEmpty())
                profile_image.enableOpen(this,link);

            if (name!=null) name.setText(fullName);
            if (classname!=null) classname.setText(class_name);
        }
        name_cursor.close();

        today = "";
        message = findViewById(R.id.newmessage);
        send_btn = findViewById(R.id.sendMessageBtn);
        mMessage2 = "";
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes whitespace-only text count as empty, so the send icon stays in
                // its te_send2 look and sendNewMessage sends nothing.
                mMessage2 = message.getText().toString().trim();
                if (!mMessage2.equals("")) {
                    send_btn.setBackgroundResource(R.drawable.te_send);
                } else {
                    send_btn.setBackgroundResource(R.drawable.te_send2);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        list = findViewById(R.id.messages_list);

        adp = new ChatArrayAdapter(this, R.layout.te_chat_row);

        // Together with the observer below, every added row scrolls the list to the newest
        // message.
        list.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        list.setAdapter(adp);

        adp.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                list.setSelection(adp.getCount() - 1);
            }
        });

        // Rows come back in the order the query gives, and insert_chat_row compares each row's day
        // only with the previous one, so that order decides where day headers appear.
        Cursor cursor = db.get_messages(user_id,tpyid);
        if (cursor.moveToFirst()) {
            do {
                // A staff value of "0" puts the row on the left, which the adapter draws with the
                // received-message background.
                boolean left = cursor.getString(cursor.getColumnIndex("staff")).equals("0");
                insert_chat_row(cursor.getString(cursor.getColumnIndex("mdate")), cursor.getString(cursor.getColumnIndex("text")), left);
            } while (cursor.moveToNext());

            list.clearFocus();
            // Posted so the jump to the last row runs after the list has laid out the new rows.
            list.post(new Runnable() {
                @Override
                public void run() {
                    list.setSelection(adp.getCount() - 1);
                }
            });
        }
        cursor.close();


        // Created here but registered only in onResume; broadcast messages are always shown on the
        // left, and their date extra must parse as seconds or insert_chat_row throws.
        mReceivingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String message_text = intent.getStringExtra("text");
                String date = intent.getStringExtra("date");
                insert_chat_row(date, message_text, true);
            }
        };
    }

    // New Message
    public void sendNewMessage(View view) {
        // The snapshot must come first: setText("") fires the text watcher, which resets mMessage2
        // to "".
        mMessage = mMessage2;
        message.setText("");
        if (!mMessage.equals("")) {
            new send_message(mMessage).execute();
        }
    }

    ChatArrayAdapter adp;

    /**
     * mdate is a timestamp in seconds as a string. The first row sets today and carries its day
     * label; a later row on the same day gets "empty", which the adapter hides; a row on another
     * day carries a new label and replaces today.
     */
    public void insert_chat_row(String mdate, String mymessage, boolean left) {
        getResources().getConfiguration();

        if (today.equals("")) {
            today = getDate(Long.parseLong(mdate), true);

            adp.add(new ChatRowClass(left, mymessage,
                    getDate(Long.parseLong(mdate), false), getDate(Long.parseLong(mdate), true), "ltr"));
        } else if (getDate(Long.parseLong(mdate), true).equals(today)) {

            adp.add(new ChatRowClass(left, mymessage,
                    getDate(Long.parseLong(mdate), false), "empty", "ltr"));
        } else {
            today = getDate(Long.parseLong(mdate), true);
            adp.add(new ChatRowClass(left, mymessage,
                    getDate(Long.parseLong(mdate), false), getDate(Long.parseLong(mdate), true), "ltr"));
        }

    }

    /**
     * Posted to the UI thread because send_message calls it from doInBackground.
     */
    public void toast(final String str) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ChatActivity.this, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends one message off the UI thread; the sent flag carries the outcome from doInBackground
     * to onPostExecute.
     */
    private class send_message extends AsyncTask<Void,Void,Void> {
        String messagetext;
        boolean sent;
        public send_message(String messagetext) {
            this.messagetext = messagetext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            sent = false;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            Map<String,String> details = new HashMap<>();
            details.put("destid","" + user_id);
            details.put("sourceid","" + maPerson.getId());
            details.put("code","" + maPerson.getCode());
            details.put("text",messagetext);
            details.put("yearid","" + maTpy.getYearId());
            details.put("tpyid","" + tpyid);
            details.put("m_date",maTpy.getM_date());
            // Needs maPerson and maTpy loaded in onCreate, since their id, code, year and date go
            // into the request.
            String reply = RequestHandler.request("https://school-portal.example/mobile/teacher/sendMessage", details);

            if (reply != null) {
                // Replies are fields joined by "&&&": "okk" brings the server time in seconds and
                // the new message id, "errror" brings text to show, and any other status is
                // ignored, leaving sent false.
                String[] parts = reply.split("&&&");
                if (parts[0].equals("okk")) {
                    mdate = parts[1];
                    sendmessageid = parts[2];
                    sent = true;
                } else if (parts[0].equals("errror")) {
                    toast(parts[1]);
                }
            } else {
                // A null reply is treated as no connection and a fixed notice is shown.
                toast("يرجى التحقق من حالة الاتصال بالانترنيت");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (sent) {
                // Added on the right side using the server's time rather than the device's.
                insert_chat_row(mdate, messagetext, false);

                try {
                    // Stored with this screen's tpyid, which may differ from the global tpyId when
                    // passed as an extra.
                    db.insert_message(Integer.parseInt(sendmessageid), Integer.parseInt(tpyid) , messagetext, Integer.parseInt(user_id), fullName, class_name, 1,1, mdate,0);
                } catch (Exception ex) {
                    toast(ex.toString() + ":this is the error");
                }
            } else {
                // Puts the unsent text back so it can be retried; this also fires the text
                // watcher, restoring mMessage2.
                message.setText(messagetext);
            }
        }
    }


    @NonNull
    private String getDate(long time_stamp, boolean day_record) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time_stamp * 1000L);
        if (day_record) {
            String date = DateFormat.format("EEE dd MMMM yyyy", cal).toString();
            return date;
        } else {
            String date = DateFormat.format("hh:mm a", cal).toString();
            return date;
        }
    }


    @Override
    protected void onResume() {
        // Exposing personid and registering the receiver here, and undoing both in onPause, limits
        // live updates to the visible chat.
        personid = user_id;
        super.onResume();
        active = true;
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceivingBroadcastReceiver,new IntentFilter("newmessage"));
    }

    @Override
    protected void onPause() {
        personid = null;
        super.onPause();
        active = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceivingBroadcastReceiver);
    }
}
