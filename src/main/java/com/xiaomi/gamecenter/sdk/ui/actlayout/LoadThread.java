package com.xiaomi.gamecenter.sdk.ui.actlayout;

import com.xiaomi.gamecenter.sdk.protocol.OrderInfo;
import com.xiaomi.gamecenter.sdk.protocol.ProtocolApi;

/**
 * Reads the balance again for the order already shown (after a recharge).
 */
final class LoadThread extends Thread {
    final ViewPubPayWaitPage page;

    LoadThread(ViewPubPayWaitPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        show(page, page.onlineInfo, page.offlineInfo);
    }

    /** Reads the balance into the order and shows it on the page's thread; no order or no balance fails the page. */
    static void show(final ViewPubPayWaitPage page, final OrderInfo online, final OrderInfo offline) {
        OrderInfo order = online != null ? online : offline;
        Double balance = order == null ? null : ProtocolApi.queryBalance(page.getContext());
        if (balance != null) {
            order.setBalance(balance.doubleValue());
        }
        final boolean found = balance != null;
        page.handler.post(new Runnable() {
            public void run() {
                page.waitView.setLoading(false);
                if (found) {
                    ViewPubPayWaitPage.showOrderInfo(page, online, offline, true);
                } else {
                    ViewPubPayWaitPage.onPayFailed(page);
                }
            }
        });
    }
}
