package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.protocol.OrderInfo;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;

/**
 * Makes the order of a product purchase and reads the balance; the page then shows both, or
 * fails when either is missing.
 */
final class OfflineQueryThread extends Thread {
    final ViewPubPayWaitPage page;

    OfflineQueryThread(ViewPubPayWaitPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        OrderInfo order = ProtocolApi.createOrder(page.getContext(), page.offlineBuyInfo.getProductCode(),
                page.offlineBuyInfo.getCpOrderId(), page.offlineBuyInfo.getCount());
        LoadThread.show(page, null, order);
    }
}
