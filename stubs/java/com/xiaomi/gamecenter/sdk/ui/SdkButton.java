package com.xiaomi.gamecenter.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.xiaomi.gamecenter.sdk.SdkResources;

/**
 * Stand-in for the vendor SDK's button (also called MiButton and PayButton by its callers). Its id
 * is its hashCode, which is what the pages compare clicks against.
 */
public class SdkButton extends Button {

    public SdkButton(Context context, View.OnClickListener listener) {
        super(context);
        setId(hashCode());
        setOnClickListener(listener);
    }

    /** Shows the resource table's entry under the key. */
    public void setTextRes(int key) {
        setText(SdkResources.getInstance().getString(key));
    }
}
