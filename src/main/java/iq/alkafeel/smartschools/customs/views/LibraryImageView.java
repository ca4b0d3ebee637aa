/*
 * A plain AppCompat image view measured as a portrait rectangle, its height taken from its width
 * whatever height its layout asks for.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class LibraryImageView extends AppCompatImageView {
    public LibraryImageView(Context context) {
        super(context);
    }

    public LibraryImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Height is width times 1.33, truncated, so a 300 px wide view measures 399 px tall. The
        // base measure runs first and its result is then overwritten.
        setMeasuredDimension(width, (int) (width*1.33));
    }
}
