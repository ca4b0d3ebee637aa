/*
 * A ScrollView whose touch scrolling can be switched on and off at run time, and which starts with
 * it switched off. While it is off, the view neither intercepts nor handles touch events, so every
 * touch passes through to its children and drags never move the content.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollView extends android.widget.ScrollView {

    /**
     * Both touch overrides read this on every event, so a change takes effect from the next event
     * onward.
     */
    private boolean enableScrolling = false;

    public ScrollView(Context context) {
        super(context);
    }

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled leaves the gesture with the child views, so a drag is
        // never taken over for scrolling.
        if (isEnableScrolling()) return super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isEnableScrolling()) return super.onTouchEvent(ev);
        return false;
    }

    public boolean isEnableScrolling() {
        return enableScrolling;
    }

    public void setEnableScrolling(boolean enableScrolling) {
        this.enableScrolling = enableScrolling;
    }
}
