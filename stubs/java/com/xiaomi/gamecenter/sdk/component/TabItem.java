package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.SdkResources;

/**
 * Stand-in for the vendor SDK's tab: a text that shows whether it is chosen, over a dividing line.
 */
public class TabItem extends LinearLayout {
    private final TextView text;
    private final View line;

    public TabItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        text = new TextView(context);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        line = new View(context);
        line.setBackgroundColor(0xffcccccc);
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    public void setTextId(int key) {
        text.setText(SdkResources.getInstance().getString(key));
    }

    public void setChecked(boolean checked) {
        text.setSelected(checked);
    }

    public void setLineVisible(boolean visible) {
        line.setVisibility(visible ? VISIBLE : GONE);
    }
}
