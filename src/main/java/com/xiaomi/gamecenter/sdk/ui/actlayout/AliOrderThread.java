package com.xiaomi.gamecenter.sdk.ui.actlayout;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.protocol.PayChannel;
import com.xiaomi.gamecenter.sdk.protocol.PayParams;
import com.xiaomi.gamecenter.sdk.protocol.PayUrl;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;
import com.xiaomi.gamecenter.sdk.ui.ActionResult;

/**
 * Orders a recharge of the amount entered: the web payment opens the order's pay page; the app
 * payment fetches the order text from the order's address and hands it to the Alipay app. An
 * amount that is not a positive number orders nothing; no order or no order text ends the page
 * with a failure.
 */
final class AliOrderThread extends Thread {
    final ViewPayForAli view;

    AliOrderThread(ViewPayForAli view) {
        this.view = view;
    }

    @Override
    public final void run() {
        double amount;
        try {
            amount = Double.parseDouble(view.amountEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        final boolean app = "aliapk".equals(view.fromPage);
        final boolean ordered = amount > 0;
        final PayUrl payUrl = ordered ? ProtocolApi.createPayment(view.getContext(),
                PayParams.create(view.getContext(), app ? PayChannel.alipayapk : PayChannel.alipay, null, null, amount)) : null;
        final String orderInfo = app && payUrl != null && payUrl.getUrl() != null ? ProtocolApi.fetchText(payUrl.getUrl()) : null;
        view.handler.post(new Runnable() {
            public void run() {
                view.payUrl = payUrl;
                if (app && orderInfo != null) {
                    ViewPayForAli.startAliPay(view, orderInfo);
                    return;
                }
                ViewPayForAli.dismissProgressDialog(view);
                if (!ordered) {
                    return;
                }
                if (!app && payUrl != null && payUrl.getUrl() != null) {
                    ViewPayForAli.openWebPay(view, payUrl.getName(), payUrl.getUrl());
                } else {
                    ViewPayForAli.finishWithError(view, ActionResult.ACTION_FAIL, -18003);
                    ((Activity) view.getContext()).finish();
                }
            }
        });
    }
}
