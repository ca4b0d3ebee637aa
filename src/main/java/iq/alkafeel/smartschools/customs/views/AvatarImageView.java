/*
 * A circular avatar view. Any drawable passed to setImageDrawable is rasterised into a mutable
 * bitmap, scaled and masked to a circle as wide as the view, and shown in place of the original.
 * Because this needs a size, setImageDrawable only stores the drawable, and setImageWhenReady runs
 * again from onSizeChanged. With no drawable the view shows the circle background, and onDraw
 * writes the initials built by setName in white. In edit mode the paint is not created and
 * drawables pass through unchanged.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import iq.alkafeel.smartschools.customs.R;

public class AvatarImageView extends OpenImageView {
    private boolean adjustWidthToHeight = false;
    /**
     * The drawable as given, kept apart from the circular bitmap the base class displays;
     * getmDrawable returns this one.
     */
    private Drawable mDrawable;


    public AvatarImageView (Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }



    private Paint mPaint;
    private String name;
    /**
     * Half of descent plus ascent, which is negative for normal fonts. Subtracting it from the
     * centre moves the baseline down so the text sits vertically centred. With ascent -15 and
     * descent 4 it is -5, giving yPos = height/2 + 5.
     */
    private int mYOffset;

    public AvatarImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            mPaint = new Paint();
            // 16 dp converted to pixels, for example 32 px at density 2.
            mPaint.setTextSize(16f * context.getResources().getDisplayMetrics().density);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);
            mPaint.setTypeface(Typeface.createFromAsset(context.getResources().getAssets(), "fonts/NotoKufiArabic-Bold.ttf"));
            mYOffset = (int) ((mPaint.descent() + mPaint.ascent()) / 2);
            // A background set in XML is kept; otherwise the circle drawable serves as the empty
            // avatar.
            if (getBackground() == null){
                setBackgroundResource(R.drawable.circle);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When enabled, the view becomes a square whose side is the height from the spec. For
        // example, a 48 px high slot yields 48 x 48 whatever width was offered.
        if (adjustWidthToHeight) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(height, height);
        }
    }

    public void setAdjustWidthToHeight(boolean adjust){
        adjustWidthToHeight = adjust;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The size is now known, so a drawable stored while the view had no size can be converted.
        setImageWhenReady();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        mDrawable = drawable;
        setImageWhenReady();
    }

    /**
     * Outside edit mode it does nothing while width or height is 0, leaving the earlier image on
     * screen; the next onSizeChanged finishes the work.
     */
    private void setImageWhenReady() {
        if (isInEditMode()){
            super.setImageDrawable(mDrawable);
        }else {
            if (getWidth() > 0 && getHeight() > 0) {
                if (mDrawable != null) {
            /* The Bitmap needs to be mutable, so draw or copy the drawable into a new one */
                    Bitmap bitmap;

                    // Drawables other than bitmaps (adaptive, vector, color, shape, transition)
                    // have no backing bitmap, so they are rasterised at intrinsic size first.
                    if (Build.VERSION.SDK_INT >= 26 && mDrawable instanceof AdaptiveIconDrawable) {
                        AdaptiveIconDrawable icon = (AdaptiveIconDrawable) mDrawable;
                        // Adaptive icons are drawn at their intrinsic size into a new ARGB_8888
                        // bitmap.
                        bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        icon.setBounds(getPaddingLeft(), getPaddingTop(), canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);
                    }else {
                        if (!(mDrawable instanceof BitmapDrawable)) {
                            // Colors and shapes have no intrinsic size; they fill the view.
                            bitmap = Bitmap.createBitmap(mDrawable.getIntrinsicWidth() > 0 ? mDrawable.getIntrinsicWidth() : getWidth(),
                                    mDrawable.getIntrinsicHeight() > 0 ? mDrawable.getIntrinsicHeight() : getHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            mDrawable.setBounds(getPaddingLeft(), getPaddingTop(), canvas.getWidth(), canvas.getHeight());
                            mDrawable.draw(canvas);
                        } else {
                            // Bitmap drawables are copied as mutable ARGB_8888, so the source
                            // bitmap is left untouched.
                            bitmap = ((BitmapDrawable) mDrawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
                        }
                    }
            /* Get the scaled and cropped version of the bitmap */
                    bitmap = getCircleBitmap(bitmap, getWidth());
            /* Set the bitmap to the drawable */
                    super.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                    // The bitmap is now round itself, so the circle background is cleared and does
                    // not show around it.
                    setBackgroundColor(Color.TRANSPARENT);
                } else {
            /* No drawable: show the circle background */
                    super.setImageDrawable(mDrawable);
                    // With the circle restored and getDrawable now null, onDraw paints the
                    // initials over it.
                    setBackgroundResource(R.drawable.circle);
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Initials are drawn only when no drawable is shown, centred horizontally and at half
        // height shifted by mYOffset.
        if (getDrawable() == null && !isInEditMode()) {


            final int xPos = (getWidth()) / 2;
            final int yPos = (getHeight()) / 2 - mYOffset;

            canvas.drawText("" + name, xPos, yPos, mPaint);
        }
    }



    public Drawable getmDrawable() {
        return mDrawable;
    }

    /**
     * Stores the drawable without rebuilding the displayed bitmap; it shows only after the next
     * size change or setImageDrawable call.
     */
    public void setmDrawable(Drawable mDrawable) {
        this.mDrawable = mDrawable;
    }

    public String getName() {
        return name;
    }

    /**
     * Reduces a name to initials: 'Ab Cd Ef' gives 'A.E' and a single word 'Ab' gives 'A'. With a
     * leading space the first piece is empty, substring throws, and the name is kept as passed.
     * Null or empty input stores an empty string.
     */
    public void setName(String name) {
        if (name != null && !name.isEmpty()) {
            try {
                String[] splitted = name.split(" ");
                if (splitted.length < 2){
                    name = splitted[0].substring(0,1);
                }else {
                    name = splitted[0].substring(0, 1) + "." + splitted[splitted.length - 1].substring(0, 1);
                }
            }catch (Exception e){

            }
        }else {
            name = "";
        }
        this.name = name;
    }

    /**
     * Scales so the shorter side equals pixels, keeping the aspect ratio; a 200 x 100 bitmap with
     * pixels 50 has factor 2 and becomes 100 x 50. A circle of diameter pixels is then filled.
     * SRC_IN draws the top-left pixels x pixels square of the bitmap only where the circle is
     * opaque, so the fill colour serves just as a mask.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap, int pixels) {
        // Crop and scale
        if(bitmap.getWidth() != pixels || bitmap.getHeight() != pixels) {
            float smallest = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float factor = smallest / pixels;
            bitmap= Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() / factor), (int)(bitmap.getHeight() / factor), false);
        }

        final Bitmap output = Bitmap.createBitmap(pixels,
                pixels, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, pixels, pixels);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(getContext().getResources().getColor(R.color.nav_green_color));
        canvas.drawCircle(pixels / 2 ,
                pixels / 2, pixels / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }
}
