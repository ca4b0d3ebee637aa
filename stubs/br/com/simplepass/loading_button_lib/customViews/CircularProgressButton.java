package br.com.simplepass.loading_button_lib.customViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * Stands in for loading-button's CircularProgressButton (br.com.simplepass, not served in any
 * version); written from its caller (SplashActivity's login button).
 * <p>
 * {@link #startAnimation()} hides the text, shrinks the button to a square as wide as it is high
 * and spins a progress arc in it; {@link #doneLoadingAnimation(int, Bitmap)} replaces the arc with
 * a growing circle of the given color showing the given image; {@link #revertAnimation()} brings
 * back the text and the width; {@link #dispose()} stops the animations.
 */
public class CircularProgressButton extends AppCompatButton {

    private static final int IDLE = 0;
    private static final int PROGRESS = 1;
    private static final int DONE = 2;

    private int state = IDLE;
    private CharSequence idleText;
    private int idleWidth;
    private int idleWidthParam;

    private ValueAnimator morphAnimator;
    private ValueAnimator spinAnimator;
    private ValueAnimator doneAnimator;
    private float spinAngle;
    private float doneFraction;
    private int doneColor;
    private Bitmap doneBitmap;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        // The library reads its own attributes for the spinning bar and corners here. This stub
        // passes them only to AppCompatButton.
        super(context, attrs);
    }

    /**
     * Turns the button into a spinning progress circle.
     */
    public void startAnimation() {
        if (state != IDLE) return;
        state = PROGRESS;
        idleText = getText();
        idleWidth = getWidth();
        idleWidthParam = getLayoutParams().width;
        setText(null);
        morph(getWidth(), getHeight(), false);

        spinAnimator = ValueAnimator.ofFloat(0f, 360f);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                spinAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinAnimator.start();
    }

    /**
     * Ends the progress with a circle of the given color holding the given image.
     */
    public void doneLoadingAnimation(int fillColor, Bitmap bitmap) {
        cancel(spinAnimator);
        cancel(doneAnimator);
        state = DONE;
        doneColor = fillColor;
        doneBitmap = bitmap;
        doneAnimator = ValueAnimator.ofFloat(0f, 1f);
        doneAnimator.setDuration(300);
        doneAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                doneFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        doneAnimator.start();
    }

    /**
     * Brings the button back to its text and width.
     */
    public void revertAnimation() {
        if (state == IDLE) return;
        cancel(spinAnimator);
        cancel(doneAnimator);
        state = IDLE;
        doneBitmap = null;
        setText(idleText);
        morph(getWidth(), idleWidth, true);
        invalidate();
    }

    /**
     * Stops every running animation.
     */
    public void dispose() {
        cancel(morphAnimator);
        cancel(spinAnimator);
        cancel(doneAnimator);
    }

    /**
     * Animates the width; at the end of a revert the width the layout asked for is put back.
     */
    private void morph(int from, int to, final boolean revert) {
        cancel(morphAnimator);
        morphAnimator = ValueAnimator.ofInt(from, to);
        morphAnimator.setDuration(250);
        morphAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = (revert && animation.getAnimatedFraction() >= 1f)
                        ? idleWidthParam : (int) animation.getAnimatedValue();
                setLayoutParams(params);
            }
        });
        morphAnimator.start();
    }

    private static void cancel(ValueAnimator animator) {
        if (animator != null) animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == IDLE) return;
        float cx = getScrollX() + getWidth() / 2f;
        float cy = getScrollY() + getHeight() / 2f;
        float size = Math.min(getWidth(), getHeight());
        if (state == PROGRESS) {
            float stroke = size / 14f;
            float radius = size / 2f - stroke * 2f;
            rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(getCurrentTextColor());
            canvas.drawArc(rect, spinAngle, 270f, false, paint);
        } else {
            float radius = size / 2f * doneFraction;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(doneColor);
            canvas.drawCircle(cx, cy, radius, paint);
            if (doneBitmap != null) {
                float half = radius * 0.6f;
                rect.set(cx - half, cy - half, cx + half, cy + half);
                canvas.drawBitmap(doneBitmap, null, rect, paint);
            }
        }
    }
}
