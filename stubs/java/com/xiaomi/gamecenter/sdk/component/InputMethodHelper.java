package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Stand-in for the vendor SDK's keyboard helper: shows or hides the soft keyboard for a field.
 */
public final class InputMethodHelper {

    public static void setKeyboardVisible(EditText field, boolean visible) {
        InputMethodManager manager = (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            manager.showSoftInput(field, 0);
        } else {
            manager.hideSoftInputFromWindow(field.getWindowToken(), 0);
        }
    }
}
