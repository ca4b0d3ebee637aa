/*
 * Contract for a sub-entry: a title, a text, and a click handler given the Activity, position and
 * transition view.
 */
package iq.alkafeel.smartschools.student.interfaces;

import android.app.Activity;
import android.view.View;

public interface MainViewSubItem {
    String getMainViewSubItemTitle();

    String getMainViewSubItemText();

    void onClick(Activity activity, int position, View transitionView);
}
