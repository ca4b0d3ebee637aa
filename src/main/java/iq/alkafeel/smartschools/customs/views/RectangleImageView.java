/*
 * An AppCompat image view always measured 1.33 times as tall as it is wide, with touch and click
 * handling that swallow exceptions.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RectangleImageView extends AppCompatImageView {
    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // For example, a width of 150 px gives a height of 199 px (199.5 truncated); the height
        // from the spec is ignored.
        setMeasuredDimension(width, (int) (width*1.33));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An exception in the base handling becomes a false return, so the touch counts as
        // unhandled and the event moves on.
        try {
            return super.onTouchEvent(event);
        }catch (Exception e){
            return false;
        }
    }

    @Override
    public boolean performClick() {
        // The same guard for clicks: an exception thrown by a listener makes performClick return
        // false instead of propagating.
        try {
            return super.performClick();
        }catch (Exception e){
            return false;
        }
    }
}
