/*
 * Polls on its own thread and reports back through the page's handler. The loop stops early once
 * the status is success, fail or closed, and a null query result keeps it polling. An interrupt
 * during a sleep stops polling with the last status seen.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;
import com.xiaomi.gamecenter.sdk.protocol.QueryChargeOrderResult;
import com.xiaomi.gamecenter.sdk.protocol.TradeStatus;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;

/**
 * Polls the card order up to five times, three seconds apart, then reports the outcome and ends
 * the page: paid is OK, anything else a failure.
 */
final class CardStatusThread extends Thread {
    final ViewPayForCard view;
    final String orderId;

    CardStatusThread(ViewPayForCard view, String orderId) {
        this.view = view;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        TradeStatus status = null;
        // At most five queries, about 15 seconds in all; each query follows its sleep, so the
        // first check comes 3 seconds in.
        for (int i = 0; i < 5 && status != TradeStatus.TRADE_SUCCESS && status != TradeStatus.TRADE_FAIL
                && status != TradeStatus.TRADE_CLOSED; i++) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                break;
            }
            QueryChargeOrderResult result = ProtocolApi.queryChargeOrder(view.getContext(), orderId);
            status = result == null ? null : result.getStatus();
        }
        // A loop that runs out on a pending or null status counts as not paid.
        final boolean paid = status == TradeStatus.TRADE_SUCCESS;
        LocalCredentialCache credential = LocalCredentialCache.getCached();
        // The card report is sent whatever the outcome.
        ViewPayForCard.startCardReport(credential == null ? "" : credential.getUid(), view.cardInfo.getOrderText(), view.cardInfo.getMoney(), orderId);
        view.handler.post(new Runnable() {
            public void run() {
                ViewPayForCard.dismissAndFinish(view, paid ? ActionResult.ACTION_OK : ActionResult.ACTION_FAIL, paid ? 0 : -18003);
            }
        });
    }
}
