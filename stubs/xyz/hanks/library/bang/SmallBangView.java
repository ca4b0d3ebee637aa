package xyz.hanks.library.bang;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

/**
 * Stands in for SmallBang's SmallBangView (xyz.hanks.library.bang, not served in any version);
 * written from its caller (MessagesListAdapter's "sent" mark). A frame around an icon;
 * {@link #likeAnimation()} plays a small burst: a ring opens, coloured dots fly out, and the icon
 * pops back in from nothing.
 */
public class SmallBangView extends FrameLayout {

    private static final int DOTS = 7;
    private static final int[] COLORS = {0xFFFFC107, 0xFFFF5722, 0xFF4CAF50, 0xFF2196F3, 0xFFE91E63};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OvershootInterpolator overshoot = new OvershootInterpolator(3f);
    private float progress = 1f;
    private ValueAnimator animator;

    public SmallBangView(Context context) {
        this(context, null);
    }

    public SmallBangView(Context context, AttributeSet attrs) {
        // This stub never reads the library's own colour attributes from XML, unlike
        // SmallBangView; the burst always uses the fixed COLORS above.
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void likeAnimation() {
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setProgress(float progress) {
        this.progress = progress;
        float scale = progress < 0.3f ? 0f : overshoot.getInterpolation((progress - 0.3f) / 0.7f);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setScaleX(scale);
            getChildAt(i).setScaleY(scale);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress >= 1f) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        if (progress < 0.3f) {
            float t = progress / 0.3f;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(maxRadius * 0.5f * (1f - t));
            paint.setColor(COLORS[0]);
            canvas.drawCircle(cx, cy, maxRadius * 0.8f * t, paint);
        }
        if (progress >= 0.2f) {
            float t = (progress - 0.2f) / 0.8f;
            float distance = maxRadius * (0.5f + 0.4f * t);
            float dotRadius = maxRadius * 0.12f * (1f - t);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < DOTS; i++) {
                double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawCircle(cx + (float) Math.cos(angle) * distance,
                        cy + (float) Math.sin(angle) * distance, dotRadius, paint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.end();
        super.onDetachedFromWindow();
    }
}
