package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Stand-in for the vendor SDK's confirm and cancel buttons side by side; clicks go to the page.
 * The vendor's flag argument has no known use here.
 */
public class ConfirmBar extends LinearLayout {
    private final Button confirm;
    private final Button cancel;

    public ConfirmBar(Context context, View.OnClickListener listener, boolean flag) {
        super(context);
        confirm = button(context, listener);
        cancel = button(context, listener);
    }

    private Button button(Context context, View.OnClickListener listener) {
        Button button = new Button(context);
        button.setId(View.generateViewId());
        button.setOnClickListener(listener);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public int getConfirmId() {
        return confirm.getId();
    }

    public int getCancelId() {
        return cancel.getId();
    }
}
