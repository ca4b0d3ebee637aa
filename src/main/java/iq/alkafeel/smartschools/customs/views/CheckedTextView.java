/*
 * A checked text view that applies the NotoKufiArabic-Regular font from the app assets in each of
 * its three constructors.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;

public class CheckedTextView extends AppCompatCheckedTextView {
    public CheckedTextView(Context context) {
        super(context);
        setFont(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFont(context);
    }

    /**
     * Each instance loads the typeface again from the asset file, so views built from XML and from
     * code get the same font.
     */
    private void setFont(Context context){
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/NotoKufiArabic-Regular.ttf"));
    }
}
