package iq.alkafeel.smartschools.student.fragments;

import android.support.annotation.NonNull;
import android.view.View;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.transaction.ITransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Contact_Table;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Message_Table;
import iq.alkafeel.smartschools.student.utils.StudentDB;
import iq.alkafeel.smartschools.student.utils.adapters.ContactsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ContactsFragment extends ListFragment {

    private ContactsListAdapter adapter;
    private List<MessagesContact> contacts;

    public ContactsFragment() {
        // Required empty public constructor
    }


    public static ContactsFragment newInstance() {
        return new ContactsFragment();
    }


    @Override
    protected void afterCreateView(View v) {
        adapter = new ContactsListAdapter(getContext(), new ArrayList<MessagesContact>());
        setAdapter(adapter);
        setItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position < 0) return;
                Contact contact = adapter.getItem(position).getContact();
                if (contact == null) return;
                getCallbacks().onContactClicked(contact);
                adapter.getItem(position).count = 0;
                adapter.getItem(position).text = null;
            }
        });
        super.afterCreateView(v);
    }


    @Override
    protected void load() {
        super.load();

    }

    protected void loadContacts() {
        FlowManager.getDatabase(StudentDB.class).beginTransactionAsync(new ITransaction() {
            @Override
            public void execute(DatabaseWrapper databaseWrapper) {
                if (getMainCallbacks() == null) return;
                contacts = SQLite.select(Contact_Table.tpy.withTable(), Contact_Table.personId, Contact_Table.name.withTable(), Contact_Table.imageName, Contact_Table.spyId.withTable(), Contact_Table.canMessage,
                        Message_Table.text,
                        Method.count(Message_Table.text).as("count")
                )
                        .from(Contact.class)
                        .leftOuterJoin(Message.class)
                        .on(
                                OperatorGroup.clause()
                                        .or(OperatorGroup.clause().or(Contact_Table.personId.eq(Message_Table.destId))
                                                .or(Contact_Table.personId.eq(Message_Table.sourceId)))
                                        .and(Message_Table.seen.eq(false))
                                        .and(Message_Table.destId.eq(baseViewModel.getPerson().getId())))
                        .where(Contact_Table.spyId.withTable().eq(baseViewModel.getSpy().getId()))
                        .groupBy(Contact_Table.personId)
                        .queryCustomList(MessagesContact.class);
            }
        }).success(new Transaction.Success() {
            @Override
            public void onSuccess(@NonNull Transaction transaction) {
                adapter.clear();
                adapter.addAll(contacts);
            }
        }).execute();
    }

    @Override
    public void reInit() {
        if (getContext() == null || getMainCallbacks() == null) return;
        if (baseViewModel.getSparseMenuItems().get(MenuItem.MESSAGING) != null)
            mainCallbacks.getAppBarManager().setTitleText(baseViewModel.getSparseMenuItems().get(MenuItem.MESSAGING).getName());
        getMainCallbacks().getAppBarManager().hideSubTitle();
        loadContacts();
    }


    public static class MessagesContact {

        int tpy;
        int personId;
        String name;
        String imageName;
        int spyId;
        boolean canMessage;
        int count;
        String text;

        public MessagesContact() {
        }

        public MessagesContact(int tpy, int personId, String name, String imageName, int spyId, boolean canMessage, int count) {
            this.tpy = tpy;
            this.personId = personId;
            this.name = name;
            this.imageName = imageName;
            this.spyId = spyId;
            this.canMessage = canMessage;
            this.count = count;
        }

        public int getCount() {
            return count;
        }

        public int getTpy() {
            return tpy;
        }

        public int getPersonId() {
            return personId;
        }

        public String getName() {
            return name;
        }

        public String getImageName() {
            return imageName;
        }

        public int getSpyId() {
            return spyId;
        }

        public boolean isCanMessage() {
            return canMessage;
        }

        public String getText() {
            return text;
        }

        public Contact getContact() {
            return new Contact(tpy, personId, name, imageName, spyId, canMessage);
        }
    }
}
