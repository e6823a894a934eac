package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the vendor SDK's single-line input field (also called MiEditText by its callers).
 */
public class SdkEditText extends EditText {

    public SdkEditText(Context context) {
        super(context);
        setSingleLine(true);
        setId(hashCode());
    }
}
