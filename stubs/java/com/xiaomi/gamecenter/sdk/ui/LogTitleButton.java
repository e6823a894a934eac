package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.SdkResources;

/**
 * Stand-in for the vendor SDK's text label (also called MiTextView by its callers). Its id is its
 * hashCode, which is what the pages compare clicks and layout anchors against.
 */
public class LogTitleButton extends TextView {

    public LogTitleButton(Context context) {
        super(context);
        setId(hashCode());
    }

    /** Shows the resource table's entry under the key. */
    public void setTextRes(int key) {
        setText(SdkResources.getInstance().getString(key));
    }
}
