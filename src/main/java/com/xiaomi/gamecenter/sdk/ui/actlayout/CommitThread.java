package com.xiaomi.gamecenter.sdk.ui.actlayout;

/**
 * Pays the order shown on the page from the account balance.
 */
final class CommitThread extends Thread {
    final ViewPubPayWaitPage page;

    CommitThread(ViewPubPayWaitPage page) {
        this.page = page;
    }

    @Override
    public final void run() {
        String payInfo = page.fromPage.equals("online") ? page.onlineBuyInfo.getCpUserInfo() : page.offlineBuyInfo.getCpOrderId();
        ViewPubPayWaitPage.commitPay(page, ViewPubPayWaitPage.getOrderId(page), payInfo);
    }
}
