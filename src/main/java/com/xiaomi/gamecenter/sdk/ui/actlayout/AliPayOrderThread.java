package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;
import com.xiaomi.gamecenter.sdk.protocol.QueryChargeOrderResult;
import com.xiaomi.gamecenter.sdk.protocol.TradeStatus;

/**
 * Asks for the state of the Alipay order and shows it; an order still waiting for the payer is
 * then polled. No answer counts as a failed trade.
 */
final class AliPayOrderThread extends Thread {
    final ViewPayComForAli ali;

    AliPayOrderThread(ViewPayComForAli ali) {
        this.ali = ali;
    }

    @Override
    public final void run() {
        final TradeStatus status = query(ali);
        ali.handler.post(new Runnable() {
            public void run() {
                ViewPayComForAli.dismissProgress(ali);
                show(ali, status);
                if (ali.payPending && ali.pollable) {
                    ViewPayComForAli.startPollThread(ali);
                }
            }
        });
    }

    static TradeStatus query(ViewPayComForAli ali) {
        String orderId = ali.getIntent().getStringExtra("resultOrderId");
        QueryChargeOrderResult result = orderId == null ? null : ProtocolApi.queryChargeOrder(ali.getContext(), orderId);
        return result == null || result.getStatus() == null ? TradeStatus.TRADE_FAIL : result.getStatus();
    }

    /** Shows the state; while the payer has not paid, the page can only be left by its back button. */
    static void show(ViewPayComForAli ali, TradeStatus status) {
        ali.paySucceeded = status == TradeStatus.TRADE_SUCCESS;
        ali.payPending = status == TradeStatus.WAIT_BUYER_PAY;
        ali.payLayout.updateStatus(status, null, null);
        ali.payLayout.setHintText(ali.getIntent().getStringExtra("resultOrderId"));
        ali.payLayout.setSecondaryVisible(!ali.payPending);
    }
}
