package iq.alkafeel.smartschools;

import android.arch.lifecycle.ViewModel;
import android.util.SparseArray;

import iq.alkafeel.smartschools.model.MenuItem;
import iq.alkafeel.smartschools.model.Person;
import iq.alkafeel.smartschools.model.SharedSession;
import iq.alkafeel.smartschools.model.Spy;
import iq.alkafeel.smartschools.model.Tpy;
import iq.alkafeel.smartschools.utils.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of the current session shared by a main screen and its fragments: the person, their latest
 * year record (a Spy for a student, a Tpy otherwise) and the menus.
 */
public class BaseViewModel extends ViewModel {

    private Person person;
    private Spy spy;
    private Tpy tpy;
    /**
     * The menu of the person's type followed by the secondary menu (for 3), all places.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Filled by the main screens with the menu items they give icons to, keyed by menu id.
     */
    private SparseArray<MenuItem> sparseMenuItems = new SparseArray<>();
    private List<MenuItem> secMenuItems = new ArrayList<>();

    /**
     * (Re)loads everything for the person of the shared session. Without a session, or when its
     * person is no longer stored, the person stays null.
     */
    public void loadSessionData() {
        DataBase dataBase = getDataBase();
        SharedSession session = SharedSession.getInstance();

        // There is no session after SharedSession.clear, for example while the login form is open.
        person = session == null ? null : dataBase.getPerson(session.getPersonId());
        // Everything is reset before the early return, so nothing of a previous person is left
        // when the new one is missing.
        spy = null;
        tpy = null;
        menuItems = new ArrayList<>();
        sparseMenuItems = new SparseArray<>();
        secMenuItems = new ArrayList<>();
        if (person == null)
            return;

        // The image is set on the freshly loaded object, so every load picks up the latest one.
        person.setImageUrl(dataBase.getPersonLastImage(person));
        if (person.getType() == 1)
            spy = dataBase.getLastSpyByPersonId(person.getId());
        else
            tpy = dataBase.getLastTpyByPersonId(person.getId());

        secMenuItems = dataBase.getSecMenuItems();
        menuItems = dataBase.getMenuItems(person.getType());
        // The secondary items come after the type's own menu, so filtering by place in
        // BaseActivity sees both.
        menuItems.addAll(secMenuItems);
    }

    public Person getPerson() {
        return person;
    }

    public Spy getSpy() {
        return spy;
    }

    public Tpy getTpy() {
        return tpy;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public SparseArray<MenuItem> getSparseMenuItems() {
        return sparseMenuItems;
    }

    public List<MenuItem> getSecMenuItems() {
        return secMenuItems;
    }

    public DataBase getDataBase() {
        // The application context keeps the database from holding an activity, which this view
        // model can outlive.
        return DataBase.getInstance(SchoolsApp.applicationContext);
    }
}
