package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Stands in for PhotoView (com.github.chrisbanes.photoview, not served in any version); written
 * from its callers (ImageViewActivity, SlidingImagesActivity), which also play a Lottie loading
 * animation in it, so it is a LottieAnimationView.
 * <p>
 * While zoomable (the default), pinching zooms the shown picture between 1x and 3x, a drag pans
 * it within its edges and a double tap zooms to 2x at the tap or back to 1x. At 1x, and once a
 * pan reaches a side edge, the touch is left to the parents (pager, fling-to-dismiss frame). A
 * new picture starts at 1x.
 */
public class PhotoView extends LottieAnimationView {

    private static final float MAX_SCALE = 3f;
    /**
     * The library's double tap steps from 1x to 1.75x, then to 3x, then back to 1x; this one only
     * toggles between 1x and 2x.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix zoomMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private boolean zoomable = true;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = zoomScale();
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoomMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                settle();
                return true;
            }
        });
        // There is no onFling, so a pan stops when the finger lifts, where the library's PhotoView
        // keeps the picture gliding.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoomScale() <= 1f || scaleDetector.isInProgress()) return false;
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                settle();
                // At a side edge a mostly sideways drag goes to the parent, e.g. to page.
                RectF shown = shownRect();
                boolean atEdge = (distanceX < 0 && shown.left >= -0.5f)
                        || (distanceX > 0 && shown.right <= getWidth() + 0.5f);
                if (atEdge && e2.getPointerCount() == 1 && Math.abs(distanceX) > Math.abs(distanceY))
                    disallowParentIntercept(false);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The jump is immediate; the library animates a double-tap zoom.
                if (zoomScale() > 1f) zoomMatrix.reset();
                else zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                settle();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    /**
     * Turns zooming on or off; turning it off goes back to 1x.
     */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomable) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                disallowParentIntercept(zoomScale() > 1f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                disallowParentIntercept(true);
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int save = canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        resetZoom();
    }

    private void resetZoom() {
        // Also reached from the super constructor, before the fields are set.
        if (zoomMatrix == null) return;
        zoomMatrix.reset();
        invalidate();
    }

    private float zoomScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Back to 1x when not zoomed in; otherwise keeps the picture covering the view where it is
     * larger than the view and centred where it is smaller.
     */
    private void settle() {
        if (zoomScale() <= 1.001f) {
            zoomMatrix.reset();
        } else {
            RectF shown = shownRect();
            float dx = 0, dy = 0;
            if (shown.width() <= getWidth()) dx = (getWidth() - shown.width()) / 2f - shown.left;
            else if (shown.left > 0) dx = -shown.left;
            else if (shown.right < getWidth()) dx = getWidth() - shown.right;
            if (shown.height() <= getHeight()) dy = (getHeight() - shown.height()) / 2f - shown.top;
            else if (shown.top > 0) dy = -shown.top;
            else if (shown.bottom < getHeight()) dy = getHeight() - shown.bottom;
            zoomMatrix.postTranslate(dx, dy);
        }
        invalidate();
    }

    /**
     * Where the picture is drawn in the view, zoom included.
     */
    private RectF shownRect() {
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getScaleType() != ScaleType.FIT_XY) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            getImageMatrix().mapRect(rect);
            rect.offset(getPaddingLeft(), getPaddingTop());
        } else {
            rect.set(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        }
        zoomMatrix.mapRect(rect);
        return rect;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) parent.requestDisallowInterceptTouchEvent(disallow);
    }
}
