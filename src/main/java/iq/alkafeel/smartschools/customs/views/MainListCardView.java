/*
 * A CardView that erases a circle near its top right edge after drawing itself, leaving a
 * transparent notch. The constructors set up a CLEAR paint and a 32 dp circle size once. draw then
 * combines them with the layout margins on every frame.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

public class MainListCardView extends CardView {

    Paint paint;
    float thumbSize;
    float dp;

    public MainListCardView(@NonNull Context context) {
        super(context);
        initPaint();
    }

    public MainListCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MainListCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint(){
        paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setMaskFilter(null);
        paint.setColor(Color.TRANSPARENT);
        paint.setAlpha(255);
        // CLEAR turns pixels transparent only when drawing into an offscreen layer, so the view is
        // given a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE,null);
        dp = getContext().getResources().getDisplayMetrics().density;
        thumbSize = 32*dp;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
        // The layout params must be CoordinatorLayout ones, or the cast throws. The centre sits 16
        // dp plus 7 dp left of getRight() less the right margin and 8 dp above getTop(), with a 16
        // dp radius. At density 2 that is 46 px left and 16 px up.
        canvas.drawCircle(getRight() - params.rightMargin - thumbSize/2 - (7*dp),getTop() - (8*dp),thumbSize/2,paint);
    }
}
