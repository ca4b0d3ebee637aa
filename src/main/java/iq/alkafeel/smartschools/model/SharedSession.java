/*
 * Keeps the current person's id, type and code as one lazily loaded instance. getInstance builds
 * it on first use from the id and type stored in preferences, taking the code from that person's
 * database row. It stays null when no id is stored or the row is missing. setInstance and set
 * change only memory, saveShared writes the id and type back, and clear drops both the instance
 * and the stored keys.
 */
package iq.alkafeel.smartschools.model;

import android.content.Context;
import android.content.SharedPreferences;

import iq.alkafeel.smartschools.SchoolsApp;
import iq.alkafeel.smartschools.utils.DataBase;
import iq.alkafeel.smartschools.utils.Tools;

public class SharedSession {

    private static SharedSession instance;
    public int personId;
    public int type;
    public String code;
    /**
     * This is held per instance, so it starts false again whenever setInstance replaces the
     * instance or it is reloaded after clear.
     */
    private boolean isRefreshed = false;

    public SharedSession(int personId, int type, String code) {
        this.personId = personId;
        this.type = type;
        this.code = code;
    }

    public static SharedSession getInstance() {
        if (instance == null)
            synchronized (SharedSession.class) {
                // Checked again under the lock so that threads racing on first use load only once.
                if (instance == null)
                    loadShared();
            }

        // This can return null, so callers must handle a missing session.
        return instance;
    }

    public static SharedSession setInstance(int personId, int type, String code) {
        // Replaces the instance in memory only; nothing is written until saveShared is called.
        instance = new SharedSession(personId, type, code);
        return instance;
    }

    /**
     * Forgets the session in memory and in the preferences, so the next getInstance finds none
     * until one is set again.
     */
    public static synchronized void clear() {
        instance = null;
        SchoolsApp.applicationContext.getSharedPreferences(Tools.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .remove(Globals.LAST_PERSON_ID)
                .remove(Globals.LAST_PERSON_TYPE)
                .apply();
    }

    public int getPersonId() {
        return personId;
    }

    public int getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public boolean isRefreshed() {
        return isRefreshed;
    }

    public void setRefreshed(boolean refreshed) {
        isRefreshed = refreshed;
    }

    private static void loadShared() {
        Context context = SchoolsApp.applicationContext;
        SharedPreferences prefs = context.getSharedPreferences(Tools.class.getSimpleName(), Context.MODE_PRIVATE);
        int personId = prefs.getInt(Globals.LAST_PERSON_ID, 0);
        // Type defaults to 0 when absent, and the database person's own type is not consulted.
        int type = prefs.getInt(Globals.LAST_PERSON_TYPE, 0);
        Person person = null;
        if (personId > 0) {
            person = DataBase.getInstance(context).getPerson(personId);
        }
        // If the stored id has no Person row, instance stays null and every later getInstance call
        // tries the load again.
        if (person != null) {
            instance = new SharedSession(personId, type, person.getCode());
        }
    }


    public void set(int personId, int type, String code) {
        this.personId = personId;
        this.type = type;
        this.code = code;
    }

    public synchronized void saveShared() {
        Context context = SchoolsApp.applicationContext;
        // The code is not stored; loadShared recovers it from the database person.
        context.getSharedPreferences(Tools.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putInt(Globals.LAST_PERSON_ID, personId)
                .putInt(Globals.LAST_PERSON_TYPE, type)
                .apply();
    }

}
