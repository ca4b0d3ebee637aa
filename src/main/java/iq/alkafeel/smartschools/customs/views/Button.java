/*
 * Button whose three constructors each call setFont after super, so the asset font replaces any
 * typeface that XML attributes or a style applied during construction.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button that always uses the bundled NotoKufiArabic Regular font.
 */
public class Button extends AppCompatButton {
    public Button(Context context) {
        super(context);
        setFont(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    /**
     * Reads the font file from the context's assets again for each button created.
     */
    private void setFont(Context context){
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NotoKufiArabic-Regular.ttf"));
    }
}
