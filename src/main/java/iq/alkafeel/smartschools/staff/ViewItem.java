/*
 * Holds one list row's title, description, message-count text and image views.
 */
package iq.alkafeel.smartschools.staff;

import android.widget.ImageView;
import android.widget.TextView;

class ViewItem {
    TextView txtTitle;
    TextView msgNumber;
    TextView txtDescription;
    ImageView image;
}
