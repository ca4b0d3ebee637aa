/*
 * An OpenImageView whose height always follows its width at roughly a 16:9 ratio, while keeping
 * the parent's open-on-click behaviour.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class ImageView16R9 extends OpenImageView {
    public ImageView16R9(Context context) {
        super(context);
    }

    public ImageView16R9(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageView16R9(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Height is width divided by 1.77 and truncated; a 1080 px wide view gets 610 px. The
        // height from the spec plays no part.
        setMeasuredDimension(width, (int) (width/1.77));
    }
}
