/*
 * Maps rows of a query result onto `ContactsFragment.MessagesContact` objects for DBFlow. The
 * static `Property` constants name the result columns for building query conditions and orderings.
 * The adapter creates empty contacts and fills each one from a cursor by column name. A missing or
 * null column therefore falls back to a default instead of failing.
 */
package iq.alkafeel.smartschools.student.fragments;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.QueryModelAdapter;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class MessagesContact_QueryTable extends QueryModelAdapter<ContactsFragment.MessagesContact> {
    /**
     * Each property refers to a result column by the same name as the field it fills in
     * `loadFromCursor`. Renaming a column requires changing both places.
     */
    public static final Property<Integer> tpy = new Property<Integer>(ContactsFragment.MessagesContact.class, "tpy");
    public static final Property<Integer> personId = new Property<Integer>(ContactsFragment.MessagesContact.class, "personId");
    public static final Property<String> name = new Property<String>(ContactsFragment.MessagesContact.class, "name");
    public static final Property<String> imageName = new Property<String>(ContactsFragment.MessagesContact.class, "imageName");
    public static final Property<Integer> spyId = new Property<Integer>(ContactsFragment.MessagesContact.class, "spyId");
    public static final Property<Boolean> canMessage = new Property<Boolean>(ContactsFragment.MessagesContact.class, "canMessage");
    public static final Property<Integer> count = new Property<Integer>(ContactsFragment.MessagesContact.class, "count");
    public static final Property<String> text = new Property<String>(ContactsFragment.MessagesContact.class, "text");

    public MessagesContact_QueryTable(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<ContactsFragment.MessagesContact> getModelClass() {
        return ContactsFragment.MessagesContact.class;
    }

    @Override
    public final ContactsFragment.MessagesContact newInstance() {
        return new ContactsFragment.MessagesContact();
    }

    /**
     * Columns are looked up by name, so their order in the query does not matter. The `OrDefault`
     * getters give 0 for absent or null int columns and null for absent or null strings.
     */
    @Override
    public final void loadFromCursor(FlowCursor flowCursor, ContactsFragment.MessagesContact messagesContact) {
        messagesContact.tpy = flowCursor.getIntOrDefault("tpy");
        messagesContact.personId = flowCursor.getIntOrDefault("personId");
        messagesContact.name = flowCursor.getStringOrDefault("name");
        messagesContact.imageName = flowCursor.getStringOrDefault("imageName");
        messagesContact.spyId = flowCursor.getIntOrDefault("spyId");
        // `canMessage` is read through an explicit index check. When the column is missing (index
        // -1) or null, the contact is treated as not messageable rather than reading an invalid
        // index.
        int index_canMessage = flowCursor.getColumnIndex("canMessage");
        if (index_canMessage != -1 && !flowCursor.isNull(index_canMessage)) {
            messagesContact.canMessage = flowCursor.getBoolean(index_canMessage);
        } else {
            messagesContact.canMessage = false;
        }
        messagesContact.count = flowCursor.getIntOrDefault("count");
        messagesContact.text = flowCursor.getStringOrDefault("text");
    }
}
