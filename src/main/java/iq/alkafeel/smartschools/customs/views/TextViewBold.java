/*
 * A text view that replaces its typeface with one bundled bold font. Each constructor calls
 * setFont after super, so the asset font overrides any typeface given in layout attributes.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Text view that always uses the bundled NotoKufiArabic Bold font.
 */
public class TextViewBold extends AppCompatTextView {
    public TextViewBold(Context context) {
        super(context);
        setFont(context);
    }

    public TextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public TextViewBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    /**
     * A new Typeface is read from the assets for each view instance. Nothing here caches it.
     */
    private void setFont(Context context){
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NotoKufiArabic-Bold.ttf"));
    }
}
