/*
 * Contract for an entry in a main view: a type code, texts, a count, a big image, colour and icon
 * resources, and sub-items. Clicks receive the Activity, the position and a view for a transition.
 */
package iq.alkafeel.smartschools.student.interfaces;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.view.View;

import java.util.List;

public interface MainViewItem {
    int getMainViewType();

    String getMainViewTitle();

    String getMainViewText();

    String getMainViewCardTitle();

    int getCount();

    void onMainViewItemClick(Activity activity, int position, View transitionView);

    Drawable getBigImage();

    List<? extends MainViewSubItem> getSubItems();

    @ColorRes
    int getBackgroundColor();

    @DrawableRes
    int getIcon();
}
