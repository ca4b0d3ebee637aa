/*
 * Drives the custom toolbar. The constructor looks up the menu morph button, title icon, title and
 * subtitle views once, and later calls change their text, images and visibility. The show and hide
 * calls wrap each visibility change in a short AutoTransition on the toolbar so that the change
 * animates. The menu button's state is kept in menuIconState next to the button itself. Each click
 * hands that value to the registered OnMenuIconClick, so callers switch between toggle and back
 * through the anim or set methods.
 */
package iq.alkafeel.smartschools.student.utils.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntegerRes;
import android.support.transition.AutoTransition;
import android.support.transition.TransitionManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.wnafee.vector.MorphButton;

import iq.alkafeel.smartschools.R;
import iq.alkafeel.smartschools.customs.views.AvatarImageView;
import iq.alkafeel.smartschools.customs.views.TextView;
import iq.alkafeel.smartschools.customs.views.TextViewBold;

/**
 * Manage app bar
 */
public class AppBarManager {
    private Activity context;
    private Toolbar toolbar;
    private AvatarImageView titleIcon;
    private TextViewBold titleTextView;
    private TextView subTitleTextView;
    private MorphButton morphButton;
    private ImageView toggleIcon;
    private OnMenuIconClick onMenuIconClick;
    private String titleIconUrl;
    private int menuIconState = 1; // 1 = toggle , 2 = back
    /**
     * Heights in pixels taken from the first layout pass of the icon and the subtitle; they stay 0
     * until that pass has run.
     */
    private int iconHeight = 0;
    private int subTitleHeight = 0;

    public AppBarManager(Activity context, Toolbar toolbar) {
        this.context = context;
        this.toolbar = toolbar;

        // find morph icon
        morphButton = toolbar.findViewById(R.id.st_toolbar_menu_toggle);

        // find image icon
        titleIcon = toolbar.findViewById(R.id.st_toolbar_icon);
        titleIcon.setAdjustWidthToHeight(true);

        // find titles
        titleTextView = toolbar.findViewById(R.id.st_toolbar_title);
        subTitleTextView = toolbar.findViewById(R.id.st_toolbar_subtitle);


        // The listener removes itself after its first call, so iconHeight keeps the first measured
        // height and later size changes are not tracked.
        titleIcon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                iconHeight = bottom - top;
                titleIcon.removeOnLayoutChangeListener(this);
            }
        });

        subTitleTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                subTitleHeight = bottom - top;
                subTitleTextView.removeOnLayoutChangeListener(this);
            }
        });

        titleIcon.enableOpen(context, titleIconUrl);
    }

    /**
     * set text on toolbar title
     *
     * @param text new title
     */
    public void setTitleText(String text) {
        titleTextView.setText(text);
    }

    /**
     * set text on toolbar subtitle
     *
     * @param text new subtitle
     */
    public void setSubTitleText(String text) {
        subTitleTextView.setText(text);
    }

    public void setIcon(Bitmap bitmap) {
        titleIcon.setImageBitmap(bitmap);
    }

    public void setIcon(Drawable drawable) {
        titleIcon.setImageDrawable(drawable);
    }

    public void setIcon(int resId) {
        titleIcon.setImageResource(resId);
    }

    /**
     * get title icon url
     *
     * @return default  null
     */
    public String getTitleIconUrl() {
        return titleIconUrl;
    }

    /**
     * set title icon url
     *
     * @param titleIconUrl optional, default null
     */
    public void setTitleIconUrl(String titleIconUrl) {
        this.titleIconUrl = titleIconUrl;
    }

    /**
     * make image icon and subtitle visible
     */
    public void showIconSubTitle() {
        AutoTransition transition = new AutoTransition();
        transition.setDuration(100L);
        // The transition must begin before the visibility changes so the toolbar animates the
        // change on its next layout. Unlike the single show methods, this runs even when both
        // views are already visible.
        TransitionManager.beginDelayedTransition(toolbar, transition);
        titleIcon.setVisibility(View.VISIBLE);
        subTitleTextView.setVisibility(View.VISIBLE);
    }


    /**
     * make image icon visible
     */
    public void showIcon() {
        // Acts only when the icon is GONE, so an INVISIBLE icon stays hidden and repeated calls
        // start no new transition.
        if (titleIcon.getVisibility() == View.GONE) {
            AutoTransition transition = new AutoTransition();
            transition.setDuration(10L);
            TransitionManager.beginDelayedTransition(toolbar, transition);
            titleIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * make image icon hidden
     */
    public void hideIcon() {
        // Guarded on VISIBLE, so a GONE or INVISIBLE icon is left unchanged and no transition
        // starts.
        if (titleIcon.getVisibility() == View.VISIBLE) {
            AutoTransition transition = new AutoTransition();
            transition.setDuration(100L);
            TransitionManager.beginDelayedTransition(toolbar, transition);
            titleIcon.setVisibility(View.GONE);
        }
    }

    /**
     * make subtitle visible
     */
    public void showSubTitle() {
        if (subTitleTextView.getVisibility() == View.GONE) {
            // Uses AutoTransition's own default duration, not the fixed durations set in the icon
            // methods, and acts only when the subtitle is GONE.
            TransitionManager.beginDelayedTransition(toolbar, new AutoTransition());
            subTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * make subtitle hidden
     */
    public void hideSubTitle() {
        if (subTitleTextView.getVisibility() == View.VISIBLE) {
            TransitionManager.beginDelayedTransition(toolbar, new AutoTransition());
            subTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * make menu icon a back button with animation
     */
    public void animMenuToBack() {
        // The state field is set before the morph starts, so a click during the animation already
        // reports 2. The true flag animates the change; setMenuToBack makes the same change
        // without animation.
        menuIconState = 2;
        morphButton.setState(MorphButton.MorphState.END, true);
    }

    /**
     * make menu icon a toggle button with animation
     */
    public void animMenuToToggle() {
        menuIconState = 1;
        morphButton.setState(MorphButton.MorphState.START, true);
    }

    /**
     * set menu icon a back button
     */
    public void setMenuToBack() {
        menuIconState = 2;
        morphButton.setState(MorphButton.MorphState.END);
    }

    /**
     * set menu icon a toggle button
     */
    public void setMenuToToggle() {
        menuIconState = 1;
        morphButton.setState(MorphButton.MorphState.START);
    }

    /**
     * @return onclick menu icon
     */
    public OnMenuIconClick getOnMenuIconClick() {
        return onMenuIconClick;
    }

    /**
     * set menu icon action
     *
     * @param onMenuIconClick on click on icon (can be menu or back)
     */
    public void setOnMenuIconClick(final OnMenuIconClick onMenuIconClick) {
        this.onMenuIconClick = onMenuIconClick;
        // This replaces any click listener on the button. menuIconState is read when the click
        // happens, not when the listener is set. The listener is called without a null check, so
        // pass a non-null one.
        morphButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuIconClick.onMenuClick(menuIconState);
            }
        });
    }

    public AvatarImageView getTitleIcon() {
        return titleIcon;
    }

    public int getMenuIconState() {
        return menuIconState;
    }


    private int dp(int dp) {
        // Converts dp to pixels and truncates: with density 2.75, dp(5) gives 13.75, which is cast
        // to 13.
        return (int) (context.getResources().getDisplayMetrics().density * dp);
    }

    private int integer(@IntegerRes int i) {
        return context.getResources().getInteger(i);
    }

    /**
     * Receives 1 when the button shows the toggle and 2 when it shows back.
     */
    public interface OnMenuIconClick {
        void onMenuClick(int menuIconState);
    }


}
