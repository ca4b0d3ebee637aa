/*
 * A LinearLayoutManager whose vertical scrolling can be switched off at runtime through
 * setCanScroll. Every other layout behaviour comes from the support library class.
 */
package iq.alkafeel.smartschools.customs.utils;

import android.content.Context;
import android.util.AttributeSet;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    /**
     * Starts true, so a fresh manager scrolls exactly like the base class until
     * setCanScroll(false) is called.
     */
    private boolean canScroll = true;

    public LinearLayoutManager(Context context) {
        super(context);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public LinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        // Both the flag and the base class check must allow it, so a horizontal manager still
        // reports no vertical scrolling even while the flag is true.
        return canScroll && super.canScrollVertically();
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

}
