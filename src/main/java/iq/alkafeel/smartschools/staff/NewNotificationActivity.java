/*
 * Lets staff write a notification with a title, a message, a destination topic chosen from a
 * spinner and optional pictures, and uploads it as one multipart request. The intent's "type"
 * extra picks the toolbar title and which shared topic list fills the spinner. The text and
 * spinner listeners call onchange(), which copies the form into the title, message, topicid and
 * destination fields and sets sendenable, the flag the send button checks. Pictures come from the
 * gallery after a storage-permission check; each picked URI is added to uris, which the image
 * adapter shows, and getPath() turns each one into a file for upload. Any server reply resets the
 * form and the picture list, and a reply whose first field is "ok" is also stored in the local
 * database.
 */
package iq.alkafeel.smartschools.staff;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ImageViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.utils.LinearLayoutManager;
import iq.alkafeel.smartschools.model.Globals;
import iq.alkafeel.smartschools.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewNotificationActivity extends AppCompatActivity {
    Spinner spinner ;
    EditText edittexttitle;
    EditText edittextmessage ;
    ImageButton send ;
    /**
     * Copies of the form made by onchange(); sendNotification() and the response handler read
     * these fields, not the views.
     */
    public String title="t";
    public String message="ee";
    public String destination="yy";
    public String topicname = "";
    /**
     * While false, onchange() does nothing; it is false from the start of sendNotification() until
     * the request answers, so the values being sent cannot change.
     */
    boolean done = true;
    /**
     * Set only by onchange(); a click on the send button uploads only while it is true.
     */
    boolean sendenable = false;
    /**
     * The intent's type extra; "1" and "2" choose the topic list, and the value is also sent to
     * the server and stored locally.
     */
    String type= "1";
    int topicid ;
    List<Topics> topiclist;
    CustomSpinnerAdapter dataAdapter ;
    Activity context;
    DBHelper db ;
    boolean sent ;
    private RecyclerView imagesList;
    NewNotificationImageAdapter imageAdapter;
    /**
     * Picked picture URIs in pick order; the upload numbers the files by their index here and
     * sends the list size as imagenumber.
     */
    List<Uri> uris = new ArrayList<Uri>();
    /**
     * Request codes matched in onActivityResult() and onRequestPermissionsResult().
     */
    static final int PICK_IMAGE = 2;
    static final int IMAGE_OK = 3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        done = true;
        // An appState above 1 selects the disabled theme, which must be set before
        // setContentView() to affect the inflated layout.
        if (Globals.appState > 1){
            setTheme(R.style.AppThemeDisabled);
        }
        db = DBHelper.getInstance(this);
        setContentView(R.layout.te_activity_new_notification);
        // The activity must be started with extras, or getExtras() returns null and this line
        // throws.
        type = getIntent().getExtras().getString("type");
        TextView title = findViewById(R.id.toolbartitle);
        context = this ;
        spinner = findViewById(R.id.spinner);
        if (type.equals("1")){
            title.setText("إرسال تبليغ إداري");
            // A copy of the shared list is taken, so later changes to SharedData do not alter the
            // spinner.
            topiclist = new ArrayList<>(SharedData.topiclist1);
        }
        else if (type.equals("2")){
            title.setText("إرسال تبليغ علمي");
            topiclist = new ArrayList<>(SharedData.topiclist2);
        }
        dataAdapter = new CustomSpinnerAdapter(this, topiclist);
        spinner.setAdapter(dataAdapter);
        edittexttitle = findViewById(R.id.editText4);
        edittextmessage = findViewById(R.id.editText3);
        send = findViewById(R.id.sendnotification);
        // Every keystroke in either field and every spinner selection re-runs onchange(), so
        // sendenable follows the form as it is edited.
        edittexttitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onchange();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edittextmessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onchange();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                onchange();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When sendenable is false a click does not send and only shows a toast.
                if (sendenable){
                    sendNotification();
                }else{
                    toast("يرجى أختيار الصف وكتابة معلومات التنبيه");
                }
            }
        });
        // Horizontal strip showing the picked pictures from uris.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        imagesList = findViewById(R.id.noti_images_list);
        imagesList.setLayoutManager(layoutManager);
        imageAdapter = new NewNotificationImageAdapter(context,uris);
        imagesList.setAdapter(imageAdapter);

    }
    /**
     * Opens the spinner's dropdown as if the spinner itself had been tapped.
     */
    public void showspinner(View v){
        spinner.performClick();
    }
    /**
     * Reads both text fields and, when the spinner position lies inside topiclist, takes topicid
     * and destination from that topic. Sending is enabled only when the title and message are not
     * empty, the topic's title is not the placeholder entry and appState is 1; otherwise the
     * button is dimmed with a translucent tint. An empty topiclist or an out-of-range position
     * leaves sendenable as it was.
     */
    private void onchange() {
        if (done){
            message = edittextmessage.getText().toString();
            title = edittexttitle.getText().toString();
            if (topiclist.size() != 0 && spinner.getSelectedItemPosition() >= 0 &&spinner.getSelectedItemPosition() < topiclist.size()){
                topicid =  topiclist.get(spinner.getSelectedItemPosition()).topicid;
                destination = topiclist.get(spinner.getSelectedItemPosition()).title;
                // For example, title "Exam" and message "Tomorrow" with the placeholder topic
                // still selected give sendenable false and a dimmed button.
                if (!message.equals("") && !title .equals("") && !destination.equals( "أختر الصف") && Globals.appState ==1){
                    sendenable =true;
                    ImageViewCompat.setImageTintList(send, null);
                }else{
                    ImageViewCompat.setImageTintMode(send, PorterDuff.Mode.SRC_ATOP);
                    ImageViewCompat.setImageTintList(send, ColorStateList.valueOf(Color.parseColor("#97ffffff")));
                    sendenable =false;
                }
            }
        }
    }
    /**
     * Posts the toast through runOnUiThread, so network callbacks and other threads can call it.
     */
    public void toast(final String message){
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NewNotificationActivity.this, message , Toast.LENGTH_SHORT).show();

            }
        });

    }
    /**
     * If READ_EXTERNAL_STORAGE is not granted, asks for it with code IMAGE_OK and lets
     * onRequestPermissionsResult() continue; if it is granted, sets flag and opens the gallery at
     * once.
     */
    public void selectImge (View v){
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, IMAGE_OK);
        }else{
            flag = true ;
            openGallery();
        }
    }
    /**
     * Set only by the permission check or its result; openGallery() refuses to open while it is
     * false.
     */
    public boolean flag = false;
    /**
     * Starts the system picker for external-storage images; the chosen picture comes back to
     * onActivityResult() with PICK_IMAGE.
     */
    private void openGallery() {
        if (flag){
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, PICK_IMAGE);
        }else{
            toast("يجب السماح للتطبيق بالوصول الى الصور");
        }

    }
    /**
     * Locks the form for the whole request: done is false, and the button is disabled and dimmed.
     * The multipart body carries the values last copied by onchange() and the global ids, and
     * imagenumber equals the number of attached files.
     */
    private void sendNotification(){
            done = false;
            send.setEnabled(false);
            ImageViewCompat.setImageTintMode(send, PorterDuff.Mode.SRC_ATOP);
            ImageViewCompat.setImageTintList(send, ColorStateList.valueOf(Color.parseColor("#97ffffff")));
            toast("جاري الارسال ..");
            sent = false ;
            ANRequest.MultiPartBuilder tempbuilder = AndroidNetworking.upload(iq.alkafeel.smartschools.utils.getters.RequestHandler.serverUrl("https://school.example/mobile/teacher/sendNotification2"))
                    .addMultipartParameter("tpyid", "" + Globals.tpyId)
                    .addMultipartParameter("code", Globals.code)
                    .addMultipartParameter("yearid", "" + Globals.yearid)
                    .addMultipartParameter("title", title)
                    .addMultipartParameter("message", message)
                    .addMultipartParameter("topicid", "" + topicid)
                    .addMultipartParameter("type", type)
                    .addMultipartParameter("imagenumber", "" + uris.size())
                    .setTag("uploadTest")
                    .setPriority(Priority.HIGH);
            // Each picture is turned into a file path and attached as myFile[i] in pick order;
            // with three pictures imagenumber is "3" and the parts are myFile[0], myFile[1] and
            // myFile[2].
            for (int i = 0 ; i<uris.size() ; i++){
                Tools.crashlyticsLog(i + " uri : " + String.valueOf(uris.get(i)));
                String path = getPath(uris.get(i));
                File myFile  = new File(path);
                tempbuilder.addMultipartFile("myFile[" + i + "]",myFile);
            }
            tempbuilder.build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {

                        }
                    })
                    .getAsString(new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    // response fields are separated by "<0>"
                    String[] parts = response.split("<0>");
                    // A first field "ok" means success; the third field is parsed as an int and
                    // the second is passed as a string, so "ok<0>a<0>42" splits into "ok", "a" and
                    // "42" and stores 42 as the first argument.
                    if (parts[0].equals("ok")){
                        db.insert_outcomenotifications(Integer.parseInt(parts[2]), Globals.tpyId, title, message, destination, SharedData.teachername, type , parts[1], 0, uris.size());
                        sent =true;
                        toast("تم ارسال التبليغ بنجاح");

                    }
                    // This reset runs for every reply, successful or not; the fields are emptied
                    // while done is still false, so the setText calls reach onchange() but change
                    // nothing.
                    send.setEnabled(true);
                    spinner.setSelection(0);
                    edittexttitle.setText("");
                    edittextmessage.setText("");
                    done = true;
                    // uris is cleared only after the database insert above has read uris.size().
                    uris.clear();
                    imageAdapter.notifyDataSetChanged();
                }
                @Override
                public void onError(ANError error) {

                    toast("لم يتم ارسال التبليغ \n يرجى التحقق من حالة الاتصال بالانترنيت");
                    done = true;
                    send.setEnabled(true);
                    ImageViewCompat.setImageTintList(send, null);

                }
            });


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful PICK_IMAGE result that carries a URI is kept; a cancelled picker adds
        // nothing, and picking the same picture twice adds it twice.
        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {

                Uri uri = data.getData();

                uris.add(uri);
                imageAdapter.notifyDataSetChanged();
                imagesList.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case IMAGE_OK :
                // An empty grantResults array counts as denied.
                if (grantResults.length >0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    flag = true ;
                }
                else{
                    flag = false;
                }
                // Called whether permission was granted or not; if denied, openGallery() only
                // shows a toast.
                openGallery();
                break;
        }
    }

    /**
     * Reads the DATA column of the first row for the URI. A provider that gives no path there
     * still gives the picture: it is copied into the cache folder and the copy's path returned.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        String s = null;
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // column_index is -1 when the provider has no DATA column, and moveToFirst() is false
            // when there are no rows; either way s stays null and the copy below is made.
            if (column_index >= 0 && cursor.moveToFirst())
                s=cursor.getString(column_index);
            cursor.close();
        }
        if (s == null) {
            try {
                // createTempFile adds a unique part to the "image" prefix, so each call creates a
                // new cache file.
                File copy = File.createTempFile("image", "", getCacheDir());
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                // Copies in 8192-byte chunks until read() returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                in.close();
                out.close();
                s = copy.getPath();
            } catch (IOException e) {
                // If the copy throws an IOException, s stays null and the method returns null.
                e.printStackTrace();
            }
        }
        return s;
    }
}
