package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Stand-in for the vendor SDK's drop-down menu under a page title. Its entries are not known here;
 * a tap in the menu goes to the page's listener.
 */
public class PopupMenu extends PopupWindow {

    public PopupMenu(Context context, View.OnClickListener listener) {
        super(new LinearLayout(context), LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        getContentView().setOnClickListener(listener);
        setOutsideTouchable(true);
    }

    public void show(View anchor, int x, int y) {
        showAsDropDown(anchor, x, y);
    }
}
