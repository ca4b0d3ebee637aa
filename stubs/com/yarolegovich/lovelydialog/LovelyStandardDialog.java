/*
 * Collects settings in fields and builds the Dialog from code only on the first show(), which
 * later calls reuse; so, unlike LovelyDialog, whose setters change an already inflated view,
 * settings changed after the first show() are not applied.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for LovelyDialog's LovelyStandardDialog (com.yarolegovich.lovelydialog, not served in
 * any version); written from its caller (LoginResponseChecker's update dialogs).
 * <p>
 * Built with setters that return the dialog; {@link #show()} shows a Dialog with a coloured top
 * holding the icon (in white), the title, and the negative and positive buttons side by side. A
 * button closes the dialog and then runs its listener.
 */
public class LovelyStandardDialog {

    /**
     * LovelyDialog's enum also has VERTICAL; only HORIZONTAL exists in this stub.
     */
    public enum ButtonLayout {
        HORIZONTAL
    }

    private final Context context;
    private Integer topColor;
    @DrawableRes
    private int iconRes;
    private String title;
    @StringRes
    private int positiveText;
    private View.OnClickListener positiveListener;
    @StringRes
    private int negativeText;
    private View.OnClickListener negativeListener;
    private boolean cancelable = true;
    private ViewConfigurator<View> configurator;
    private Dialog dialog;

    /**
     * The button layout is ignored here, while LovelyDialog uses it to choose between side-by-side
     * and stacked buttons.
     */
    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        this.context = context;
    }

    public LovelyStandardDialog setTopColorRes(@ColorRes int colorRes) {
        this.topColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public LovelyStandardDialog setIcon(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public LovelyStandardDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public LovelyStandardDialog setPositiveButton(@StringRes int text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public LovelyStandardDialog setNegativeButton(@StringRes int text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * The configurator gets the dialog's whole content view when the dialog is built.
     */
    public LovelyStandardDialog configureView(ViewConfigurator<View> configurator) {
        this.configurator = configurator;
        return this;
    }

    public Dialog show() {
        if (dialog == null) dialog = create();
        dialog.show();
        return dialog;
    }

    private Dialog create() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout top = new FrameLayout(context);
        int topPadding = dp(16);
        top.setPadding(topPadding, topPadding, topPadding, topPadding);
        if (topColor != null) top.setBackgroundColor(topColor);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            if (topColor != null) icon.setColorFilter(Color.WHITE);
            top.addView(icon, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        }
        root.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(dp(24), dp(16), dp(24), dp(8));
            root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(8), 0, dp(8), dp(8));
        if (negativeText != 0) buttons.addView(button(dialog, negativeText, negativeListener));
        if (positiveText != 0) buttons.addView(button(dialog, positiveText, positiveListener));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        if (configurator != null) configurator.configureView(root);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    private Button button(final Dialog dialog, @StringRes int text, final View.OnClickListener listener) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (topColor != null) button.setTextColor(topColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        return button;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
