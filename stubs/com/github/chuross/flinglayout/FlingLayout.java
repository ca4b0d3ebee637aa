package com.github.chuross.flinglayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

/**
 * Stands in for FlingLayout (com.github.chuross.flinglayout, not served in any version); written
 * from its callers (ImageViewActivity, SlidingImagesActivity).
 * <p>
 * A frame whose content can be dragged up or down. Let go further than a quarter of the frame's
 * height, or flung that way, the content slides out and the dismiss listener runs; otherwise it
 * slides back. While it moves the position listener gets the previous and the new vertical offset
 * of the content in pixels and the fraction of the frame's height it has moved (0 at rest, 1 fully
 * out). Children that keep the touch for themselves (requestDisallowInterceptTouchEvent, as a
 * zoomed picture does) are not dragged.
 */
public class FlingLayout extends FrameLayout {

    private Function0<Unit> dismissListener;
    private Function3<Integer, Integer, Float, Unit> positionChangeListener;

    private final int touchSlop;
    private final float dismissVelocity;
    private float downX;
    private float downY;
    private boolean dragging;
    private boolean dismissed;
    private int offset;
    private VelocityTracker velocityTracker;
    private ValueAnimator settleAnimator;

    public FlingLayout(Context context) {
        this(context, null);
    }

    public FlingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 1000 dp per second
        dismissVelocity = 1000 * context.getResources().getDisplayMetrics().density;
    }

    public void setDismissListener(Function0<Unit> dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPositionChangeListener(Function3<Integer, Integer, Float, Unit> positionChangeListener) {
        this.positionChangeListener = positionChangeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) startDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(ev)) startDrag(ev);
                if (dragging) moveTo((int) (ev.getY() - downY));
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) release();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) settle(0, false);
                dragging = false;
                break;
        }
        return true;
    }

    private void track(MotionEvent ev) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) velocityTracker.clear();
        velocityTracker.addMovement(ev);
    }

    private void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return !dismissed && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx);
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        if (settleAnimator != null) settleAnimator.cancel();
        // The content follows the finger from where it is now.
        downY = ev.getY() - offset;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void release() {
        velocityTracker.computeCurrentVelocity(1000);
        float velocity = velocityTracker.getYVelocity();
        boolean dismiss = Math.abs(offset) > getHeight() / 4
                || (Math.abs(velocity) > dismissVelocity && Math.signum(velocity) == Math.signum(offset));
        if (dismiss) settle(offset >= 0 ? getHeight() : -getHeight(), true);
        else settle(0, false);
    }

    private void settle(int target, final boolean dismiss) {
        if (settleAnimator != null) settleAnimator.cancel();
        settleAnimator = ValueAnimator.ofInt(offset, target);
        settleAnimator.setDuration(200);
        settleAnimator.setInterpolator(new DecelerateInterpolator());
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((int) animation.getAnimatedValue());
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!dismiss || cancelled) return;
                dismissed = true;
                if (dismissListener != null) dismissListener.invoke();
            }
        });
        settleAnimator.start();
    }

    private void moveTo(int newOffset) {
        int from = offset;
        offset = newOffset;
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setTranslationY(offset);
        if (positionChangeListener != null) {
            float fraction = getHeight() == 0 ? 0f : Math.min(1f, Math.abs(offset) / (float) getHeight());
            positionChangeListener.invoke(from, offset, fraction);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (settleAnimator != null) settleAnimator.cancel();
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }
}
