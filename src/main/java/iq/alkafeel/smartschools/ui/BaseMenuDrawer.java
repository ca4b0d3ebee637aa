/*
 * ScrimInsetsFrameLayout subclass that adds no behaviour: each of its three constructors only
 * forwards to the matching superclass constructor.
 */
package iq.alkafeel.smartschools.ui;

import android.content.Context;
import android.support.design.internal.ScrimInsetsFrameLayout;
import android.util.AttributeSet;

public class BaseMenuDrawer extends ScrimInsetsFrameLayout {
    public BaseMenuDrawer(Context context) {
        super(context);
    }

    public BaseMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseMenuDrawer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
