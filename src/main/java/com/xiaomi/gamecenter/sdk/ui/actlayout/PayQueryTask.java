package com.xiaomi.gamecenter.sdk.ui.actlayout;

/**
 * Asks the page's handler to list the recharge methods (state 1 until it has asked).
 */
final class PayQueryTask implements Runnable {
    final ViewSelectPay page;
    Object lock = new Object();
    int state;

    PayQueryTask(ViewSelectPay page) {
        this.page = page;
    }

    @Override
    public final void run() {
        synchronized (lock) {
            state = 1;
            page.handler.sendEmptyMessage(10000);
            state = 2;
        }
    }
}
