package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.protocol.TradeStatus;

/**
 * Asks again for an order the payer has not paid yet, up to pollCount times, three seconds apart,
 * and shows each answer; it stops once the order is settled or the page is being left.
 */
final class AliPayPollThread extends Thread {
    final ViewPayComForAli ali;

    AliPayPollThread(ViewPayComForAli ali) {
        this.ali = ali;
    }

    @Override
    public final void run() {
        for (int i = 0; i < ali.pollCount; i++) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                return;
            }
            if (!ali.payPending || !ali.pollable) {
                return;
            }
            final TradeStatus status = AliPayOrderThread.query(ali);
            ali.handler.post(new Runnable() {
                public void run() {
                    AliPayOrderThread.show(ali, status);
                }
            });
            if (status != TradeStatus.WAIT_BUYER_PAY) {
                return;
            }
        }
    }
}
