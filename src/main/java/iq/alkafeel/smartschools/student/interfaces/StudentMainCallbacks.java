/*
 * Callback contract for student screens to report contact, course and menu-item clicks and to
 * request loadInfo.
 */
package iq.alkafeel.smartschools.student.interfaces;

import iq.alkafeel.smartschools.student.model.Contact;
import iq.alkafeel.smartschools.student.model.Course;

public interface StudentMainCallbacks {
    void onContactClicked(Contact contact);

    void onCourseClicked(Course course);

    void onMenuItemClicked(int itemId);

    void loadInfo();

}
