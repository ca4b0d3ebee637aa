package com.wnafee.vector;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * Stands in for MorphButton (com.wnafee.vector, not served in any version); written from its
 * caller (AppBarManager's menu toggle).
 * <p>
 * A toolbar button showing the menu icon in state START and the back arrow (pointing to the
 * layout's start side) in state END, drawn by the support library's DrawerArrowDrawable in the
 * theme's drawer-arrow colour; {@link #setState(MorphState, boolean)} can morph between them.
 */
public class MorphButton extends AppCompatImageButton {

    public enum MorphState {
        START,
        END
    }

    private final DrawerArrowDrawable drawable;
    private ValueAnimator animator;

    public MorphButton(Context context) {
        this(context, null);
    }

    public MorphButton(Context context, AttributeSet attrs) {
        super(context, attrs, android.support.v7.appcompat.R.attr.toolbarNavigationButtonStyle);
        drawable = new DrawerArrowDrawable(getContext());
        drawable.setDirection(DrawerArrowDrawable.ARROW_DIRECTION_START);
        setImageDrawable(drawable);
    }

    public void setState(MorphState state) {
        setState(state, false);
    }

    public void setState(MorphState state, boolean animate) {
        float target = state == MorphState.END ? 1f : 0f;
        if (animator != null) animator.cancel();
        if (!animate) {
            setProgress(target);
            return;
        }
        animator = ValueAnimator.ofFloat(drawable.getProgress(), target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setProgress(float progress) {
        // Mirrored at the ends, so the icon turns the same way morphing there and back.
        if (progress == 1f) drawable.setVerticalMirror(true);
        else if (progress == 0f) drawable.setVerticalMirror(false);
        drawable.setProgress(progress);
    }
}
