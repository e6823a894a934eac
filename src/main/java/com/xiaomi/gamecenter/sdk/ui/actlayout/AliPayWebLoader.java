package com.xiaomi.gamecenter.sdk.ui.actlayout;

/**
 * Asks the page's handler to load the pay page.
 */
final class AliPayWebLoader implements Runnable {
    final ViewAliPayWeb web;

    AliPayWebLoader(ViewAliPayWeb web) {
        this.web = web;
    }

    @Override
    public final void run() {
        web.handler.sendEmptyMessage(40000);
    }
}
