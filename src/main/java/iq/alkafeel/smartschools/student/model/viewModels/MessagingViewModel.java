package iq.alkafeel.smartschools.student.model.viewModels;

import android.arch.lifecycle.ViewModel;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Message;
import iq.alkafeel.smartschools.student.model.Message_Table;

import java.util.ArrayList;
import java.util.List;

/**
 * State of MessagingFragment: the contact and the messages shown, newest first (the list the
 * fragment's adapter shows).
 */
public class MessagingViewModel extends ViewModel {

    private Contact contact;

    private List<Message> messages = new ArrayList<>();

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public List<Message> getMessages() {
        return messages;
    }

    /**
     * Messages from the contact that arrived while the fragment was paused (stored by the push
     * handler, as no receiver was registered) are those newer than every message shown. They are
     * put at the head of the list, newest first, and marked seen. Returns how many were added.
     */
    public int getAfterPauseMessages() {
        // Starts at 0, so with an empty list every stored message from the contact counts as
        // arrived.
        int lastId = 0;
        for (Message message : messages)
            if (message.getId() > lastId) lastId = message.getId();
        // Requires setContact first, since a null contact throws here. Ordered by id descending,
        // so the block inserted at index 0 keeps the list newest first.
        List<Message> arrived = SQLite.select().from(Message.class)
                .where(Message_Table.id.greaterThan(lastId))
                .and(Message_Table.sourceId.eq(contact.getPersonId()))
                .and(Message_Table.tpyId.eq(contact.getTpy()))
                .and(Message_Table.spyId.eq(contact.getSpyId()))
                .orderBy(Message_Table.id, false).queryList();
        if (arrived.size() > 0) {
            messages.addAll(0, arrived);
            // Matches rows with the same conditions as the select. Only the database rows change;
            // the Message objects just added keep the seen value they were loaded with.
            SQLite.update(Message.class).set(Message_Table.seen.eq(true))
                    .where(Message_Table.id.greaterThan(lastId))
                    .and(Message_Table.sourceId.eq(contact.getPersonId()))
                    .and(Message_Table.tpyId.eq(contact.getTpy()))
                    .and(Message_Table.spyId.eq(contact.getSpyId())).execute();
        }
        return arrived.size();
    }
}
