package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for the vendor SDK's thin strip over a web page, showing how far the page has loaded.
 */
public class PayHeaderView extends ProgressBar {

    public PayHeaderView(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
