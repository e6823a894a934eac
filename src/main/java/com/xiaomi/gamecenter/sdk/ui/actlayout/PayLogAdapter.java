/*
 * Feeds PayLogItem rows to a list view, building each row in code with no layout resource. getView
 * reuses a recycled row when it gets one and only rebinds its four fields, so the binding depends
 * on the child order set when the row is built. The adapter keeps the list it was given and reads
 * it on every call.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the payment history: icon, name and time on the left, amount on the right.
 */
final class PayLogAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PayLogItem> items;

    PayLogAdapter(Context context, ArrayList<PayLogItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is also the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view was built by this adapter.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.addView(new ImageView(context));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(new TextView(context));
            texts.addView(new TextView(context));
            // Width 0 with weight 1 lets the text column take the space between the icon and the
            // amount, which pushes the amount to the right edge.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(new TextView(context));
        }
        PayLogItem item = items.get(position);
        ((ImageView) row.getChildAt(0)).setImageDrawable(item.getIcon());
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(item.getName());
        ((TextView) texts.getChildAt(1)).setText(item.getTime());
        ((TextView) row.getChildAt(2)).setText(item.getAmount());
        return row;
    }
}
