/*
 * An image view that is always measured as a square sized from its height. Any exception thrown
 * while handling a touch or a click becomes a false result instead of propagating.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Under EXACTLY or AT_MOST, getDefaultSize takes the spec's size; under UNSPECIFIED it
        // takes the suggested minimum. For example, a height spec of EXACTLY 300px gives 300×300
        // whatever width was offered.
        int size = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        try {
            // If super throws, res stays false and the event is reported as not consumed.
            res=super.onTouchEvent(event);
        } catch (Exception e) {

        }
        return res;
    }

    @Override
    public boolean performClick() {
        boolean res = false;
        try {
            res = super.performClick();
        } catch (Exception e) {
        }
        return res;
    }
}
