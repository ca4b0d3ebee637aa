package com.yarolegovich.lovelydialog;

import android.view.View;

/**
 * Stands in for LovelyDialog's ViewConfigurator (com.yarolegovich.lovelydialog, not served in any
 * version); written from its caller (LoginResponseChecker). Lets the caller adjust a view of the
 * dialog before it is shown.
 */
public interface ViewConfigurator<T extends View> {
    void configureView(T v);
}
