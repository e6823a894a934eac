package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.protocol.OrderInfo;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;

/**
 * Makes the order of an online purchase and reads the balance; the page then shows both, or
 * fails when either is missing.
 */
final class OnlineQueryThread extends Thread {
    final ViewPubPayWaitPage page;

    OnlineQueryThread(ViewPubPayWaitPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        OrderInfo order = ProtocolApi.createOrder(page.getContext(), page.onlineBuyInfo.getCpOrderId(),
                page.onlineBuyInfo.getCpUserInfo(), page.onlineBuyInfo.getAmount());
        LoadThread.show(page, order, null);
    }
}
