/*
 * Runs the card payment off the handler's thread: check the card, create a cardpay order, submit
 * the card to the order's URL, then pass the order's name to the status poll. Each failure closes
 * the page through finish, which posts back to the handler.
 */
package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.entry.CardBuyInfo;
import com.xiaomi.gamecenter.sdk.protocol.LocalCredentialCache;
import com.xiaomi.gamecenter.sdk.protocol.PayChannel;
import com.xiaomi.gamecenter.sdk.protocol.PayParams;
import com.xiaomi.gamecenter.sdk.protocol.PayUrl;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;

/**
 * Checks the card, opens a card order and submits the card to the order's address; the status
 * check follows. A card that fails the check, a missing order or a failed submission ends the
 * page with a failure report.
 */
final class CardPayThread extends Thread {
    final ViewPayForCard view;

    CardPayThread(ViewPayForCard view) {
        this.view = view;
    }

    @Override
    public final void run() {
        final CardBuyInfo card = view.cardInfo;
        // A null card stops here before isCardValid reads any card field, and this path sends no
        // card report.
        if (card == null || !ViewPayForCard.isCardValid(view, card.getCarrier(), card.getCardNo(), card.getCardPassword())) {
            finish(ActionResult.ACTION_FAIL, -18003);
            return;
        }
        PayUrl payUrl = ProtocolApi.createPayment(view.getContext(),
                PayParams.create(view.getContext(), PayChannel.cardpay, null, card.getOrderText(), Double.parseDouble(card.getMoney())));
        // Because of the short-circuit order, the card is submitted only when an order with a URL
        // came back.
        if (payUrl == null || payUrl.getUrl() == null
                || ProtocolApi.submitCardPayment(payUrl.getUrl(), card.getCarrier().toString(), card.getCardNo(), card.getCardPassword()) == null) {
            LocalCredentialCache credential = LocalCredentialCache.getCached();
            // The report's order id is the order's name when an order exists and null otherwise;
            // with no cached credential the uid is an empty string.
            ViewPayForCard.startCardReport(credential == null ? "" : credential.getUid(), card.getOrderText(), card.getMoney(),
                    payUrl == null ? null : payUrl.getName());
            finish(ActionResult.ACTION_FAIL, -18003);
            return;
        }
        ViewPayForCard.startStatusCheck(view, payUrl.getName());
    }

    /**
     * Posting to the page's handler makes dismissAndFinish run on that handler's thread rather
     * than on this worker.
     */
    private void finish(final ActionResult result, final int code) {
        view.handler.post(new Runnable() {
            public void run() {
                ViewPayForCard.dismissAndFinish(view, result, code);
            }
        });
    }
}
