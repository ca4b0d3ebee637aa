/*
 * Shows one notification taken entirely from intent extras, with copy and share actions for its
 * title and text. The "date" extra holds epoch seconds and is shown as day-month-year. When
 * "imagenumber" is above zero, the image strip is first filled from links cached in the local
 * database for this notification id; the getImages task then asks the server for the current
 * links, caches them and replaces the list. Tapping an image opens the full-screen slider at that
 * position. The request's code comes from the person found by the "tpyid" extra, or by the global
 * id when that extra is absent.
 */
package iq.alkafeel.smartschools.staff;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.SlidingImagesActivity;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.customs.utils.Tools;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.getters.RequestHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class NotificationActivity extends AppCompatActivity {
    TextView titleText;
    TextView contentText;
    TextView dateText;
    TextView destinationText;
    TextView sourceText;
    private RecyclerView imagesList;
    NotificationImageAdapter imageAdapter;
    ArrayList<String> urls = new ArrayList<>();
    DBHelper db ;
    Activity activity;
    int notificationid ;
    /**
     * Sent with the image request and used to find ma_Person; taken from the extra when present,
     * otherwise from Globals.tpyId.
     */
    String tpyid = "0";
    Person ma_Person;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = DBHelper.getInstance(this);
        // The disabled theme must be set before setContentView() to affect the inflated layout.
        if (Globals.appState > 1){
            setTheme(R.style.AppThemeDisabled);
        }
        activity = this;
        setContentView(R.layout.te_notification_activity);
        TextView title = findViewById(R.id.toolbartitle);
        title.setText("تفاصيل التبليغ");
        titleText = findViewById(R.id.ntitle);
        contentText = findViewById(R.id.ncontent);
        dateText = findViewById(R.id.ndate);
        destinationText=findViewById(R.id.destination);
        sourceText = findViewById(R.id.source);
        setSupportActionBar(findViewById(R.id.maintoolbar));
        titleText.setText(getIntent().getStringExtra("title"));
        Intent i = getIntent();
        contentText.setText(i.getStringExtra("content"));
        destinationText.setText("الى : "+i.getStringExtra("destination"));
        sourceText.setText("من : "+i.getStringExtra("source"));

        // the date extra is in seconds
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // Multiplying by 1000 gives milliseconds; "86400" becomes 86,400,000 ms, one day after the
        // epoch.
        calendar.setTimeInMillis(Long.parseLong(i.getStringExtra("date")) * 1000);
        String date = DateFormat.format("dd-MM-yyyy", calendar).  toString () ;
        dateText.setText(date);
        // The imagenumber and id extras must be numeric strings, since Integer.parseInt throws on
        // anything else.
        int imagenumber = Integer.parseInt(i.getStringExtra("imagenumber"));
        notificationid = Integer.parseInt(i.getStringExtra("id"));
        if (getIntent().hasExtra("tpyid")){
            tpyid = getIntent().getStringExtra("tpyid");
        }else {
            tpyid = ""+ Globals.tpyId;
        }
        ma_Person = DataBase.getInstance(this).getPersonByTpyId(tpyid);
        // With no images, no request is made and the strip is never made visible here.
        if (imagenumber > 0){
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL, false);
            imagesList = findViewById(R.id.noti_images_list);
            Cursor c = db.get_noti_imagelinks(notificationid);
            imagesList.setLayoutManager(layoutManager);
            // The cached links fill urls before the request, so the strip can show them before the
            // server answers; an empty cursor leaves urls empty until the task finishes.
            if (c.moveToFirst()){
                urls.clear();
                do {
                    urls.add(c.getString(c.getColumnIndex("link")));
                } while (c.moveToNext());
            }
            imageAdapter = new NotificationImageAdapter(activity,urls);
            imagesList.setAdapter(imageAdapter);
            imageAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(NotificationActivity.this, SlidingImagesActivity.class);
                    intent.putExtra("index", position);
                    // The whole urls list goes with the tapped index, so the slider can page
                    // through every image starting at that one.
                    intent.putStringArrayListExtra("urls", urls);
                    startActivity(intent);
                }
            });
            imagesList.setVisibility(View.VISIBLE);
            // The task starts after imageAdapter exists, because onPostExecute() notifies it.
            new getImages().execute();
            // The cursor is closed only after its rows have been copied into urls.
            c.close();
        }
    }
    public void copy(View v){
        Tools.copy(this, titleText.getText() + "\n\n" + contentText.getText());
    }
    public void share(View v){
        Tools.share(this, titleText.getText() + "\n\n" + contentText.getText());
    }
    /**
     * Downloads the image links, caches each link and replaces the list on the UI thread. Fields
     * are read on a background thread.
     */
    private class getImages extends AsyncTask<Void, Void, Void> {
        boolean internet = false;
        ArrayList<String> links;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("tpyid", ""+tpyid);
                params.put("code", ma_Person.getCode());
                params.put("id",""+notificationid);
                params.put("m_date","0");
                String jsonStr = RequestHandler.request("https://school.example/mobile/teacher/getNotificationimages", params);

                // When request() returns null nothing is parsed and links stays null.
                if (jsonStr != null) { internet= true ;
                    JSONArray json = new JSONArray(jsonStr);
                    // The list is replaced only after a response has been parsed as a JSON array,
                    // so a failed request keeps the cached links.
                    links = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        // Each link is cached as soon as it is read; if parsing fails part-way,
                        // links keeps the entries read so far, and those replace the list.
                        String link  = json.getJSONObject(i).getString("link");
                        links.add(link);
                        db.insert_imagelink(notificationid,link);
                    }

                }
            } catch (Exception e) {
                // Any failure, including a reply that is not a JSON array, is logged here and ends
                // the task.
                iq.alkafeel.smartschools.utils.Tools.crashlyticsLog("NotificationActivity.getImages");
                iq.alkafeel.smartschools.utils.Tools.logCrash(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // links is null when nothing was parsed, so urls keeps the cached links;
            // notifyDataSetChanged() runs in either case.
            if (links != null) {
                urls.clear();
                urls.addAll(links);
            }
            imageAdapter.notifyDataSetChanged();

        }
    }
}
