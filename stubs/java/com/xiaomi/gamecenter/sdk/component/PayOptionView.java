package com.xiaomi.gamecenter.sdk.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.gamecenter.sdk.protocol.PayChannel;

/**
 * Stand-in for the vendor SDK's row of a recharge method: its icon, name and description. The
 * recommended method is shown activated.
 */
public class PayOptionView extends LinearLayout {
    private final ImageView icon;
    private final TextView title;
    private final TextView summary;
    private PayChannel channel;

    public PayOptionView(Context context) {
        super(context);
        icon = new ImageView(context);
        addView(icon);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        title = new TextView(context);
        summary = new TextView(context);
        // dark on the row's light picture, the name darker than its description
        title.setTextColor(0xff222222);
        summary.setTextColor(0xff4d4d4d);
        texts.addView(title);
        texts.addView(summary);
        addView(texts);
    }

    public void setIcon(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setChannel(PayChannel channel) {
        this.channel = channel;
    }

    public PayChannel getChannel() {
        return channel;
    }

    public void setRecommended(boolean recommended) {
        setActivated(recommended);
    }

    public void setLabels(String name, String description) {
        title.setText(name);
        summary.setText(description);
    }
}
