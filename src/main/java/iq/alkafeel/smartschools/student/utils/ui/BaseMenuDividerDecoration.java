/*
 * Draws a menu divider under each visible RecyclerView row except the last. It uses the
 * nav_menu_divider drawable instead of the default one and stops the divider 48 dp short of the
 * right edge.
 */
package iq.alkafeel.smartschools.student.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import iq.alkafeel.smartschools.R;

public class BaseMenuDividerDecoration extends DividerItemDecoration {

    private Drawable mDivider;

    private final Rect mBounds;
    private float density;

    public BaseMenuDividerDecoration(Context context, int orientation) {
        super(context, orientation);
        mDivider = context.getResources().getDrawable(R.drawable.nav_menu_divider);
        mBounds = new Rect();
        density = context.getResources().getDisplayMetrics().density;

    }


    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        c.save();
        final int left, right;

        //noinspection AndroidLintNewApi - NewApi lint fails to handle overrides.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        // Stops at childCount - 1 so no divider follows the last visible child; with 0 or 1
        // children nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            // Adding translationY keeps the divider with its row while the row moves in an
            // animation; the divider is drawn inside the row's bottom edge.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - mDivider.getIntrinsicHeight();
            // The right edge is pulled in by 48 dp, which is 96 px at density 2.
            mDivider.setBounds(left, top, (int) (right - (density*48)), bottom);
            mDivider.draw(c);
        }
        c.restore();
    }


}
