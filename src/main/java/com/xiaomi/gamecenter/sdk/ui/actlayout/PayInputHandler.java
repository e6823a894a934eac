package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.os.Handler;
import android.os.Message;

/**
 * 10000 shows the payment's figures, 20000 asks the payer to sign in again before paying.
 */
final class PayInputHandler extends Handler {
    final ViewPayInputPass view;

    PayInputHandler(ViewPayInputPass view) {
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 10000:
            ViewPayInputPass.loadPayInfo(view);
            break;
        case 20000:
            ViewPayInputPass.startAuth(view);
            break;
        default:
            break;
        }
    }
}
