package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for FancyButtons' FancyButton (mehdi.sakout.fancybuttons, not served in any version);
 * written from its caller (LibraryReadFragment's download / open button). A clickable row holding
 * an icon (hidden until one is set) and a text, centred.
 */
public class FancyButton extends LinearLayout {

    private final ImageView iconView;
    private final TextView textView;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        // This stub never reads the library's own XML attributes, unlike FancyButton, which styles
        // itself from them.
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconParams.setMarginEnd(Math.round(8 * context.getResources().getDisplayMetrics().density));
        addView(iconView, iconParams);

        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setIconResource(@DrawableRes int icon) {
        iconView.setImageResource(icon);
        iconView.setVisibility(VISIBLE);
    }

    /**
     * The view that shows the icon.
     */
    public ImageView getIconImageObject() {
        return iconView;
    }
}
