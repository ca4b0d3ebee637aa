/*
 * A Lottie animation view that is always measured as a square sized from its width. Any exception
 * thrown while handling a touch or a click becomes a false result instead of propagating.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieAnimationView;

public class SquareLottieAnimationView extends LottieAnimationView {

    public SquareLottieAnimationView(Context context) {
        super(context);
    }

    public SquareLottieAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLottieAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Unlike SquareImageView, the size comes from the width spec. For example, AT_MOST 480px
        // gives 480×480 whatever height was offered, and UNSPECIFIED falls back to the suggested
        // minimum width.
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean res = false;
        try {
            // If super throws, res stays false and the event counts as not consumed.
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
