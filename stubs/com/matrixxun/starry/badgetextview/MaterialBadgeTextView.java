package com.matrixxun.starry.badgetextview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stands in for MaterialBadgeTextView (com.matrixxun.starry.badgetextview, not served in any
 * version); written from its caller (MainViewListAdapter's count on a main-screen card). A text
 * view showing a count, centred in a round badge: red with white text unless the layout gives it
 * a background of its own; never narrower than it is high.
 */
public class MaterialBadgeTextView extends TextView {

    public MaterialBadgeTextView(Context context) {
        this(context, null);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            GradientDrawable badge = new GradientDrawable();
            badge.setColor(0xFFF44336);
            // Clamped to half the height: a pill, or a circle when square.
            badge.setCornerRadius(Float.MAX_VALUE);
            setBackground(badge);
            setTextColor(Color.WHITE);
            float density = context.getResources().getDisplayMetrics().density;
            setPadding(Math.round(6 * density), Math.round(2 * density), Math.round(6 * density), Math.round(2 * density));
        }
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() < getMeasuredHeight() && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY)
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
    }
}
