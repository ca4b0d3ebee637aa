/*
 * Lists the students the staff member has messaged, plus a drawer listing all contacts. Both lists
 * are read from DBHelper cursors into SharedData lists. Each list has a full copy and a filtered
 * "search" copy, and the adapters show the search copies. Text watchers rebuild a search copy by
 * substring match and then notify its adapter. Tapping a row opens ChatActivity with the user id
 * as a string, the name and the class. A messenger row also has its unread count zeroed in both
 * copies.
 */
package iq.alkafeel.smartschools.staff;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.SchoolsApp;
import iq.alkafeel.smartschools.model.Globals;

import java.util.ArrayList;
import java.util.List;

public class MessengersActivity extends AppCompatActivity {

    DBHelper db;
    ListView messengerlist,contactlist;
    MessengerListAdapter adapter;
    ContactListAdapter contactadapter;
    TextView search1;
    List<Integer> messengerListid;
    DrawerLayout drawer;
    MessengerClass messenger;

    /**
     * The database helper is fetched here, before onCreate, using the application's context, as
     * the activity has none yet.
     */
    public MessengersActivity(){
        db=DBHelper.getInstance(SchoolsApp.applicationContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A state above 1 selects the disabled theme, which must be set before setContentView so
        // the inflated views use it.
        new Globals();
        if (Globals.appState > 1) {
            setTheme(R.style.AppThemeDisabled);
        }
        setContentView(R.layout.te_activity_messengers);
        ((TextView) findViewById(R.id.toolbartitle)).setText("مراسلات الطلاب");
        SharedData.openFlag=1;
        contactlist= findViewById(R.id.drawer);
        drawer= findViewById(R.id.activity_home);
        messengerlist = findViewById(R.id.massengerlist);
        messengerListid = new ArrayList<>();
        //Fill the List
        fillMessengerList();
        if (SharedData.messengerList != null) {
            getMessengerList("");
            adapter = new MessengerListAdapter(SharedData.searchMessengerList, this);
            messengerlist.setAdapter(adapter);
        }
        // Cleared before refilling so that a repeated onCreate does not duplicate contacts.
        SharedData.contactList.clear();
        Cursor res=db.get_contact_list();

        // moveToFirst returns false on an empty cursor, so the do-while body, which would
        // otherwise run once, is skipped.
        if(res.moveToFirst())
        {
            do {
                messenger = new MessengerClass();
                messenger.name=res.getString(res.getColumnIndex("fullName"));
                messenger.class_name=res.getString(res.getColumnIndex("classname"));
                messenger.user_id=res.getInt(res.getColumnIndex("id"));
                messenger.image=res.getString(res.getColumnIndex("link"));
                SharedData.contactList.add(messenger);
            }while (res.moveToNext());
        }
        // The cursor is closed once every row has been copied into the list.
        res.close();
        if (SharedData.contactList != null) {
            getcontactlist("");
            contactadapter = new ContactListAdapter(SharedData.searchContactList, this);
            contactlist.setAdapter(contactadapter);
        }

        //textwatcher for search in contact
        TextView search= findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke rebuilds the search list in place. The adapter holds that same
                // list object, so notifying it is enough.
                getcontactlist(s.toString());
                contactadapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //textwatcher for search in Messenger
        search1=findViewById(R.id.search1);
        search1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same in-place rebuild for the messenger list.
                getMessengerList(s.toString());
                adapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        messengerlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                try {
                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                    // The id is turned into a String by concatenation before being passed in the
                    // extra.
                    intent.putExtra("user_id", "" + SharedData.searchMessengerList.get(i).user_id);
                    intent.putExtra("user_name", SharedData.searchMessengerList.get(i).name);
                    intent.putExtra("class_name", SharedData.searchMessengerList.get(i).class_name);
                    // Search entries are separate copies, so pos is used to find and clear the
                    // full-list entry too. For example, with messengerList [A, B, C] and only C
                    // matching, tapping index 0 clears messengerList entry 2. The badge then stays
                    // cleared after the next filter.
                    SharedData.searchMessengerList.get(i).unread_no = 0;
                    SharedData.messengerList.get(SharedData.searchMessengerList.get(i).pos).unread_no = 0;
                    adapter.notifyDataSetChanged();
                    startActivity(intent);

                } catch (Exception e) {
                }
            }
        });
        contactlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                intent.putExtra("user_id", "" + SharedData.searchContactList.get(i).user_id);
                intent.putExtra("user_name", SharedData.searchContactList.get(i).name);
                intent.putExtra("class_name", SharedData.searchContactList.get(i).class_name);
                startActivity(intent);
            }
        });

    }
    //fill messenger list from the database
    private void fillMessengerList()
    {
        // Cleared so the list holds only what the current query returns.
        SharedData.messengerList.clear();
        Cursor res = db.get_messengers_list();
        if (res.moveToFirst()) {
            do {
                int  userid = res.getInt(res.getColumnIndex("personid"));
                String username = res.getString(res.getColumnIndex("fullName"));
                String classname = res.getString(res.getColumnIndex("classname"));
                messenger = new MessengerClass();
                messenger.name = username;
                messenger.class_name = classname;
                messenger.user_id = userid;
                // Each row makes two more database calls, one for its unread count and one for its
                // image link.
                messenger.unread_no = db.get_unreadmessagescount(userid);
                messenger.image = db.get_image(userid);

                SharedData.messengerList.add(messenger);
            } while (res.moveToNext());
        }
        res.close();
    }
    //filter contact list by name
    private void getcontactlist(String query)
    {

        // Uses String.contains, which is case-sensitive. An empty query matches every contact, so
        // getcontactlist("") copies the whole list.
        SharedData.searchContactList.clear();
        for (int i = 0; i < SharedData.contactList.size(); i++) {
                if (SharedData.contactList.get(i).name.contains(query)) {
                    // Adds fresh copies, so changing a search entry never changes the full contact
                    // list.
                    messenger = new MessengerClass();
                    messenger.name = SharedData.contactList.get(i).name;
                    messenger.class_name = SharedData.contactList.get(i).class_name;
                    messenger.user_id = SharedData.contactList.get(i).user_id;
                    messenger.image = SharedData.contactList.get(i).image;
                    SharedData.searchContactList.add(messenger);

                }
            }
    }
    //filter messenger list by name
    private void getMessengerList(String query)
    {
        SharedData.searchMessengerList.clear();
        for (int i = 0; i < SharedData.messengerList.size(); i++) {
            // Entries with a null name are left out of the search results.
            if(SharedData.messengerList.get(i).name!=null) {
                if (SharedData.messengerList.get(i).name.contains(query)) {
                    messenger = new MessengerClass();
                    messenger.name = SharedData.messengerList.get(i).name;
                    messenger.class_name = SharedData.messengerList.get(i).class_name;
                    messenger.user_id = SharedData.messengerList.get(i).user_id;
                    messenger.unread_no = SharedData.messengerList.get(i).unread_no;
                    messenger.image = SharedData.messengerList.get(i).image;
                    // Records the entry's index in messengerList so the click handler can update
                    // the original.
                    messenger.pos = i;
                    SharedData.searchMessengerList.add(messenger);
                }
            }
        }
    }

    public void opensidelist(View view) {
        // Opens the drawer from the right edge.
        drawer.openDrawer(Gravity.RIGHT);
    }
}
