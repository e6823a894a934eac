package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.graphics.drawable.Drawable;

/**
 * One row of the payment history: the game's icon and name, the time and the amount.
 */
final class PayLogItem {
    private Drawable icon;
    private String name;
    private String time;
    private String amount;

    final Drawable getIcon() {
        return icon;
    }

    final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    final String getName() {
        return name;
    }

    final void setName(String name) {
        this.name = name;
    }

    final String getTime() {
        return time;
    }

    final void setTime(String time) {
        this.time = time;
    }

    final String getAmount() {
        return amount;
    }

    final void setAmount(String amount) {
        this.amount = amount;
    }
}
