package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.protocol.TradeStatus;

/**
 * Checks the order once after the payer says it is paid, shows the answer and lets the payer try
 * again.
 */
final class AliPayCheckThread extends Thread {
    final ViewPayComForAli ali;

    AliPayCheckThread(ViewPayComForAli ali) {
        this.ali = ali;
    }

    @Override
    public final void run() {
        final TradeStatus status = AliPayOrderThread.query(ali);
        ali.handler.post(new Runnable() {
            public void run() {
                ViewPayComForAli.dismissProgress(ali);
                AliPayOrderThread.show(ali, status);
                ViewPayComForAli.resetPayState(ali);
            }
        });
    }
}
