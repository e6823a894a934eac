package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.ui.LogTitleButton;

import java.util.ArrayList;

/**
 * Stand-in for the vendor SDK's row of preset amounts under a header. Taps on an amount go to the
 * page's click listener; the page hands the tapped amount back to select, which marks it (shown in
 * another colour) and tells the amount listener its position.
 */
public class AmountSelector extends LinearLayout {
    private final View.OnClickListener clickListener;
    private final TextView header;
    private final LinearLayout row;
    private final ArrayList<LogTitleButton> buttons = new ArrayList<LogTitleButton>();
    private AmountSelectListener selectListener;

    public AmountSelector(Context context, View.OnClickListener listener) {
        super(context);
        clickListener = listener;
        setOrientation(VERTICAL);
        header = new TextView(context);
        addView(header);
        row = new LinearLayout(context);
        addView(row);
    }

    public void setHeaderVisible(boolean visible) {
        header.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setAmounts(ArrayList amounts, AmountSelectListener listener) {
        selectListener = listener;
        row.removeAllViews();
        buttons.clear();
        if (amounts == null) {
            return;
        }
        for (Object amount : amounts) {
            LogTitleButton button = new LogTitleButton(getContext());
            button.setText(String.valueOf(amount));
            button.setOnClickListener(clickListener);
            // each amount on its own button, the row shared out, a gap between them; the chosen one blue
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(0xff90caf9));
            background.addState(new int[0], new ColorDrawable(0xffdddddd));
            button.setBackgroundDrawable(background);
            button.setTextColor(0xff333333);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 12, 0, 12);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(6, 6, 6, 6);
            row.addView(button, params);
            buttons.add(button);
        }
    }

    public void select(LogTitleButton button) {
        int position = buttons.indexOf(button);
        if (position < 0) {
            return;
        }
        for (LogTitleButton each : buttons) {
            each.setSelected(each == button);
        }
        if (selectListener != null) {
            selectListener.onAmountSelected(position);
        }
    }
}
