/*
 * A menu entry with an id, name, state, message, place, target app, order and drawable icon.
 * Identity rests on the id alone, and the public constants give the ids of the known entries.
 */
package iq.alkafeel.smartschools.model;

import android.support.annotation.DrawableRes;

public class MenuItem {

    /**
     * Ids run from 1 to 17, and equals and hashCode look only at this value.
     */
    public static final int INFO = 1;
    public static final int MARKS = 2;
    public static final int ABSENCES = 3;
    public static final int VACATIONS = 4;
    public static final int MESSAGING = 5;
    public static final int NOTIFICATIONS_SCIENTIFIC = 6;
    public static final int NOTIFICATIONS_ADMINISTRATIVE = 7;
    public static final int NEWS = 8;
    public static final int TIMETABLE = 9;
    public static final int MONTHLY_TIMETABLE = 10;
    public static final int CALENDAR = 11;
    public static final int LIBRARY = 12;
    public static final int WISDOM = 13;
    public static final int SETTINGS = 14;
    public static final int LOGOUT = 15;
    public static final int ABOUT = 16;
    public static final int OLD_YEARS = 17;

    private int id;
    private String name;
    private int state;
    private int forApp;
    private int order;
    private int place;
    private String message;
    private int icon;

    /**
     * This constructor leaves icon at 0 until setIcon is called.
     */
    public MenuItem(int id, String name, int state, String message, int place, int forApp, int order) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.message = message;
        this.place = place;
        this.forApp = forApp;
        this.order = order;
    }

    public MenuItem(int id, String name, int state, String message, int place, int forApp, int order, int icon) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.message = message;
        this.place = place;
        this.forApp = forApp;
        this.order = order;
        this.icon = icon;
    }

    /**
     * Builds an entry holding only an id, with name null and every other field 0. Because equals
     * compares only ids, it matches any full entry with that id; for example, list.indexOf(new
     * MenuItem(MenuItem.MARKS)) finds the marks entry.
     */
    public MenuItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public int getOrder() {
        return order;
    }

    public int getPlace() {
        return place;
    }

    public int getForApp() {
        return forApp;
    }

    public void setForApp(int forApp) {
        this.forApp = forApp;
    }


    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public void setIcon(@DrawableRes int icon) {
        this.icon = icon;
    }


    @Override
    public boolean equals(Object o) {
        // Two items with id 5 but different names are equal, so a HashSet keeps only one of them.
        return o instanceof MenuItem?((MenuItem)o).id==this.id:false;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // An entry built from an id alone returns null here.
        return name;
    }
}
