/*
 * On its creating thread's looper, message 10000 starts the page's card payment; every other code
 * is ignored.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Handler;
import android.os.Message;

/**
 * 10000 starts the card payment.
 */
final class CardPayHandler extends Handler {
    final ViewPayForCard view;

    CardPayHandler(ViewPayForCard view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 10000) {
            ViewPayForCard.startCardPay(view);
        }
    }
}
