/*
 * A bottom sheet with a title and two buttons, copy and share, that each act on the text last
 * passed to setText and then hide the sheet. Callers pass the ids of the title, copy and share
 * views inside R.layout.share_copy_dialog. Each constructor stores these ids before init inflates
 * that layout and looks them up, so the ids must exist there or wiring the click listeners fails.
 * The sheet can be closed with back or by touching outside it.
 */
package iq.alkafeel.smartschools.customs.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import iq.alkafeel.smartschools.customs.R;
import iq.alkafeel.smartschools.customs.utils.Tools;

public class ShareCopyBottomSheetDialog extends BottomSheetDialog {

    /**
     * These are ids within R.layout.share_copy_dialog, and init reads them, which is why every
     * constructor assigns them before calling init.
     */
    @IdRes
    private int titleId, copyId, shareId;

    private TextViewBold title;
    private View copy, share;

    private String titleText;
    /**
     * This is read when a button is tapped, not when the sheet is built, so setText may be called
     * at any point before the user taps.
     */
    private String text;

    public ShareCopyBottomSheetDialog(@NonNull Context context, @IdRes int titleId, @IdRes int copyId, @IdRes int shareId) {
        super(context);
        this.titleId = titleId;
        this.copyId = copyId;
        this.shareId = shareId;
        init();
    }

    public ShareCopyBottomSheetDialog(@NonNull Context context, int theme, @IdRes int titleId, @IdRes int copyId, @IdRes int shareId) {
        super(context, theme);
        this.titleId = titleId;
        this.copyId = copyId;
        this.shareId = shareId;
        init();
    }

    public ShareCopyBottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, @IdRes int titleId, @IdRes int copyId, @IdRes int shareId) {
        super(context, cancelable, cancelListener);
        this.titleId = titleId;
        this.copyId = copyId;
        this.shareId = shareId;
        init();
    }

    private void init() {
        setContentView(R.layout.share_copy_dialog);

        title = findViewById(titleId);
        copy = findViewById(copyId);
        share = findViewById(shareId);
        copy.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This uses whatever text holds at tap time, which is null if setText was
                        // never called.
                        Tools.copy(getContext(), text);
                        ShareCopyBottomSheetDialog.this.hide();
                    }
                }
        );
        share.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tools.share(getContext(), text);
                        ShareCopyBottomSheetDialog.this.hide();
                    }
                }
        );

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The title view is looked up in init during construction, so this updates the shown title
     * straight away.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        this.title.setText(titleText);
    }

    public void setText(String text) {
        this.text = text;
    }
}
